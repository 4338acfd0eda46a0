package jpos;

import jpos.services.LineDisplayService12;
import jpos.services.LineDisplayService17;

/**
 * STAND-IN for the unserved JavaPOS LineDisplay device control.
 * It opens its service by logical name and forwards the members the hardware layer calls.
 */
public class LineDisplay extends AbstractJposControl {

    public LineDisplay() {
        super("LineDisplay", LineDisplayService12.class);
    }

    public void clearText() throws JposException {
        service(LineDisplayService12.class).clearText();
    }

    public void displayTextAt(int argRow, int argColumn, String argData, int argAttribute)
            throws JposException {
        service(LineDisplayService12.class).displayTextAt(argRow, argColumn, argData, argAttribute);
    }

    public boolean getCapScreenMode() throws JposException {
        return service(LineDisplayService17.class).getCapScreenMode();
    }

    public int getDeviceColumns() throws JposException {
        return service(LineDisplayService12.class).getDeviceColumns();
    }

    public int getDeviceRows() throws JposException {
        return service(LineDisplayService12.class).getDeviceRows();
    }

    public int getScreenMode() throws JposException {
        return service(LineDisplayService17.class).getScreenMode();
    }

    public String getScreenModeList() throws JposException {
        return service(LineDisplayService17.class).getScreenModeList();
    }
}
