package dtv.hardware.barcode;

import dtv.data2.access.IObjectId;
import dtv.util.CalendarField;
import dtv.util.DateUtils;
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
 * <li>OrganizationId - 0 digits (overridden in subclasses)
 * <li>RetailLocationId - 4 digits
 * <li>WorkstationId - 3 digits
 * <li>TransactionSequence - 5 digits
 * <li>Business Date - 5 digits
 * <li>CheckSum - 1 digit
 *          </ul>
 *
 *          </dl>
 *
 * <dl>
 * <dt><b>Encoding Format:</b>
 * <dd> Each field in this id is encoded with {@link NumberEncoding}. With the provided digit counts, this
 * results in a 19 character barcode.
 */
@SuppressWarnings("nls")
public class TranBarcodeFormatV1 implements ITranBarcodeFormat {

    /**
     * Logger for this class
     */
    private static final Logger logger_ = LogManager.getLogger(TranBarcodeFormatV1.class);

    /** Constant for creating reasonable limits on tran dates */
    private static final Date FAR_FUTURE = DateUtils.dateAdd(CalendarField.YEAR, 500, DateUtils.getNewDate());
    /** Constant for creating reasonable limits on tran dates */
    private static final Date FAR_PAST = DateUtils.dateAdd(CalendarField.YEAR, -500, DateUtils.getNewDate());

    /**
     * Encode a barcode using the checksum algorithm for this format.
     *
     * @param sb
     */
    public void addChecksum(StringBuffer sb) {
        // Subclasses override this together with verifyChecksum, so that encode and decode use the
        // same algorithm.
        NumberEncoding.addChecksum(sb);
    }

    /**
     * Decode a tran barcode
     *
     * @param argData data to decode
     */
    public PosTransactionId decode(String argData) throws IllegalArgumentException {

        logger_.debug("decoding: " + argData);

        // An invalid checksum ends the decode with an exception before any field is parsed.
        verifyChecksum(argData);

        // Index 0 holds the prefix, so fields start at 1; each substring moves index past the
        // field just read.
        int index = 1;

        // With an org id length of 0 this yields an empty string, and the org id is left unset
        // below.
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

        // Field lengths come from the overridable getters, so subclasses change the layout without
        // changing this method.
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

        final StringBuffer sb = new StringBuffer();

        sb.append(getPrefix());
        sb.append(orgId);
        sb.append(storeId);
        sb.append(wkstnId);
        sb.append(tranSeq);
        sb.append(busDate);

        // The checksum covers the prefix and all fields, and it is appended before the text is
        // upper-cased.
        addChecksum(sb);

        // The result is upper case, so decode and isMatch expect that case, including the 'T'
        // prefix.
        return sb.toString().toUpperCase();
    }

    /**
     * Supply a default length of 5 that is overriden in subclasses.
     *
     * @return
     */
    public int getDateLength() {
        // The sum of the field lengths plus 2 must match what isMatch expects; here 0+4+3+5+5+2 =
        // 19.
        return 5;
    }

    /**
     * Supply a default length of 0 that is overriden in subclasses.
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
     * Supply a default length of 3 that is overriden in subclasses.
     *
     * @return
     */
    public int getRegisterIdLength() {
        return 3;
    }

    /**
     * Supply a default length of 4 that is overriden in subclasses.
     *
     * @return
     */
    public int getStoreIdLength() {
        return 4;
    }

    /**
     * Supply a default length of 5 that is overriden in subclasses.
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

        try {
            // The checksum is checked before verifyOther, because verifyOther decodes the string
            // and decode needs a valid checksum.
            verifyChecksum(s.toString());
        } catch (IllegalArgumentException ex) {
            return false;
        }

        // A date outside the plus or minus 500 year window throws out of isMatch instead of
        // returning false.
        verifyOther(s.toString());

        return true;
    }

    /**
     * Allow the arg length to be zero which would produce "".
     *
     * @param argValue
     * @param argLength
     * @return
     */
    protected String encodeDate(Date argValue, int argLength) {
        // Zero-length fields encode to nothing, so a format can leave out a field such as the org
        // id.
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

    /**
     * Call this after verify checksum to "sanity check" other criteria.  An example is if I know I encode the business
     * data in the barcode.  This would be the place to make sure that date makes sense based on today.
     *
     * @param s
     * @throws IllegalArgumentException
     */
    protected void verifyOther(String s) throws IllegalArgumentException {
        // Decoding goes through the overridable decode, so subclasses are checked with their own
        // field layout.
        PosTransactionId id = decode(s);
        if (id.getBusinessDate().after(TranBarcodeFormatV1.FAR_FUTURE)) {
            throw new IllegalArgumentException("sanity check failed; " + id.getBusinessDate() + " is too far in the future");
        }
        if (id.getBusinessDate().before(TranBarcodeFormatV1.FAR_PAST)) {
            throw new IllegalArgumentException("sanity check failed; " + id.getBusinessDate() + " is too far in the past");
        }
    }
}
