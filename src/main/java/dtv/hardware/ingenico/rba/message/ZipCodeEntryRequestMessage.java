package dtv.hardware.ingenico.rba.message;

/**
 * The ZipCodeEntryRequestMessage contains the ZIP code entered by the customer.
 */
public class ZipCodeEntryRequestMessage
        extends Message {

    private String _zipCode;

    /**
     * Instantiates a ZipCodeEntryRequestMessage with the contents of the given byte array.
     * If the given byte array is shorter than 9 bytes then the zip code will be <code>null</code>.
     * @param argBa the byte array
     */
    protected ZipCodeEntryRequestMessage(byte[] argBa) {
        super(argBa);
        // Shorter arrays leave the ZIP code null rather than failing, so getZipCode callers must
        // handle null.
        if (argBa.length >= 9) {
            // Takes five bytes starting at offset 4, so offsets 4 through 8 must exist, which the
            // length check of 9 guarantees.
            _zipCode = slice(argBa, 4, 5);
        }
    }

    /**
     * Gets the zip code.
     * @return the zip code
     */
    public String getZipCode() {
        return _zipCode;
    }
}
