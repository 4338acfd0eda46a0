package dtv.hardware.scale.event;

import dtv.hardware.IDtvDevice;
import dtv.hardware.scale.ScaleError;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.pos.framework.event.XstEvent;

/**
 * Scales can generate input of errors.
 * 
 */
@SuppressWarnings("serial")
public class ScaleErrorInputEvent
    extends XstEvent {

    /**
     * Both fields stay null when the no-argument constructor is used, so readers of the event must
     * allow for a missing error and a missing source.
     */
    protected ScaleError error_ = null;
    protected IDtvDevice source_ = null;

    /**
     * Constructor.
     */
    public ScaleErrorInputEvent() {
        // Every scale event class passes the same SCALE_EVENT type, so listeners tell error,
        // weight, pricing and tare input apart by the event's class.
        super(DtvHardwareEventType.SCALE_EVENT);
    }

    /**
     * Constructor.
     * 
     * @param argError
     * @param argSource
     */
    public ScaleErrorInputEvent(ScaleError argError, IDtvDevice argSource) {
        super(DtvHardwareEventType.SCALE_EVENT);
        error_ = argError;
        source_ = argSource;

    }

    /**
     * Getter for property 'error'.
     * 
     * @return Value for property 'error'.
     */
    public ScaleError getError() {
        return error_;
    }

    /*
     * (non-Javadoc)
     * 
     * @see dtv.event.IXstEvent#getSource()
     */
    @Override
    public IDtvDevice getSource() {
        return source_;
    }

    /**
     * Setter for property 'error'.
     * 
     * @param argError Value to set for property 'error'.
     */
    public void setError(ScaleError argError) {
        error_ = argError;
    }

    /**
     * Setter for property 'source'.
     * 
     * @param argSource Value to set for property 'source'.
     */
    public void setSource(IDtvDevice argSource) {
        source_ = argSource;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // A null source prints as "<NULL>" instead of failing; a null error prints as "null"
        // through string concatenation.
        return "ErrorInputEvent [" + error_ + "; Source: " + (source_ == null ? "<NULL>" : source_.getName()) + "]";
    }
    
}
