package dtv.hardware.scale;

public enum PrintLayoutMode {

    /** Layout for positive weights. */
    DEFAULT("0"),

    /** Layout for negative weights. */
    NEGATIVE("1");

    protected String value_;

    /**
     * Each mode carries the code that names its print layout.
     */
    private PrintLayoutMode(String argValue) {
        value_ = argValue;
    }

    public String getValue() {
        return value_;
    }

}
