/*
 * Exposes only part of the JavaPOS Scale control. Members the real control has, such as
 * clearInput, getMaximumWeight and getDataEventEnabled, are absent here.
 */
package jpos;

import jpos.services.ScaleService12;
import jpos.services.ScaleService13;

/**
 * STAND-IN for the unserved JavaPOS Scale device control.
 * It opens its service by logical name and forwards the members the hardware layer calls.
 */
public class Scale extends AbstractJposControl {

    public Scale() {
        super("Scale", ScaleService12.class);
    }

    public void displayText(String argData) throws JposException {
        service(ScaleService13.class).displayText(argData);
    }

    public boolean getCapDisplayText() throws JposException {
        return service(ScaleService13.class).getCapDisplayText();
    }

    public boolean getCapPriceCalculating() throws JposException {
        return service(ScaleService13.class).getCapPriceCalculating();
    }

    public boolean getCapTareWeight() throws JposException {
        return service(ScaleService13.class).getCapTareWeight();
    }

    public int getMaxDisplayTextChars() throws JposException {
        return service(ScaleService13.class).getMaxDisplayTextChars();
    }

    public long getSalesPrice() throws JposException {
        return service(ScaleService13.class).getSalesPrice();
    }

    public int getWeightUnit() throws JposException {
        return service(ScaleService12.class).getWeightUnit();
    }

    public void readWeight(int[] argWeightData, int argTimeout) throws JposException {
        service(ScaleService12.class).readWeight(argWeightData, argTimeout);
    }

    public void setDataEventEnabled(boolean argDataEventEnabled) throws JposException {
        service(ScaleService13.class).setDataEventEnabled(argDataEventEnabled);
    }

    public void setTareWeight(int argTareWeight) throws JposException {
        service(ScaleService13.class).setTareWeight(argTareWeight);
    }

    public void setUnitPrice(long argUnitPrice) throws JposException {
        service(ScaleService13.class).setUnitPrice(argUnitPrice);
    }
}
