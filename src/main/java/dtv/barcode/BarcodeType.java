package dtv.barcode;

/**
 * Barcode symbologies, each with its JavaPOS number (POSPrinterConst PTR_BCS_* and ScannerConst
 * SCAN_SDT_* share the same values; 502 and up are scanner vendor values) and a display name.
 */
public enum BarcodeType {
    /**
     * JavaPOS numbers must stay unique, because forJposEnum returns the first match.
     */
    UPCA(101, "UPC A"),
    UPCE(102, "UPC E"),
    EAN8(103, "EAN 8"),
    EAN13(104, "EAN 13"),
    TF(105, "TF"),
    ITF(106, "ITF"),
    CODABAR(107, "Codabar"),
    CODE39(108, "Code 39"),
    CODE93(109, "Code 93"),
    CODE128(110, "Code 128"),
    UPCA_S(111, "UPC A S"),
    UPCE_S(112, "UPC E S"),
    /**
     * A number between the listed ones, such as 113, has no type and forJposEnum returns null for
     * it.
     */
    EAN8_S(118, "EAN 8 S"),
    EAN13_S(119, "EAN 13 S"),
    EAN128(120, "EAN 128"),
    GS1_DATABAR(131, "GS1 DataBar"),
    GS1_DATABAR_EXPANDED(132, "GS1 DataBar Expanded"),
    PDF417(201, "PDF 417"),
    DATA_MATRIX(203, "Data Matrix"),
    QR_CODE(204, "QR Code"),
    AZTEC(206, "Aztec"),
    MSI_PLESSEY(502, "MSI Plessey"),
    BOOKLAND_EAN(503, "Bookland EAN"),
    TRIOPTIC_CODE39(504, "Trioptic Code 39"),
    COUPON(505, "Coupon"),
    RFID(508, "RFID");

    private final int jposEnum_;
    private final String name_;

    BarcodeType(int argJposEnum, String argName) {
        jposEnum_ = argJposEnum;
        name_ = argName;
    }

    /**
     * @return the type with the given JavaPOS number, or null if there is none
     */
    public static BarcodeType forJposEnum(int argJposEnum) {
        for (BarcodeType t : values()) {
            if (t.jposEnum_ == argJposEnum) {
                return t;
            }
        }
        return null;
    }

    /**
     * Looks a type up by its display name or constant name, ignoring case, spaces, '_' and '-'
     * ("EAN 13", "ean13" and "EAN_13" all give {@link #EAN13}).
     *
     * @return the type, or null for null or an unknown name
     */
    public static BarcodeType forName(String argName) {
        if (argName == null) {
            return null;
        }
        String key = normalize(argName);
        for (BarcodeType t : values()) {
            // Both names are compared after normalizing, e.g. "upc-a" matches UPCA and "UPC A S"
            // matches UPCA_S. Normalized names must stay distinct across constants, or the first
            // declared wins.
            if (normalize(t.name_).equals(key) || normalize(t.name()).equals(key)) {
                return t;
            }
        }
        return null;
    }

    static String normalize(String argName) {
        // Removes whitespace, underscores and hyphens, then upper-cases, e.g. "Code-39" gives
        // "CODE39".
        return argName.replaceAll("[\\s_-]", "").toUpperCase();
    }

    /** @return the display name, e.g. "Code 93" */
    public String getName() {
        return name_;
    }

    /** @return the JavaPOS symbology number */
    public int toJposEnum() {
        return jposEnum_;
    }
}
