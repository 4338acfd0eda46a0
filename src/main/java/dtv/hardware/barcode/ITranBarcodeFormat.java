package dtv.hardware.barcode;

import dtv.data2.access.IObjectId;

/**
 * A barcode format for encoding and decoding transaction IDs.
 */
public interface ITranBarcodeFormat {

    /**
     * Adds a checksum to the initial portion of the encoding already in place in the buffer.
     * @param argBuffer The barcode encoding to add the checksum to.
     */
    void addChecksum(StringBuffer argBuffer);

    /**
     * Decodes the data in the given format.
     * @param argData data to decode.
     * @return the decoded sequence id tokens.
     * @throws IllegalArgumentException when there is a problem with the format of the given data.
     */
    Object decode(String argData) throws IllegalArgumentException;

    /**
     * Encodes the provided transaction id to a barcode based on the given format.
     * @param argObjectId the transaction id to encode.
     * @return the barcode string.
     */
    String encode(IObjectId argObjectId);

    /**
     * Gets the date length.
     * @return the date length
     */
    int getDateLength();

    /**
     * Gets the org id length.
     * @return the org id length
     */
    int getOrgIdLength();

    /**
     * Returns the prefix character associated with this format.
     * @return the prefix character associated with this format.
     */
    char getPrefix();

    /**
     * Gets the register id length.
     * @return the register id length
     */
    int getRegisterIdLength();

    /**
     * Gets the store id length.
     * @return the store id length
     */
    int getStoreIdLength();

    /**
     * Gets the transaction sequence id length.
     * @return the transaction sequence id length.
     */
    int getTranSeqLength();

    /**
     * Determines if the data in the provided CharSequence matches the data format this object could decode.
     * @param argData data to be checked for matching the format of this object
     * @return true if the CharSequence matches the format for decoding, otherwise false
     */
    boolean isMatch(CharSequence argData);

}
