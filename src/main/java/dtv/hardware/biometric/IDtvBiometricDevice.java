package dtv.hardware.biometric;

import dtv.hardware.IStartableDevice;
import dtv.xst.dao.hrs.IEmployeeFingerprint;

import java.util.List;

/**
 * A biometric device runs at most one enrollment or identification at a time, and results reach
 * registered listeners as IDtvBiometricEvent objects.
 */
public interface IDtvBiometricDevice extends IStartableDevice {
    /**
     * Topic name for the eventor each implementation uses to post routed biometric events.
     */
    String BIOMETRIC_EVENTS = "dtv.hardware.input.Biometric";

    /**
     * Aborts an enrollment started using {@link #startEnroll()}
     */
    void abortEnroll();

    /**
     * Aborts an identification started using {@link #startIdentify(java.util.List)}
     */
    void abortIdentify();

    /**
     * Registers a listener to receive callbacks when {@link IDtvBiometricEvent}s are routed to this device. This
     * listener will be called unless {@link #removeListener(IDtvBiometricListener)} is called with the same argument.
     * 
     * @param argListener the listener to be registered
     */
    void addListener(IDtvBiometricListener argListener);

    /**
     * Returns whether this device is currently enrolling a fingerprint.
     * 
     * @return <b>true</b> if this device is currently in process of enrolling a fingerprint
     */
    boolean isInEnrollmentMode();

    /**
     * Sends the specified message to this device's log
     * 
     * @param argMessage the message to be sent to the log
     */
    void log(String argMessage);

    /**
     * Unregisters a listener previously registered with {@link #addListener(IDtvBiometricListener)}. No callbacks on
     * this device will be dispatched to the listener starting immediately when this method is called.
     * 
     * @param argListener the listener to be removed
     */
    void removeListener(IDtvBiometricListener argListener);

    /**
     * Instruct the device to start fingerprint data enrollment.
     */
    void startEnroll();

    /**
     * Starts fingerprint identification.
     * 
     * @param argTemplates Template fingerprints for identification.
     */
    void startIdentify(List<IEmployeeFingerprint> argTemplates);
}
