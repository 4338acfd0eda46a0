package dtv.hardware.sigcap.state;

/**
 * Abstract base for state changes
 */
abstract class AbstractStateChange implements IStateChange {

    private final String newText_;

    /**
     * Constructor
     * @param argNewText the new text
     */
    AbstractStateChange(String argNewText) {
        // Kept as given; may be null.
        newText_ = argNewText;
    }

    /** {@inheritDoc}  */
    @Override
    public String getNewText() {
        return newText_;
    }

}
