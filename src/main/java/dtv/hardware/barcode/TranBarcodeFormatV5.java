package dtv.hardware.barcode;

import dtv.data2.access.IObjectId;
import dtv.util.Mod10;
import dtv.xst.dao.trn.PosTransactionId;

import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <dl>
 * <dt><b>Barcode Organization:</b>
 * <dd>
 * <ul>
 * <li>OrganizationId - 1 digit
 * <li>RetailLocationId - 4 digits
 * <li>WorkstationId - 2 digits
 * <li>TransactionSequence - 4 digits
 * <li>Business Date - year (2) and day of year (3)
 * <li>CheckSum - 1 digit
 * </ul>
 *
 * </dl>
 *
 * <dl>
 * <dt><b>Checksum Algorithm:</b>
 * <dd> Mod 10
 *
 */
public class TranBarcodeFormatV5 implements ITranBarcodeFormat {

    /**
     * Logger for this class
     */
    private static final Logger logger_ = LogManager.getLogger(TranBarcodeFormatV5.class);

    /**
     * Encode a barcode using the checksum algorithm for this format.
     *
     * @param sb
     */
    public void addChecksum(StringBuffer sb) {
        // The fields here are plain decimal digits, so the check is a Mod 10 digit rather than a
        // NumberEncoding one.
        Mod10.addChecksum(sb);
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

        // Index 0 holds the prefix '9'; each substring moves index past the field just read.
        int index = 1;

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
            // The fields are decimal, so Long.valueOf parses them, and a non-digit throws
            // NumberFormatException.
            tranID.setOrganizationId(Long.valueOf(orgId));
        }
        tranID.setRetailLocationId(Long.valueOf(storeId));
        tranID.setWorkstationId(Long.valueOf(wkstnId));
        tranID.setTransactionSequence(Long.valueOf(tranSeq));
        tranID.setBusinessDate(decodeDate(busDate));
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
        // Values too long for their field are cut from the left and keep the leading digits; 12345
        // in 4 characters becomes "1234", so decode gives a different id.
        if (orgId.length() > getOrgIdLength()) {
            logger_.error("Invalid barcode format in use.  The org id is " + orgId + " and the allowed length is " + getOrgIdLength());
            orgId = orgId.substring(0, getOrgIdLength());
        }
        String storeId = encodeLong(id.getRetailLocationId(), getStoreIdLength());
        logger_.debug("storeId = '" + storeId + "'");
        if (storeId.length() > getStoreIdLength()) {
            logger_.error("Invalid barcode format in use.  The store id is " + storeId + " and the allowed length is " + getStoreIdLength());
            storeId = storeId.substring(0, getStoreIdLength());
        }
        String wkstnId = encodeLong(id.getWorkstationId(), getRegisterIdLength());
        logger_.debug("wkstnId = '" + wkstnId + "'");
        if (wkstnId.length() > getRegisterIdLength()) {
            logger_.error("Invalid barcode format in use.  The register id is " + wkstnId + " and the allowed length is " + getRegisterIdLength());
            wkstnId = wkstnId.substring(0, getRegisterIdLength());
        }
        String tranSeq = encodeLong(id.getTransactionSequence(), getTranSeqLength());
        logger_.debug("tranSeq = '" + tranSeq + "'");
        if (tranSeq.length() > getTranSeqLength()) {
            logger_.error("Invalid barcode format in use.  The tran seq is " + tranSeq + " and the allowed length is " + getTranSeqLength());
            tranSeq = tranSeq.substring(0, getTranSeqLength());
        }
        // The date is not length-checked; a year past 2099 would give 3 year digits and shift the
        // check digit.
        String busDate = encodeDate(id.getBusinessDate(), getDateLength());
        logger_.debug("busDate = '" + busDate + "'");

        final StringBuffer sb = new StringBuffer();

        sb.append(getPrefix());
        sb.append(orgId);
        sb.append(storeId);
        sb.append(wkstnId);
        sb.append(tranSeq);
        sb.append(busDate);

        // The layout is 1 prefix, 1 org, 4 store, 2 register, 4 sequence, 5 date and 1 check, for
        // 18 characters, which is the length isMatch tests.
        addChecksum(sb);

        return sb.toString().toUpperCase();
    }

    /**
     * Supply a length of 5.
     *
     * @return
     */
    public int getDateLength() {
        return 5; // 5 for a two digit year and three digit day of year
    }

    /**
     * Supply a length of 1
     *
     * @return
     */
    public int getOrgIdLength() {
        return 1;
    }

    /**
     * Send back the character to prefix this type of barcode
     *
     * @return '9'
     */
    public char getPrefix() {
        return '9';
    }

    /**
     * Supply a length of 2
     *
     * @return
     */
    public int getRegisterIdLength() {
        return 2;
    }

    /**
     * Supply a length of 4
     *
     * @return
     */
    public int getStoreIdLength() {
        return 4;
    }

    /**
     * Supply a length of 4
     *
     * @return
     */
    public int getTranSeqLength() {
        return 4;
    }

    /**
     * See if this is us
     *
     * @return boolean yes or no
     */
    public boolean isMatch(CharSequence s) {

        // Only the length and checksum are checked here; the prefix is not compared.
        if (s.length() != 18) {
            return false;
        }

        try {
            verifyChecksum(s.toString());
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    protected Date decodeDate(String busDate) {

        // Years are taken to be in the 2000s, so "24" means 2024.
        String year = "20" + busDate.substring(0, 2);
        String date = busDate.substring(2);

        Calendar cal = Calendar.getInstance();
        // Clearing the calendar drops the current time of day, so the date falls at midnight on
        // that day of the year.
        cal.clear();
        cal.set(Calendar.YEAR, Integer.parseInt(year));
        // Day of year is 1-based; "24032" is 1 February 2024.
        cal.set(Calendar.DAY_OF_YEAR, Integer.parseInt(date));
        return cal.getTime();
    }

    /**
     * Encode the year (two digits) and day of year (three digits); the length is not used.
     *
     * @param argValue
     * @param argLength
     * @return
     */
    protected String encodeDate(Date argValue, int argLength) {
        // Get a calandar with the passed date in it
        Calendar cal = Calendar.getInstance();
        cal.setTime(argValue);

        // Encode the year first len=2
        String year = encodeLong(cal.get(Calendar.YEAR) - 2000, 2);
        // Encode the day len=3
        String day = encodeLong(cal.get(Calendar.DAY_OF_YEAR), 3);

        return year + day;
    }

    /**
     * Encode an int value, padding the front with 0s.
     *
     * @param number
     * @param length
     * @return
     */
    protected String encodeLong(int number, int length) {
        return encodeLong(Long.valueOf(number), length);
    }

    /**
     * pad the front of the string with 0s
     *
     * @param number
     * @param length
     * @return
     */
    protected String encodeLong(Long number, int length) {
        // First get the number as a string
        String numberString = number.toString();

        // A value longer than the field is returned whole; encode is left to truncate it.
        if (numberString.length() >= length) {
            return numberString;
        }

        // pad the number with 0s
        for (int i = numberString.length(); i < length; i++) {
            numberString = "0" + numberString;
        }

        // Return
        return numberString;

    }

    /**
     * Verify the checksum at the end of the string.
     *
     * @param s
     */
    protected void verifyChecksum(String s) {
        Mod10.verifyChecksum(s);
    }
}
