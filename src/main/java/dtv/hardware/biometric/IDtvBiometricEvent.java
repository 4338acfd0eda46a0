package dtv.hardware.biometric;

import dtv.pos.iframework.event.IXstEvent;
import dtv.xst.dao.hrs.IEmployeeFingerprint;

import java.awt.Image;

/**
 * Routed to listeners to indicate when a fingerprint bio-metric event has taken place.
 * 
 */
public interface IDtvBiometricEvent extends IXstEvent {

    /**
     * Returns the biometric data collected, as specified by {@code getState()}.
     * 
     * @return the biometric data collected
     */
    Object getBioData();

    /**
     * Returns fingerprint image.
     * 
     * @return fingerprint image
     */
    Image getImage();

    /**
     * Returns matched EmployeeFingerprint. This parameter is not <tt>null</tt> only after a successful identification.
     * 
     * @return matched EmployeeFingerprint
     */
    IEmployeeFingerprint getMatchedEmployeeFingerprint();

    /**
     * Returns the device that fired this event.
     * 
     * @return source of the event
     */
    Object getSource();

    /**
     * Indicates the fingerprint event state.
     * 
     * @return event state
     * @see BioEventState
     */
    BioEventState getState();
}
