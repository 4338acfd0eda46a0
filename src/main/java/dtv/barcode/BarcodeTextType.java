package dtv.barcode;

/**
 * Where the human-readable text of a barcode goes (JavaPOS PTR_BC_TEXT_* values).
 */
public enum BarcodeTextType {
    NONE(-11, "None"),
    ABOVE(-12, "Above"),
    BELOW(-13, "Below");

    private final int jposValue_;
    private final String name_;

    BarcodeTextType(int argJposValue, String argName) {
        jposValue_ = argJposValue;
        name_ = argName;
    }

    /** @return the position with the given JavaPOS value, or null if there is none */
    public static BarcodeTextType forJposValue(int argValue) {
        // An unknown value gives null, which the factory treats as no text.
        for (BarcodeTextType t : values()) {
            if (t.jposValue_ == argValue) {
                return t;
            }
        }
        return null;
    }

    /** @return the position with the given name (case ignored), or null for null or unknown */
    public static BarcodeTextType forName(String argName) {
        for (BarcodeTextType t : values()) {
            // equalsIgnoreCase(null) is false, so a null name falls through to null without a
            // separate check.
            if (t.name_.equalsIgnoreCase(argName)) {
                return t;
            }
        }
        return null;
    }

    public String getName() {
        return name_;
    }

    public int toJposEnum() {
        return jposValue_;
    }
}
