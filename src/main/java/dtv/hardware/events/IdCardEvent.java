package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.crypto.EncString;

/**
 * This class encapsulates the user-responses information collected from an ID card-reading device.
 */
@SuppressWarnings("unchecked")
public class IdCardEvent extends AbstractInputEvent<IInput> {

    /**
     * Creates an instance of IdCardEvent with the given {@link IInput}.
     *
     * @param argData the {@link IInput} information collected from an ID card-reading device
     */
    public IdCardEvent(IInput argData) {
        this(InputType.INPUT_ID_CARD, argData);
    }

    /** {@inheritDoc}
     *
     * <p>Similar to {@link EmployeeCardEvent}, but with a different input enumeration.
     */
    protected IdCardEvent(InputType argType, IInput argData) {
        super(argType, argData);
    }

    /**
     * Gets the encrypted account number.
     *
     * @return the encrypted account number
     */
    public EncString getAccountNumber() {
        // Requires a non-null input.
        return input_.getData();
    }

    @Override
    protected void toStringBodyImpl(InputToStringBuilder sb) {
        super.toStringBodyImpl(sb);
        // Goes through the EncString overload, so only asterisks of the same length are written;
        // for example, a 16-character number becomes 16 asterisks.
        sb.append("acct#", getAccountNumber());
    }
}
