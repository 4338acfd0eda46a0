package dtv.hardware.barcode;

import dtv.data2.access.IObjectId;
import dtv.util.NumberEncoding;
import dtv.xst.dao.trn.PosTransactionId;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <dl>
 * <dt><b>Barcode Organization:</b>
 * <dd>
 * <ul>
 * <li>Prefix - 1 character
 * <li>RetailLocationId - 3 digits
 * <li>WorkstationId - 1 digit
 * <li>TransactionSequence - 5 digits
 * <li>Business Date - 5 digits
 * <li>CheckSum - 1 digit
 * </ul>
 *
 * </dl>
 *
 * <dl>
 * <dt><b>Encoding Format:</b>
 * <dd> Each field in this id is encoded with {@link NumberEncoding}. With the provided digit counts, this
 * results in a 16 character barcode.
 */
public class TranBarcodeFormatV4 implements ITranBarcodeFormat {

    /**
     * Logger for this class
     */
    private static final Logger logger_ =
            LogManager.getLogger(TranBarcodeFormatV4.class);

    /**
     * Encode a barcode using the checksum algorithm for this format.
     *
     * @param sb
     */
    public void addChecksum(StringBuffer sb) {
        // This default checksum must match verifyChecksum below, or encoded barcodes will not pass
        // isMatch.
        NumberEncoding.addChecksum(sb);
    }

    /**
     * Decode a tran barcode
     *
     * @param argData data to decode
     */
    public Object decode(String argData) throws IllegalArgumentException {

        logger_.debug("decoding: " + argData);

        // An invalid checksum ends the decode with an exception before any field is parsed.
        verifyChecksum(argData);

        // Index 0 holds the prefix; each substring moves index past the field just read.
        int index = 1;

        // The org id length is 0, so this is always empty and the org id is left unset.
        String orgId = argData.substring(index, index += getOrgIdLength());
        logger_.debug("orgId    = '" + orgId + "'");

        String storeId = argData.substring(index, index += getStoreIdLength());
        logger_.debug("storeId  = '" + storeId + "'");

        String wkstnId = argData.substring(index, index += getRegisterIdLength());
        logger_.debug("wkstnId  = '" + wkstnId + "'");

        String tranSeq = argData.substring(index, index += getTranSeqLength());
        logger_.debug("tranSeq  = '" + tranSeq + "'");

        String busDate = argData.substring(index, index += getDateLength());
        logger_.debug("busDate  = '" + busDate + "'");

        PosTransactionId tranID = new PosTransactionId();
        // This guard leaves the org id unset on the returned id.
        if (orgId != null && orgId.length() > 0) {
            tranID.setOrganizationId(NumberEncoding.decodeLong(orgId));
        }
        tranID.setRetailLocationId(NumberEncoding.decodeLong(storeId));
        tranID.setWorkstationId(NumberEncoding.decodeLong(wkstnId));
        tranID.setTransactionSequence(NumberEncoding.decodeLong(tranSeq));
        tranID.setBusinessDate(NumberEncoding.decodeDate(busDate));
        logger_.debug("tranID = '" + tranID + "'");

        return tranID;
    }

    /**
     * Encode a tran id into a sring barcode.
     *
     */
    public String encode(IObjectId argObject) {
        PosTransactionId id = (PosTransactionId) argObject;

        String orgId = encodeLong(id.getOrganizationId(), getOrgIdLength());
        logger_.debug("orgId   = '" + orgId + "'");

        String storeId = encodeLong(id.getRetailLocationId(), getStoreIdLength());
        logger_.debug("storeId = '" + storeId + "'");

        String wkstnId = encodeLong(id.getWorkstationId(), getRegisterIdLength());
        logger_.debug("wkstnId = '" + wkstnId + "'");

        String tranSeq = encodeLong(id.getTransactionSequence(), getTranSeqLength());
        logger_.debug("tranSeq = '" + tranSeq + "'");

        String busDate = encodeDate(id.getBusinessDate(), getDateLength());
        logger_.debug("busDate = '" + busDate + "'");

        // The layout is 1 prefix, 3 store, 1 register, 5 sequence, 5 date and 1 check, for 16
        // characters.
        final StringBuffer sb = new StringBuffer();

        sb.append(getPrefix());
        sb.append(orgId);
        sb.append(storeId);
        sb.append(wkstnId);
        sb.append(tranSeq);
        sb.append(busDate);

        addChecksum(sb);

        // The prefix is upper case 'T', which is what isMatch compares after upper-casing.
        return sb.toString().toUpperCase();
    }

    /**
     * Supply a length of 5.
     *
     * @return
     */
    public int getDateLength() {
        return 5;
    }

    /**
     * Supply a default length of 0
     *
     * @return
     */
    public int getOrgIdLength() {
        return 0;
    }

    /**
     * Send back the character to prefix this type of barcode
     *
     * @return 'T'
     */
    public char getPrefix() {
        return 'T';
    }

    /**
     * Supply a default length of 1
     *
     * @return
     */
    public int getRegisterIdLength() {
        // A single character limits the workstation to whatever one encoded character can hold.
        return 1;
    }

    /**
     * Supply a default length of 3
     *
     * @return
     */
    public int getStoreIdLength() {
        return 3;
    }

    /**
     * Supply a length of 5.
     *
     * @return
     */
    public int getTranSeqLength() {
        return 5;
    }

    /**
     * See if this is us
     *
     * @return boolean yes or no
     */
    public boolean isMatch(CharSequence s) {

        // An empty sequence makes charAt(0) throw here instead of returning false.
        if (s.charAt(0) != getPrefix()) {
            return false;
        }

        // one character for the prefix and one for the checksum
        if (s.length() != (getOrgIdLength() + getStoreIdLength() + getRegisterIdLength() + getTranSeqLength() + getDateLength() + 2)) {
            return false;
        }

        // Unlike V1, there is no date sanity check, so any matching checksum is accepted.
        try {
            verifyChecksum(s.toString());
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * Allow the arg length to be zero which would produce "".
     *
     * @param argValue
     * @param argLength
     * @return
     */
    protected String encodeDate(Date argValue, int argLength) {
        if (argLength > 0) {
            return NumberEncoding.encodeDate(argValue, argLength);
        }

        return "";
    }

    /**
     * Allow the arg length to be zero which would produce "".
     *
     * @param argValue
     * @param argLength
     * @return
     */
    protected String encodeLong(Long argValue, int argLength) {
        if (argLength > 0) {
            return NumberEncoding.encodeLong(argValue, argLength);
        }

        return "";

    }

    /**
     * Verify the checksum at the end of the string.
     *
     * @param s
     */
    protected void verifyChecksum(String s) {
        NumberEncoding.verifyChecksum(s);
    }
}
