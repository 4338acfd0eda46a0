package jpos;

import jpos.services.MSRService112;
import jpos.services.MSRService12;
import jpos.services.MSRService15;

/**
 * STAND-IN for the unserved JavaPOS MSR device control.
 * It opens its service by logical name and forwards the members the hardware layer calls.
 */
public class MSR extends AbstractJposControl {

    public MSR() {
        super("MSR", MSRService12.class);
    }

    public void clearInput() throws JposException {
        service(MSRService12.class).clearInput();
    }

    public String getAccountNumber() throws JposException {
        return service(MSRService12.class).getAccountNumber();
    }

    public String getExpirationDate() throws JposException {
        return service(MSRService12.class).getExpirationDate();
    }

    public String getFirstName() throws JposException {
        return service(MSRService12.class).getFirstName();
    }

    public String getMiddleInitial() throws JposException {
        return service(MSRService12.class).getMiddleInitial();
    }

    public boolean getParseDecodeData() throws JposException {
        return service(MSRService12.class).getParseDecodeData();
    }

    public String getServiceCode() throws JposException {
        return service(MSRService12.class).getServiceCode();
    }

    public String getSuffix() throws JposException {
        return service(MSRService12.class).getSuffix();
    }

    public String getSurname() throws JposException {
        return service(MSRService12.class).getSurname();
    }

    public String getTitle() throws JposException {
        return service(MSRService12.class).getTitle();
    }

    public byte[] getTrack1Data() throws JposException {
        return service(MSRService12.class).getTrack1Data();
    }

    public byte[] getTrack1DiscretionaryData() throws JposException {
        return service(MSRService12.class).getTrack1DiscretionaryData();
    }

    public byte[] getTrack1EncryptedData() throws JposException {
        return service(MSRService112.class).getTrack1EncryptedData();
    }

    public byte[] getTrack2Data() throws JposException {
        return service(MSRService12.class).getTrack2Data();
    }

    public byte[] getTrack2DiscretionaryData() throws JposException {
        return service(MSRService12.class).getTrack2DiscretionaryData();
    }

    public byte[] getTrack2EncryptedData() throws JposException {
        return service(MSRService112.class).getTrack2EncryptedData();
    }

    public byte[] getTrack3Data() throws JposException {
        return service(MSRService12.class).getTrack3Data();
    }

    public byte[] getTrack3EncryptedData() throws JposException {
        return service(MSRService112.class).getTrack3EncryptedData();
    }

    public byte[] getTrack4Data() throws JposException {
        return service(MSRService15.class).getTrack4Data();
    }

    public byte[] getTrack4EncryptedData() throws JposException {
        return service(MSRService112.class).getTrack4EncryptedData();
    }

    public void setAutoDisable(boolean argAutoDisable) throws JposException {
        service(MSRService12.class).setAutoDisable(argAutoDisable);
    }

    public void setDataEventEnabled(boolean argDataEventEnabled) throws JposException {
        service(MSRService12.class).setDataEventEnabled(argDataEventEnabled);
    }

    public void setParseDecodeData(boolean argValue) throws JposException {
        service(MSRService12.class).setParseDecodeData(argValue);
    }

    public void setTracksToRead(int argValue) throws JposException {
        service(MSRService12.class).setTracksToRead(argValue);
    }
}
