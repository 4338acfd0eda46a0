package dtv.hardware.biometric;

/**
 * Provides call on biometric device events.
 * 
 */
@SuppressWarnings("javadoc")
public interface IDtvBiometricListener {
    /**
     * Called once for each event, in addition to the eventor post; the calling thread depends on
     * the implementation.
     */
    public void handleEvent(IDtvBiometricEvent argEvent);
}
