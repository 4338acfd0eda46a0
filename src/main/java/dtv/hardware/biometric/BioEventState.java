package dtv.hardware.biometric;

/**
 * Provides a state of the biometrics device with respect to a specific event.
 * 
 */
@SuppressWarnings("javadoc")
public enum BioEventState {

    /**
     * Each constant carries a flag telling listeners whether reaching that state means the
     * operation failed; CANCEL is not counted as an error.
     */
    WAITING(false),
    IN_PROGRESS(false),
    IDENTIFY_SUCCESS(false),
    IDENTIFY_FAILED(true),
    ENROLLMENT_SUCCESS(false),
    ENROLLMENT_FAILED(true),
    IMAGE_CAPTURED(false),
    TIMEOUT(true),
    CANCEL(false);

    private final boolean isError_;

    private BioEventState(boolean argIsError) {
        isError_ = argIsError;
    }

    /**
     * Indicates whether the state represents an error.
     * 
     * @return true if the state represents an error
     */
    public boolean isError() {
        return isError_;
    }

}
