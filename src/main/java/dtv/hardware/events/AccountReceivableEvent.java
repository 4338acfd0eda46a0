/*
 * Wraps account-receivable input as an event, keeping the swiped account number when the input is
 * a stripe swipe, plus the caller's type string.
 */
package dtv.hardware.events;

import dtv.hardware.msr.MsrSwipe;
import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.crypto.EncString;

public class AccountReceivableEvent extends AbstractInputEvent<IInput> implements
        IAccountReceivableEvent<IInput> {

    private EncString accountNumber_;
    private final String type_;

    public AccountReceivableEvent(IInput argData, String argType) {
        super(InputType.INPUT_ACCOUNT_RECEIVABLE, argData);

        if (argData instanceof MsrSwipe) {
            MsrSwipe swipe = (MsrSwipe)argData;
            accountNumber_ = swipe.getAccountNumber();
        }

        type_ = argType;
    }

    @Override
    public EncString getAccountNumber() {
        // A null number means the input was not a swipe, so the raw input data serves as the
        // account number instead.
        return accountNumber_ == null ? input_.getData() : accountNumber_;
    }

    @Override
    public String getAccountType() {
        return type_;
    }
}
