package dtv.hardware.scale.event;

import dtv.hardware.IDtvDevice;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.pos.framework.event.XstEvent;

import java.math.BigDecimal;

/**
 * Scales can generate tare inputs.
 * 
 */
@SuppressWarnings("serial")
public class ScaleTareInputEvent
    extends XstEvent {

    /**
     * Here the weight is the tare amount that the scale reported, given in the unit held by
     * unitOfMeasureCode_.
     */
    protected BigDecimal weight_ = null;
    protected String unitOfMeasureCode_ = null;
    protected IDtvDevice source_ = null;

    /**
     * Constructor.
     */
    public ScaleTareInputEvent() {
        // Shares SCALE_EVENT with the other scale events, so only the class marks this event as a
        // tare input.
        super(DtvHardwareEventType.SCALE_EVENT);
    }

    /**
     * Constructor.
     * 
     * @param argWeight
     * @param argUnitOfMeasureCode
     * @param argSource
     */
    public ScaleTareInputEvent(BigDecimal argWeight, String argUnitOfMeasureCode, IDtvDevice argSource) {
        super(DtvHardwareEventType.SCALE_EVENT);
        weight_ = argWeight;
        unitOfMeasureCode_ = argUnitOfMeasureCode;
        source_ = argSource;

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
     * Getter for property 'unitOfMeasureCode'.
     * 
     * @return Value for property 'unitOfMeasureCode'.
     */
    public String getUnitOfMeasureCode() {
        return unitOfMeasureCode_;
    }

    /**
     * Getter for property 'weight'.
     * 
     * @return Value for property 'weight'.
     */
    public BigDecimal getWeight() {
        return weight_;
    }

    /**
     * Setter for property 'source'.
     * 
     * @param argSource Value to set for property 'source'.
     */
    public void setSource(IDtvDevice argSource) {
        source_ = argSource;
    }

    /**
     * Setter for property 'unitOfMeasureCode'.
     * 
     * @param argUnitOfMeasureCode Value to set for property 'unitOfMeasureCode'.
     */
    public void setUnitOfMeasureCode(String argUnitOfMeasureCode) {
        unitOfMeasureCode_ = argUnitOfMeasureCode;
    }

    /**
     * Setter for property 'weight'.
     * 
     * @param argWeight Value to set for property 'weight'.
     */
    public void setWeight(BigDecimal argWeight) {
        weight_ = argWeight;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // A null source prints as "<NULL>"; a null weight or unit prints as "null".
        return "TareInputEvent [Weight: " + weight_ + " " + unitOfMeasureCode_ + "; Source: "
            + (source_ == null ? "<NULL>" : source_.getName()) + "]";
    }

}
