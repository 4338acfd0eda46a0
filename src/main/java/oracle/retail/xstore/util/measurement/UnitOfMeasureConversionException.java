package oracle.retail.xstore.util.measurement;

/**
 * A quantity cannot be converted between two units of measure.
 */
public class UnitOfMeasureConversionException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The message names the unit that could not be found.
     */
    public UnitOfMeasureConversionException(String argMessage) {
        super(argMessage);
    }
}
