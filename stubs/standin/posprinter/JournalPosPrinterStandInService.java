package standin.posprinter;

import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.service.posprinter.Log4jPosPrinterService;
import dtv.hardware.service.posprinter.Log4jRcptLogger;

import jpos.JposException;

/**
 * STAND-IN for a POS printer with a journal station (no software printer service of the project has
 * one): the Log4j receipt printer plus a 40-column journal whose text goes to the log4j category
 * named by the property journalLogger (default PRINTER_LOG).
 */
public class JournalPosPrinterStandInService extends Log4jPosPrinterService {

    private static final int JRN_LINE_CHARS = 40;
    private final Log4jRcptLogger journal_;

    public JournalPosPrinterStandInService(DtvJposEntry argEntry) {
        super(argEntry);
        journal_ = new Log4jRcptLogger(getProp("journalLogger", "PRINTER_LOG", false), JRN_LINE_CHARS);
    }

    @Override
    public boolean getCapJrnPresent() {
        return true;
    }

    @Override
    public int getJrnLineChars() throws JposException {
        verifyEnabled();
        return JRN_LINE_CHARS;
    }

    @Override
    public String getJrnLineCharsList() {
        return String.valueOf(JRN_LINE_CHARS);
    }

    @Override
    public void printNormal(int argStation, String argData) throws JposException {
        if (argStation != PTR_S_JOURNAL) {
            super.printNormal(argStation, argData);
        } else {
            verifyEnabled();
            journal_.printNormal(argStation, argData);
        }
    }
}
