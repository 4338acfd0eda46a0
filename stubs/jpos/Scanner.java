/*
 * Exposes only part of the JavaPOS Scanner control. Getters the real control has, such as
 * getAutoDisable, getDecodeData and getDataCount, are absent.
 */
package jpos;

import jpos.services.ScannerService12;

/**
 * STAND-IN for the unserved JavaPOS Scanner device control.
 * It opens its service by logical name and forwards the members the hardware layer calls.
 */
public class Scanner extends AbstractJposControl {

    public Scanner() {
        super("Scanner", ScannerService12.class);
    }

    public void clearInput() throws JposException {
        service(ScannerService12.class).clearInput();
    }

    public byte[] getScanData() throws JposException {
        return service(ScannerService12.class).getScanData();
    }

    public byte[] getScanDataLabel() throws JposException {
        return service(ScannerService12.class).getScanDataLabel();
    }

    public int getScanDataType() throws JposException {
        return service(ScannerService12.class).getScanDataType();
    }

    public void setAutoDisable(boolean argAutoDisable) throws JposException {
        service(ScannerService12.class).setAutoDisable(argAutoDisable);
    }

    public void setDataEventEnabled(boolean argDataEventEnabled) throws JposException {
        service(ScannerService12.class).setDataEventEnabled(argDataEventEnabled);
    }

    public void setDecodeData(boolean argValue) throws JposException {
        service(ScannerService12.class).setDecodeData(argValue);
    }
}
