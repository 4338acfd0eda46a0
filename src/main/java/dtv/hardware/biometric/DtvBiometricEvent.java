package dtv.hardware.biometric;

import dtv.hardware.types.DtvHardwareEventType;
import dtv.pos.framework.event.XstEvent;
import dtv.xst.dao.hrs.IEmployeeFingerprint;

import java.awt.Image;

/**
 * DtvBioEvent is fired when a fingerprint scan has taken place.
 * 
 */
public class DtvBiometricEvent
    extends XstEvent
    implements IDtvBiometricEvent {
    /**
     * Every field is final; which ones are set depends on the state, and unused ones are null.
     */
    private final Image _image;
    private final IDtvBiometricDevice _source;
    private final BioEventState _state;
    private final IEmployeeFingerprint _employeeFingerprint;
    private final byte[] _birData;

    /**
     * Constructor for DtvBioEvent.
     * 
     * @param argImage fingerprint image
     * @param argSource event source
     * @param argState event state
     * @param argEmployeeFingerprint matched employee fingerprint
     * @param argBirData fingerprint biometric data
     */
    public DtvBiometricEvent(Image argImage,
                             IDtvBiometricDevice argSource,
                             BioEventState argState,
                             IEmployeeFingerprint argEmployeeFingerprint,
                             byte[] argBirData) {
        // Every biometric event uses the same hardware event type; the BioEventState tells them
        // apart.
        super(DtvHardwareEventType.BIO_EVENT);
        _image = argImage;
        _source = argSource;
        _state = argState;
        _employeeFingerprint = argEmployeeFingerprint;
        // The array is stored as given and not copied.
        _birData = argBirData;
    }

    @Override
    public Object getBioData() {
        // Holds the enrollment data only on ENROLLMENT_SUCCESS events fired by DtvBiometricDevice,
        // otherwise null.
        return _birData;
    }

    @Override
    public Image getImage() {
        return _image;
    }

    @Override
    public IEmployeeFingerprint getMatchedEmployeeFingerprint() {
        return _employeeFingerprint;
    }

    @Override
    public Object getSource() {
        return _source;
    }

    @Override
    public BioEventState getState() {
        return _state;
    }

    @Override
    public String toString() {
        // The summary shows only whether the image, match and data are present, not the data
        // itself.
        StringBuffer sb = new StringBuffer(256);
        sb.append(getClass().getName());
        sb.append("[state=").append(_state); //$NON-NLS-1$
        sb.append(",image=").append(_image == null ? "no" : "yes"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(",match=").append(_employeeFingerprint == null ? "no" : "yes"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(",birdata=").append(_birData == null ? "no" : "yes"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("]"); //$NON-NLS-1$
        return sb.toString();
    }
}
