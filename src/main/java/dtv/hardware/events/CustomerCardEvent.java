package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.crypto.EncString;

/**
 * This class encapsulates the user-responses information collected from a
 * customer card-reading device.
 *
 */
@SuppressWarnings("unchecked")
public class CustomerCardEvent extends IdCardEvent
        implements ICustomerCardEvent {

    private EncString accountNumber_;
    private final String type_;

    /**
     * Creates an instance of CustomerCardEvent.
     *
     * @param argData the {@link IInput}
     * @param argType the customer card type
     */
    public CustomerCardEvent(IInput argData, String argType) {
        // Uses IdCardEvent's protected constructor to set the customer card input type while
        // keeping its masked account number in toString().
        super(InputType.INPUT_CUSTOMER_CARD, argData);
        this.type_ = argType;
    }

    @Override
    public EncString getAccountNumber() {
        // Falls back to the input's data while no separate account number is held. In that case
        // the input must not be null.
        return accountNumber_ == null
                ? input_.getData()
                : accountNumber_;
    }

    /**
     * Gets the customer card type.
     *
     * @return the customer card type
     */
    @Override
    public String getAccountType() {
        return type_;
    }

}
