package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.IInput;

/**
 * The implementation of ConfigurableCustAcctScanEvent.
 */
public class ConfigurableCustAcctScanEvent extends AbstractInputEvent<IInput> {
    private String type_;

    /**
     * Creates an instance of ConfigurableCustAcctScan with the given {@link IInput} and type.
     *
     * @param argInput the {@link IInput} customer account id
     * @param argType the input type name
     */
    public ConfigurableCustAcctScanEvent(IInput argInput, String argType) {
        // The same name creates the event type and is kept for getInputTypeString(), so the two
        // always agree.
        super(InputType.createForName(argType), argInput);
        type_ = argType;
    }

    /**
     * Gets the customer account id.
     *
     * @return A string customer account id
     * @deprecated use {@link #getData()} or {@link #getStringData()}, depending on your requirements.
     */
    @Deprecated
    public String getCustomerAccountId() {
        // Unmasked text, or empty if the input is null.
        return getStringData();
    }

    /**
     * Gets the input type string.
     *
     * @return A string type of acceptable input
     */
    public String getInputTypeString() {
        return type_;
    }
}
