package jpos;

import java.awt.Point;

import jpos.services.SignatureCaptureService12;

/**
 * STAND-IN for the unserved JavaPOS SignatureCapture device control.
 * It opens its service by logical name and forwards the members a JavaPOS signature-capture
 * device uses: capture start and end, data events and the captured points.
 */
public class SignatureCapture extends AbstractJposControl {

    public SignatureCapture() {
        super("SignatureCapture", SignatureCaptureService12.class);
    }

    public void beginCapture(String argFormName) throws JposException {
        service(SignatureCaptureService12.class).beginCapture(argFormName);
    }

    public void clearInput() throws JposException {
        service(SignatureCaptureService12.class).clearInput();
    }

    public void endCapture() throws JposException {
        service(SignatureCaptureService12.class).endCapture();
    }

    public Point[] getPointArray() throws JposException {
        return service(SignatureCaptureService12.class).getPointArray();
    }

    public void setDataEventEnabled(boolean argDataEventEnabled) throws JposException {
        service(SignatureCaptureService12.class).setDataEventEnabled(argDataEventEnabled);
    }
}
