package dtv.hardware.events;

import dtv.pos.iframework.hardware.IInput;
import dtv.util.crypto.EncString;

/**
 * An input event that carries account information.
 *
 *
 */
public interface IAccountInputEvent<T extends IInput>
        extends IHardwareInputEvent<T> {

    /**
     * Gets the {@link EncString} object containing the customer account number.
     *
     * @return the {@link EncString}
     */
    public EncString getAccountNumber();

    /**
     * Gets the customer card type.
     *
     * @return the customer card type
     */
    public String getAccountType();

}
