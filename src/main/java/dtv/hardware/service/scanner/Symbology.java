/*
 * Pairs a configured prefix string with a JavaPOS scan data type number and the BarcodeType looked
 * up for that number; the scanner services' decodeDate walks a list of these and uses isMatch to
 * find which prefix starts the raw scan.
 */
package dtv.hardware.service.scanner;

import dtv.barcode.BarcodeType;

import java.nio.charset.StandardCharsets;

class Symbology {
    private final String id_;
    private final int jposType_;
    private final BarcodeType barcodeType_;

    public Symbology(String argId, int argJposType) {
        id_ = argId;
        jposType_ = argJposType;
        barcodeType_ = BarcodeType.forJposEnum(argJposType);
    }

    public BarcodeType getBarcodeType() {
        return barcodeType_;
    }

    public String getID() {
        return id_;
    }

    public int getJposType() {
        return jposType_;
    }

    /**
     * Compares the id's UTF-8 bytes with argData from argIndex on, returning false if the data
     * ends first; for id "A", data "A12" at index 0 matches, while empty data fails on the bounds
     * check.
     */
    public boolean isMatch(byte[] argData, int argIndex) {
        byte[] idBytes = id_.getBytes(StandardCharsets.UTF_8);
        int index = argIndex;
        for (byte idByte : idBytes) {
            if (index > argData.length - 1) {
                return false;
            }
            if (argData[index++] != idByte) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return barcodeType_.getName();
    }

}
