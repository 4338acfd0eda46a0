package dtv.docbuilding.types;

/**
 * Alignment of document content.
 */
public enum DocBuilderAlignmentType {
    LEFT, CENTERED, RIGHT;

    /**
     * @return the type of that name (any case; "center" is CENTERED), or null
     */
    public static DocBuilderAlignmentType forName(String argName) {
        // "center" is accepted because config defaults use it, while the constant is CENTERED.
        if ("center".equalsIgnoreCase(argName)) {
            return CENTERED;
        }
        for (DocBuilderAlignmentType t : values()) {
            if (t.name().equalsIgnoreCase(argName)) {
                return t;
            }
        }
        // Null for an unknown or null name; callers pass it on unchecked.
        return null;
    }

    public String getName() {
        return name();
    }
}
