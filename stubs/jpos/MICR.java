package jpos;

import jpos.services.MICRService12;

/**
 * STAND-IN for the unserved JavaPOS MICR device control.
 * It opens its service by logical name and forwards the members the hardware layer calls.
 */
public class MICR extends AbstractJposControl {

    public MICR() {
        super("MICR", MICRService12.class);
    }

    public void beginInsertion(int argTimeout) throws JposException {
        service(MICRService12.class).beginInsertion(argTimeout);
    }

    public void beginRemoval(int argTimeout) throws JposException {
        service(MICRService12.class).beginRemoval(argTimeout);
    }

    public void clearInput() throws JposException {
        service(MICRService12.class).clearInput();
    }

    public void endInsertion() throws JposException {
        service(MICRService12.class).endInsertion();
    }

    public void endRemoval() throws JposException {
        service(MICRService12.class).endRemoval();
    }

    public String getAccountNumber() throws JposException {
        return service(MICRService12.class).getAccountNumber();
    }

    public String getRawData() throws JposException {
        return service(MICRService12.class).getRawData();
    }

    public String getSerialNumber() throws JposException {
        return service(MICRService12.class).getSerialNumber();
    }

    public String getTransitNumber() throws JposException {
        return service(MICRService12.class).getTransitNumber();
    }

    public void setAutoDisable(boolean argAutoDisable) throws JposException {
        service(MICRService12.class).setAutoDisable(argAutoDisable);
    }

    public void setDataEventEnabled(boolean argDataEventEnabled) throws JposException {
        service(MICRService12.class).setDataEventEnabled(argDataEventEnabled);
    }
}
