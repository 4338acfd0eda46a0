package dtv.hardware.scale.event;

import dtv.hardware.IDtvDevice;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.pos.framework.event.XstEvent;

import java.math.BigDecimal;

/**
 * Scales can generate input of interim weights.
 * 
 */
@SuppressWarnings("serial")
public class ScaleInterimWeightInputEvent
    extends XstEvent {

    /**
     * Weight and unit are kept as separate values, so a weight carries no meaning without its unit
     * code; either may be null.
     */
    protected BigDecimal weight_ = null;
    protected String unitOfMeasureCode_ = null;
    protected IDtvDevice source_ = null;

    /**
     * Constructor.
     */
    public ScaleInterimWeightInputEvent() {
        // Shares SCALE_EVENT with the other scale events; consumers tell an interim reading apart
        // only by this class.
        super(DtvHardwareEventType.SCALE_EVENT);
    }

    /**
     * Constructor.
     * 
     * @param argWeight
     * @param argUnitOfMeasureCode
     * @param argSource
     */
    public ScaleInterimWeightInputEvent(BigDecimal argWeight, String argUnitOfMeasureCode,
                                        IDtvDevice argSource) {
        super(DtvHardwareEventType.SCALE_EVENT);
        // The weight is held as the same BigDecimal reference that was passed in, and may be null.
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
        // Prints weight and unit side by side, for example "Weight: 1.250 LB"; a null value prints
        // as "null", while a null source prints as "<NULL>".
        return "InterimWeightInputEvent [Weight: " + weight_ + " " + unitOfMeasureCode_ + "; Source: "
            + (source_ == null ? "<NULL>" : source_.getName()) + "]";
    }
}
