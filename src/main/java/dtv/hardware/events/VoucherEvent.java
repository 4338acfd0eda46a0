/*
 * Presents voucher input through a wrapper, so the account number, getInputData and the string
 * data all read from the original input held by the base class. A swiped card is wrapped in an
 * MsrInput copy that keeps the MsrSwipe type but reads its data from the original input. Any other
 * input gets a MiscInput that forwards each call to the original. When the base holds no input,
 * the wrappers return blank data, a null detail and a false error flag.
 */
package dtv.hardware.events;

import dtv.hardware.msr.MsrSwipe;
import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.crypto.EncString;

/**
 * An Input event class created when a valid VOUCHER input is retrieved.
 *
 */
public class VoucherEvent extends AbstractInputEvent<IInput> implements IVoucherEvent {

    /**
     * The wrapper returned by getInputData; the base class still holds the unwrapped input, which
     * getSuperInputData reaches.
     */
    final IInput voucherInput_;
    private final String type_;

    private class MsrInput extends MsrSwipe {
		private static final long serialVersionUID = 1L;

		MsrInput(MsrSwipe argSwipe) {
            super(argSwipe);
        }

        @Override
        public EncString getData() {
            // Reads from the base class's original input, not from this copy's own swipe fields.
            IInput input = getSuperInputData();
            if (input == null) {
                return EncString.blank();
            }
            return input.getData();
        }

    }

    class MiscInput implements IInput {

        @Override
        public Object getAdditionalInformation(String argInformationKey) {
            // voucherInput_ is this instance, so delegate to the original input
            IInput input = getSuperInputData();
            return (input == null) ? null : input.getAdditionalInformation(argInformationKey);
        }

        @Override
        public EncString getData() {
            IInput input = getSuperInputData();
            if (null == input) {
                return EncString.blank();
            }
            return input.getData();
        }

        @Override
        public boolean isError() {
            IInput input = getSuperInputData();
            return (input != null) && input.isError();
        }

        /** {@inheritDoc} */
        @Override
        public IHardwareType<?> getSourceType() {
            // Reports the event's own source type, not one taken from the wrapped input.
            return VoucherEvent.this.getSourceType();
        }

    }

    public VoucherEvent(IInput argData, String argType) {
        super(InputType.INPUT_VOUCHER, argData);
        type_ = argType;

        // The input type is checked only once, so the chosen wrapper stays fixed for the life of
        // the event.
        if (argData instanceof MsrSwipe) {
            voucherInput_ = new MsrInput((MsrSwipe) argData);
        } else {
            voucherInput_ = new MiscInput();
        }
    }

    /** {@inheritDoc} */
    @Override
    public EncString getAccountNumber() {
        return voucherInput_.getData();
    }

    /** {@inheritDoc} */
    @Override
    public String getAccountType() {
        return type_;
    }

    /** {@inheritDoc} */
    @Override
    public IInput getInputData() {
        return voucherInput_;
    }

    @Override
    public IHardwareType<?> getSourceType() {
        return super.getSourceType();
    }

    /** {@inheritDoc} */
    @Override
    public String getStringData() {
        // Plain text of the account number taken through the wrapper; getSuperStringData gives the
        // base class string data instead.
        return EncString.getSensitiveData(getAccountNumber());
    }

    protected IInput getSuperInputData() {
        return super.getInputData();
    }

    /** {@inheritDoc} **/
    @Override
    protected void toStringBodyImpl(InputToStringBuilder str) {
        String acct = getStringData();
        // Masks the account number through the builder rather than appending it in clear. The base
        // class body is not called, so only these two entries appear.
        str.mask("acct#", acct, 4, true);
        str.append("input", voucherInput_);
    }

    String getSuperStringData() {
        return super.getStringData();
    }


}
