package dtv.i18n;

/**
 * Kinds of value formatting.
 */
public enum FormatterType {
    MONEY, PERCENT;

    /**
     * @param argName a type name, in any case
     * @return the type, or null if the name is unknown
     */
    public static FormatterType forName(String argName) {
        for (FormatterType t : values()) {
            if (t.name().equalsIgnoreCase(argName == null ? null : argName.trim())) {
                return t;
            }
        }
        return null;
    }
}
