package standin.fiscalprinter;

import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.service.fiscalprinter.SwingFiscalPrinterService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import jpos.FiscalPrinterConst;
import jpos.JposException;

/**
 * STAND-IN for a fiscal printer with a fiscal memory (the project's Swing fiscal printer answers no
 * getData). It prints as the Swing fiscal printer does (panel and log/fiscalPrinter.out), opens
 * each fiscal receipt with the line "FISCAL RECEIPT n id", closes it with "END OF FISCAL RECEIPT
 * n id" and ends each Z report with "Z REPORT n id" (id: the jpos.xml property printerId).
 * getData answers the fiscal receipts printed (FPTR_GD_FISCAL_REC), the printer id
 * (FPTR_GD_PRINTER_ID) and the current session, one more than the Z reports printed
 * (FPTR_GD_Z_REPORT). The counts go on from the lines already in log/fiscalPrinter.out.
 */
public class FiscalPrinterStandInService extends SwingFiscalPrinterService {

    private static final Path JOURNAL = Paths.get("log/fiscalPrinter.out");

    private final String id_;
    private int receipts_;
    private int zReports_;

    public FiscalPrinterStandInService(DtvJposEntry argEntry) {
        super(argEntry);
        id_ = getProp("printerId", "STANDIN1", false);
    }

    /** The line that opens the fiscal receipt of a fiscal number on a printer. */
    public static String receiptStart(String argNumber, String argPrinterId) {
        return "FISCAL RECEIPT " + argNumber + " " + argPrinterId;
    }

    /** The line that closes the fiscal receipt of a fiscal number on a printer. */
    public static String receiptEnd(String argNumber, String argPrinterId) {
        return "END OF " + receiptStart(argNumber, argPrinterId);
    }

    @Override
    public void beginFiscalReceipt(boolean argPrintHeader) throws JposException {
        super.beginFiscalReceipt(argPrintHeader);
        printRecMessage(receiptStart(String.valueOf(receipts_ + 1), id_));
    }

    @Override
    public void endFiscalReceipt(boolean argPrintHeader) throws JposException {
        printRecMessage(receiptEnd(String.valueOf(++receipts_), id_));
        super.endFiscalReceipt(argPrintHeader);
    }

    @Override
    public void printZReport() throws JposException {
        super.printZReport();
        printRecMessage("Z REPORT " + ++zReports_ + " " + id_);
    }

    @Override
    public void getData(int argItem, int[] argOptArgs, String[] argData) throws JposException {
        if (argItem == FiscalPrinterConst.FPTR_GD_FISCAL_REC) {
            argData[0] = String.valueOf(receipts_);
        } else if (argItem == FiscalPrinterConst.FPTR_GD_PRINTER_ID) {
            argData[0] = id_;
        } else if (argItem == FiscalPrinterConst.FPTR_GD_Z_REPORT) {
            argData[0] = String.valueOf(zReports_ + 1);
        } else {
            super.getData(argItem, argOptArgs, argData);
        }
    }

    @Override
    protected void doClaim(int argTimeout) throws Exception {
        super.doClaim(argTimeout);
        List<String> journal = Files.exists(JOURNAL)
            ? Files.readAllLines(JOURNAL, StandardCharsets.UTF_8) : List.of();
        receipts_ = count(journal, receiptEnd("", "").trim());
        zReports_ = count(journal, "Z REPORT");
    }

    /** The lines of this printer that start with the given text. */
    private int count(List<String> argJournal, String argStart) {
        return (int) argJournal.stream()
            .filter(line -> line.startsWith(argStart + " ") && line.endsWith(" " + id_)).count();
    }
}
