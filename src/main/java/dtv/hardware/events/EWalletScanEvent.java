package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.Barcode;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.crypto.EncString;

/**
 * An event representing the scan of a barcode used for e-Wallet
 */
public class EWalletScanEvent extends AbstractInputEvent<IInput>
        implements IAccountInputEvent<IInput> {

    private final EncString _accountNumber;
    private final String _type;

    /**
     * Creates an instance of EWalletScanEvent with the given {@link Barcode} and account type.
     *
     * @param argInput a {@link Barcode} with the account information scanned at the register
     * @param argType the account type representing the type of e-Wallet scanned at the register
     */
    public EWalletScanEvent(Barcode argInput, String argType) {
        super(InputType.INPUT_EWALLET, argInput);
        _type = argType;
        // The account number is captured once at construction. argInput must be non-null, or
        // construction throws NullPointerException.
        _accountNumber = argInput.getData();
    }

    @Override
    public EncString getAccountNumber() {
        return _accountNumber;
    }

    @Override
    public String getAccountType() {
        return _type;
    }
}
