package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.IInput;

/**
 * Input event for coupon scans.
 */
public class CouponScanEvent extends AbstractInputEvent<IInput> {

    private final String type_;

    /**
     * Creates an instance of CouponScanEvent with the given {@link IInput}.
     *
     * @param argInput the {@link IInput} coupon information
     * @param argType the type of the coupon
     */
    public CouponScanEvent(IInput argInput, String argType) {
        // The same name creates the event type and is returned by getCouponType().
        super(InputType.createForName(argType), argInput);
        type_ = argType;
    }

    /**
     * Gets the String that represents the id of the coupon.
     *
     * @return a String that represents the id of the coupon
     * @deprecated use {@link #getData()} or {@link #getStringData()}, depending on your requirements.
     */
    @Deprecated
    public String getCouponId() {
        return getStringData();
    }

    /**
     * Gets the String of the coupon type.
     *
     * @return a String of the coupon type
     */
    public String getCouponType() {
        return type_;
    }

    @Override
    protected void toStringBodyImpl(InputToStringBuilder sb) {
        // Replaces the base body instead of extending it. The fields appear in the order type,
        // input, couponId.
        sb.append("type", getCouponType());
        sb.append("input", input_);
        sb.append("couponId", getStringData());
    }
}
