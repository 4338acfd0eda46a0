package dtv.hardware.events;

import dtv.pos.iframework.hardware.IInput;

/**
 * Input event for coupon voucher scans.
 *
 */
public class CouponVoucherEvent extends VoucherEvent {

    /**
     * Create an intance of CouponVoucherEvent with the given {@link IInput} and String.
     *
     * @param argData an {@link IInput}
     * @param argType the coupon voucher type
     */
    public CouponVoucherEvent(IInput argData, String argType) {
        // Adds no behaviour; data and type handling come entirely from VoucherEvent.
        super(argData, argType);
    }

}
