package jpos;

import jpos.services.PINPadService13;
import jpos.services.PINPadService15;

/**
 * STAND-IN for the unserved JavaPOS PINPad device control.
 * It opens its service by logical name and forwards the members the hardware layer calls.
 */
public class PINPad extends AbstractJposControl {

    public PINPad() {
        super("PINPad", PINPadService13.class);
    }

    public void beginEFTTransaction(String argPINPadSystem, int argTransactionHost)
            throws JposException {
        service(PINPadService13.class).beginEFTTransaction(argPINPadSystem, argTransactionHost);
    }

    public void clearInput() throws JposException {
        service(PINPadService13.class).clearInput();
    }

    public void enablePINEntry() throws JposException {
        service(PINPadService13.class).enablePINEntry();
    }

    public void endEFTTransaction(int argCompletionCode) throws JposException {
        service(PINPadService13.class).endEFTTransaction(argCompletionCode);
    }

    public String getAccountNumber() throws JposException {
        return service(PINPadService13.class).getAccountNumber();
    }

    public String getAdditionalSecurityInformation() throws JposException {
        return service(PINPadService13.class).getAdditionalSecurityInformation();
    }

    public long getAmount() throws JposException {
        return service(PINPadService13.class).getAmount();
    }

    public String getEncryptedPIN() throws JposException {
        return service(PINPadService13.class).getEncryptedPIN();
    }

    public byte[] getTrack1Data() throws JposException {
        return service(PINPadService13.class).getTrack1Data();
    }

    public byte[] getTrack2Data() throws JposException {
        return service(PINPadService13.class).getTrack2Data();
    }

    public byte[] getTrack3Data() throws JposException {
        return service(PINPadService13.class).getTrack3Data();
    }

    public byte[] getTrack4Data() throws JposException {
        return service(PINPadService15.class).getTrack4Data();
    }

    public void setAccountNumber(String argNewValue) throws JposException {
        service(PINPadService13.class).setAccountNumber(argNewValue);
    }

    public void setAmount(long argNewValue) throws JposException {
        service(PINPadService13.class).setAmount(argNewValue);
    }

    public void setDataEventEnabled(boolean argDataEventEnabled) throws JposException {
        service(PINPadService13.class).setDataEventEnabled(argDataEventEnabled);
    }

    public void setMaximumPINLength(int argNewValue) throws JposException {
        service(PINPadService13.class).setMaximumPINLength(argNewValue);
    }

    public void setMinimumPINLength(int argMinimumPINLength) throws JposException {
        service(PINPadService13.class).setMinimumPINLength(argMinimumPINLength);
    }

    public void setPrompt(int argNewValue) throws JposException {
        service(PINPadService13.class).setPrompt(argNewValue);
    }

    public void setTrack1Data(byte[] argTrack1Data) throws JposException {
        service(PINPadService13.class).setTrack1Data(argTrack1Data);
    }

    public void setTrack2Data(byte[] argTrack2Data) throws JposException {
        service(PINPadService13.class).setTrack2Data(argTrack2Data);
    }

    public void setTrack3Data(byte[] argTrack3Data) throws JposException {
        service(PINPadService13.class).setTrack3Data(argTrack3Data);
    }
}
