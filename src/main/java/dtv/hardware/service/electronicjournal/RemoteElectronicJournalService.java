/*
 * Remote electronic journal service that takes every behaviour from its base class except the
 * device strings and a print-content capability reported as true.
 */
package dtv.hardware.service.electronicjournal;

import dtv.hardware.service.DtvJposEntry;

import jpos.JposException;

public class RemoteElectronicJournalService extends AbstractElectronicJournalService {

    public RemoteElectronicJournalService(DtvJposEntry argEntry) {
        super(argEntry);
    }

    @Override
    public boolean getCapPrintContent() throws JposException {
        // Returns true whatever the CapPrintContent property says, overriding the
        // configuration-driven getter in the base class.
        return true;
    }

    @Override
    protected String getActualHardwareDescription() {
        return "Oracle Retail Remote ElectronicJournal";
    }

    @Override
    protected String getActualHardwareName() {
        return "Oracle Retail Remote ElectronicJournal";
    }

    @Override
    protected String getActualServiceDescription() {
        return "Oracle Retail Remote ElectronicJournal";
    }

    @Override
    protected String getDeviceType() {
        // Same device-type string the base-class getters pair with the ElectronicJournal
        // operations.
        return "ElectronicJournal";
    }
}
