package jpos;

import jpos.services.CashDrawerService12;
import jpos.services.CashDrawerService15;

/**
 * STAND-IN for the unserved JavaPOS CashDrawer device control.
 * It opens its service by logical name and forwards the members the hardware layer calls.
 */
public class CashDrawer extends AbstractJposControl {

    public CashDrawer() {
        super("CashDrawer", CashDrawerService12.class);
    }

    public boolean getCapStatus() throws JposException {
        return service(CashDrawerService12.class).getCapStatus();
    }

    public boolean getCapStatusMultiDrawerDetect() throws JposException {
        return service(CashDrawerService15.class).getCapStatusMultiDrawerDetect();
    }

    public boolean getDrawerOpened() throws JposException {
        return service(CashDrawerService12.class).getDrawerOpened();
    }

    public void openDrawer() throws JposException {
        service(CashDrawerService12.class).openDrawer();
    }

    public void waitForDrawerClose(int argBeepTimeout, int argBeepFrequency, int argBeepDuration,
            int argBeepDelay) throws JposException {
        service(CashDrawerService12.class).waitForDrawerClose(argBeepTimeout, argBeepFrequency,
            argBeepDuration, argBeepDelay);
    }
}
