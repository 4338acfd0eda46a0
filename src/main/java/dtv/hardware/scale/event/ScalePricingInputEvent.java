package dtv.hardware.scale.event;

import dtv.hardware.IDtvDevice;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.pos.framework.event.XstEvent;

import java.math.BigDecimal;

/**
 * Scales can generate input weights.
 * 
 */
@SuppressWarnings("serial")
public class ScalePricingInputEvent
    extends XstEvent {

    /**
     * The price, the weight and the tare all default to null, and nothing here checks that they
     * agree with each other or use the same unit.
     */
    protected BigDecimal price_ = null;
    protected BigDecimal weight_ = null;
    protected String unitOfMeasureCode_ = null;
    /**
     * The tare has its own unit code, separate from the weight's unit, so the two measures may be
     * in different units.
     */
    protected BigDecimal tare_ = null;
    protected String tareType_ = null;
    protected String tareUnitOfMeasureCode_ = null;
    protected String printLine_ = null;
    protected IDtvDevice source_ = null;

    /**
     * Constructor.
     */
    public ScalePricingInputEvent() {
        super(DtvHardwareEventType.SCALE_EVENT);
    }

    /**
     * Constructor.
     * 
     * @param argPrice
     * @param argWeight
     * @param argUnitOfMeasureCode
     * @param argTare
     * @param argTareUnitOfMeasureCode
     * @param argTareType
     * @param argPrintLine
     * @param argSource
     */
    public ScalePricingInputEvent(BigDecimal argPrice, BigDecimal argWeight, String argUnitOfMeasureCode, BigDecimal argTare,
                                  String argTareUnitOfMeasureCode, String argTareType, String argPrintLine, IDtvDevice argSource) {
        // The constructor lists the tare unit before the tare type, while the fields are declared
        // in the opposite order; callers passing arguments by position must follow the parameter
        // order.
        super(DtvHardwareEventType.SCALE_EVENT);
        price_ = argPrice;
        weight_ = argWeight;
        unitOfMeasureCode_ = argUnitOfMeasureCode;
        tare_ = argTare;
        tareUnitOfMeasureCode_ = argTareUnitOfMeasureCode;
        tareType_ = argTareType;
        printLine_ = argPrintLine;
        source_ = argSource;
    }

    /**
     * Getter for property 'price'.
     * 
     * @return Value for property 'price'.
     */
    public BigDecimal getPrice() {
        return price_;
    }

    /**
     * Getter for property 'printLine'.
     * 
     * @return Value for property 'printLine'.
     */
    public String getPrintLine() {
        return printLine_;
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
     * Getter for property 'tare'.
     * 
     * @return Value for property 'tare'.
     */
    public BigDecimal getTare() {
        return tare_;
    }

    /**
     * Getter for property 'tareType'.
     * 
     * @return Value for property 'tareType'.
     */
    public String getTareType() {
        return tareType_;
    }

    /**
     * Getter for property 'tareUnitOfMeasureCode'.
     * 
     * @return Value for property 'tareUnitOfMeasureCode'.
     */
    public String getTareUnitOfMeasureCode() {
        return tareUnitOfMeasureCode_;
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
     * Setter for property 'price'.
     * 
     * @param argPrice Value to set for property 'price'.
     */
    public void setPrice(BigDecimal argPrice) {
        price_ = argPrice;
    }

    /**
     * Setter for property 'printLine'.
     * 
     * @param argPrintLine Value to set for property 'printLine'.
     */
    public void setPrintLine(String argPrintLine) {
        printLine_ = argPrintLine;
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
     * Setter for property 'tare'.
     * 
     * @param argTare Value to set for property 'tare'.
     */
    public void setTare(BigDecimal argTare) {
        tare_ = argTare;
    }

    /**
     * Setter for property 'tareType'.
     * 
     * @param argTareType Value to set for property 'tareType'.
     */
    public void setTareType(String argTareType) {
        tareType_ = argTareType;
    }

    /**
     * Setter for property 'tareUnitOfMeasureCode'.
     * 
     * @param argTareUnitOfMeasureCode Value to set for property 'tareUnitOfMeasureCode'.
     */
    public void setTareUnitOfMeasureCode(String argTareUnitOfMeasureCode) {
        tareUnitOfMeasureCode_ = argTareUnitOfMeasureCode;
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
        // Only the price, the weight with its unit, and the source are printed; the tare, tare
        // type, tare unit and print line never appear in this text.
        return "PricingInputEvent [Price: " + price_ + "; Weight: " + weight_ + " " + unitOfMeasureCode_ + "; Source: "
            + (source_ == null ? "<NULL>" : source_.getName()) + "]";
    }

}
