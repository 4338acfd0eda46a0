package dtv.hardware.types;

/**
 * Defines pre-defined types for use with the markFeed method.
 * 
 */
public enum PosPrintMarkFeedType {
    /**
     * Cause any partial page to be printed and fed to the takeup position for removal.
     */
    TO_TAKEUP(1),

    /**
     * Cause any partial page to be printed and fed to the cutter for cutting and then fed to the takeup position for removal.
     */
    TO_CUTTER(2),

    /**
     * Cause any partial page to be printed and then fed to the current top of form.
     */
    TO_CURRENT_TOF(4),

    /**
     * Cause any partial page to be printed and then advanced to next TOF/BOF in anticipation of the next page.
     */
    TO_NEXT_TOF(8);

    /**
     * The values are single bits (1, 2, 4 and 8); each constant carries exactly one, and there is
     * no reverse mapping.
     */
    private final int jposValue;

    /**
     * @param argJposValue The jpos-defined value for the instance.
     */
    private PosPrintMarkFeedType(int argJposValue) {
        jposValue = argJposValue;
    }

    /**
     * Returns the jpos-defined value for the instance.
     * 
     * @return The jpos-defined value for the instance.
     */
    public int toJposEnum() {
        return jposValue;
    }
}
