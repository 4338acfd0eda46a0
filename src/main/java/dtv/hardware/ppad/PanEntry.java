/*
 * Parses one pipe-separated input string into an account number, an optional expiration date and
 * an optional CVV, held in final fields that the getters return unchanged.
 */
package dtv.hardware.ppad;

import dtv.pos.iframework.hardware.AbstractInput;
import dtv.pos.iframework.hardware.IHardwareType;

/**
 * An immutable, one-directional repository for PAN input provided by a user.
 */
public class PanEntry
    extends AbstractInput {

    private final String _accountNumber;

    private final String _cvvNumber;

    private final String _expirationDate;

    /**
     * argData must be non-null, since split is called on it directly.
     */
    public PanEntry(final IHardwareType argSourceType, final String argData) {
        super(argSourceType);

        // String.split drops trailing empty fields, so "A|B|" yields two values and leaves the CVV
        // null.
        String[] vals = argData.split("\\|");

        switch (vals.length) {
            case 1:
                _accountNumber = vals[0];
                _expirationDate = null;
                _cvvNumber = null;
                break;
            case 2:
                _accountNumber = vals[0];
                _expirationDate = vals[1];
                _cvvNumber = null;
                break;
            case 3:
                _accountNumber = vals[0];
                _expirationDate = vals[1];
                _cvvNumber = vals[2];
                break;
            // No fields (as from "|") or four or more fields leave all three values null;
            // "A|B|C|D" is rejected whole rather than truncated.
            default:
                _accountNumber = null;
                _cvvNumber =null;
                _expirationDate = null;
        }
    }

    public String getAccountNumber() {
        return _accountNumber;
    }

    public String getCvvNumber() {
        return _cvvNumber;
    }

    public String getExpirationDate() {
        return _expirationDate;
    }
}
