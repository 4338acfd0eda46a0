package dtv.hardware.ingenico.rba.message;

/**
 * ZIP code entry request message.
 */
public class ZipCodeEntryReqMsg extends InputMessage {

    /**
     * Create a ZipCodeEntryReqMsg from a byte array
     *
     * @param argBa
     */
    public ZipCodeEntryReqMsg(byte[] argBa) {
        // The raw bytes are handed to InputMessage unchanged; no field of this class is read from
        // them.
        super(argBa);
    }

    /**
     * Creates an entry message.
     *
     * @param argDisplayChar
     * @param argMinimum
     * @param argMaximum
     * @param argPrompt
     */
    public ZipCodeEntryReqMsg(String argDisplayChar, int argMinimum, int argMaximum, String argPrompt) {
        super(argDisplayChar, argMinimum, argMaximum, argPrompt);
    }

    /**
     * Creates an entry message with a format specifier.
     *
     * @param argDisplayChar
     * @param argMinimum
     * @param argMaximum
     * @param argPrompt
     * @param argFormatSpecifier
     */
    public ZipCodeEntryReqMsg(String argDisplayChar, int argMinimum, int argMaximum, String argPrompt,
            String argFormatSpecifier) {
        super(argDisplayChar, argMinimum, argMaximum, argPrompt, argFormatSpecifier);
    }

    /**
     * ZIP Code entry requests do not get a response.
     *
     * @return False
     */
    @Override
    public boolean isResponseExpected() {
        // Returning false means a caller waiting on this message will not block for a reply from
        // the device.
        return false;
    }

}
