package standin.electronicjournal;

import dtv.hardware.electronicjournal.DtvElectronicJournal;
import dtv.hardware.types.HardwareType;
import dtv.xst.dao.trn.IPosTransaction;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;

import standin.fiscalprinter.FiscalPrinterStandInService;

/**
 * STAND-IN device class of the electronic journal kept by ElectronicJournalStandInService for the
 * fiscal printer stand-in (FiscalPrinterStandInService); chosen with impl on the journal's Device
 * in HardwareConfig.xml. The markers of a transaction are the lines that open and close its fiscal
 * receipt, from the fiscal number and printer id (FP_PRINTER_ID) the fiscal printer left on it. A
 * marker is translated into the line number of the journal file (jpos.xml property journalFile,
 * default log/fiscalPrinter.out) that the journal service understands: the last line equal to it,
 * the to marker's line included.
 */
public class ElectronicJournalStandInDevice extends DtvElectronicJournal {

    public ElectronicJournalStandInDevice(HardwareType<?> argHardwareType) {
        super(argHardwareType);
    }

    @Override
    protected String[] getMarkersByTransaction(IPosTransaction argTransaction) {
        String number = argTransaction.getFiscalNumber();
        if (number == null) {
            return null;
        }
        String printerId = argTransaction.getStringProperty("FP_PRINTER_ID");
        return new String[] {FiscalPrinterStandInService.receiptStart(number, printerId),
            FiscalPrinterStandInService.receiptEnd(number, printerId)};
    }

    @Override
    protected String[] translateMarkers(String argFromMarker, String argToMarker) throws JposException {
        List<String> journal;
        try {
            journal = Files.readAllLines(Paths.get(getProperty("journalFile", "log/fiscalPrinter.out", false)),
                StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "The journal cannot be read", ex);
        }
        int from = journal.lastIndexOf(argFromMarker);
        int to = journal.lastIndexOf(argToMarker);
        if (from < 0 || to < from) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                "No journal lines from " + argFromMarker + " to " + argToMarker);
        }
        return new String[] {String.valueOf(from), String.valueOf(to + 1)};
    }
}
