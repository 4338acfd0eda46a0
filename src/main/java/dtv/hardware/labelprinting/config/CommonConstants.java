package dtv.hardware.labelprinting.config;

public class CommonConstants {

    public static final int DEFAULT_FONT_WIDTH = 5;
    public static final int DEFAULT_FONT_HEIGHT = 9;

    /**
     * Alignment codes for label fields. Each constant keeps its one-letter code and a numeric id.
     */
    public static enum Alignment {

        LEFT("L"),
        RIGHT("R"),
        CENTER("C"),
        JUSTIFIED("J");

        /**
         * Enum constants must be declared before any other static member, so DEFAULT has to follow
         * the value list.
         */
        public static final Alignment DEFAULT = LEFT; //DISCLAIMER: this can't be moved above the enum values
        public final String alignment;
        public final int id;

        private Alignment(String argAlignment) {
            alignment = argAlignment;
            // Only LEFT and RIGHT get their own ids (0 and 1). CENTER and JUSTIFIED both fall
            // through to 2, so the id cannot tell them apart.
            if ("L".equalsIgnoreCase(alignment)) {
                id = 0;
            }
            else if ("R".equalsIgnoreCase(alignment)) {
                id = 1;
            }
            else {
                id = 2;
            }
        }
        
        /**
         * Return the Alignment value that corresponds to the provided name.
         * @param argName - The name of the desired Alignment value.
         * @return The name of the provided Alignment; if the name does not match a pre-defined Alignment, the default Alignment value is returned.
         */
        public static Alignment forName(String argName) {
            // if the argument doesn't match either string name return the default alignment
            for (Alignment type : Alignment.values()) {
                // Matching ignores case and accepts either the code or the constant name, so "c"
                // and "center" both give CENTER. A null argument throws NullPointerException.
                if (argName.equalsIgnoreCase(type.alignment)
                        || argName.equalsIgnoreCase(type.name())) {
                    return type;
                }
            }

            return DEFAULT;
        }
    }
    
    /**
     * Orientation codes for label fields. ROTATED shares the code "R" with Alignment.RIGHT, but
     * the two enums are looked up separately.
     */
    public static enum Orientation {
        
        NORMAL("N"),
        ROTATED("R"),
        INVERTED("I"),
        BOTTOMUP("B");
        
        public static final Orientation DEFAULT = NORMAL; //DISCLAIMER: this can't be moved above the enum values
        public String orientation;
        
        private Orientation(String argOrientation) {
            orientation = argOrientation;
        }
        
        public static Orientation forName(String argName) {
            // if the argument doesn't match either string name return the default orientation
            for (Orientation type : Orientation.values()) {
                if (argName.equalsIgnoreCase(type.orientation)
                        || argName.equalsIgnoreCase(type.name())) {
                    return type;
                }
            }
            
            // Returns NORMAL, which is the same constant as DEFAULT.
            return NORMAL;
        }
    }

    public static enum FieldType {
        IMAGE("IMAGE"),
        BARCODE("BARCODE"),
        TEXT("TEXT");
        
        public static final FieldType DEFAULT = TEXT;
        private String name;
        
        private FieldType(String argType) {
            name = argType;
        }
        
        /**
         * Unlike the other lookups, null gives the default TEXT, while an unknown name gives null
         * rather than a default.
         */
        public static FieldType forName(String argName) {
            if (argName == null) {
                return DEFAULT;
            }
            
            for (FieldType type : FieldType.values()) {
                if (argName.equalsIgnoreCase(type.name)) {
                    return type;
                }
            }
            
            return null;
        }
    }
    
    /**
     * Printer media types. The value DEFAULT is a real constant here, not an alias for another
     * value.
     */
    public static enum MediaType {
        DEFAULT,
        DIRECT_THERMAL,
        THERMAL_TRANSFER;
        
        /**
         * Return the MediaType value that corresponds to the provided name.
         * @param argName - The name of the desired MediaType value.
         * @return The matching MediaType; null if the name does not match a pre-defined MediaType.
         */
        public static MediaType forName(String argName) {
            // Lowercasing first is redundant with the case-insensitive comparisons, but it makes a
            // null name throw right away. The letters "d" and "t" are short forms; any other name
            // gives null.
            String name = argName.toLowerCase();
            
            if (name.equalsIgnoreCase(DEFAULT.name())) {
                return DEFAULT;
            }
            else if ("d".equalsIgnoreCase(name) 
                    || DIRECT_THERMAL.name().equalsIgnoreCase(name)) {
                return DIRECT_THERMAL;
            }
            else if ("t".equalsIgnoreCase(name) 
                    || THERMAL_TRANSFER.name().equalsIgnoreCase(name)) {
                return THERMAL_TRANSFER;
            }
            
            return null;
        }
    }

}
