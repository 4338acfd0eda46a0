package dtv.hardware.barcode;

import dtv.util.NumberEncoding;

/**
 * <dl>
 * <dt><b>Barcode Organization:</b>
 * <dd>
 * <ul>
 * <li>OrganizationId - 3 digits
 * <li>RetailLocationId - 5 digits
 * <li>WorkstationId - 3 digits
 * <li>TransactionSequence - 5 digits
 * <li>Business Date - 5 digits
 * <li>CheckSum - 1 digit
 * </ul>
 * With the provided digit counts, this
 * <ul>
 * <li>Total length: 23 (including the prefix)
 * </ul>
 * </dl>
 *
 * <dl>
 * <dt><b>Encoding Format:</b>
 * <dd> Each field in this id is encoded with {@link NumberEncoding}.
 *
 * <dl>
 * <dt><b>Checksum Algorithm:</b>
 * <dd> Xor
 */
public class TranBarcodeFormatV3 extends TranBarcodeFormatV1 {

    /**
     * Encode a barcode using the checksum algorithm for this format.
     * 
     * @param sb
     */
    @Override
    public void addChecksum(StringBuffer sb) {
        // This must stay paired with the XOR verifyChecksum below, or barcodes this class encodes
        // will fail its own check.
        NumberEncoding.addXorChecksum(sb);
    }

    /**
     * Supply a length of 5.
     * 
     * @return
     */
    @Override
    public int getDateLength() {
        return 5;
    }

    /**
     * Supply a length of 3.
     * 
     * @return
     */
    @Override
    public int getOrgIdLength() {
        // Layout: 1 prefix, 3 org, 5 store, 3 register, 5 sequence, 5 date, 1 check, for 23
        // characters.
        return 3;
    }

    /**
     * Supply a length of 3.
     * 
     * @return
     */
    @Override
    public int getRegisterIdLength() {
        return 3;
    }

    /**
     * Supply a length of 5.
     * 
     * @return
     */
    @Override
    public int getStoreIdLength() {
        return 5;
    }

    /**
     * Supply a length of 5.
     * 
     * @return
     */
    @Override
    public int getTranSeqLength() {
        return 5;
    }

    /**
     * isMatch and decode call this check, so the XOR check replaces the parent's default checksum
     * there.
     */
    @Override
    protected void verifyChecksum(String s) {
        NumberEncoding.verifyXorChecksum(s);
    }

}
