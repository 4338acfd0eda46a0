package dtv.util.image;

/**
 * Thrown when data is not an image of a type that can be read.
 */
public class UnsupportedImageTypeException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so code that reads images must handle or declare it.
     */
    public UnsupportedImageTypeException(String argMessage) {
        super(argMessage);
    }
}
