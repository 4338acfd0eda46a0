package jpos;

import jpos.services.ElectronicJournalService110;

/**
 * STAND-IN for the unserved JavaPOS ElectronicJournal device control.
 * It opens its service by logical name and forwards the members the hardware layer calls.
 */
public class ElectronicJournal extends AbstractJposControl {

    public ElectronicJournal() {
        super("ElectronicJournal", ElectronicJournalService110.class);
    }

    public boolean getCapPrintContent() throws JposException {
        return service(ElectronicJournalService110.class).getCapPrintContent();
    }

    public void printContent(String argFromMarker, String argToMarker) throws JposException {
        service(ElectronicJournalService110.class).printContent(argFromMarker, argToMarker);
    }

    public void queryContent(String argFileName, String argFromMarker, String argToMarker)
            throws JposException {
        service(ElectronicJournalService110.class).queryContent(argFileName, argFromMarker,
            argToMarker);
    }
}
