/*
 * Extends DoNothingPosPrinterService with fixed hardware and service names, and reports receipt
 * paper cutting as supported while ignoring cut requests, so a caller that checks
 * getCapRecPapercut before cutting gets a cut call with no effect.
 */
package dtv.hardware.service.posprinter;

import dtv.hardware.service.DtvJposEntry;

public class SaveOnlyPosPrinterService extends DoNothingPosPrinterService {

    public SaveOnlyPosPrinterService(DtvJposEntry argEntry) {
        super(argEntry);
    }

    @Override
    protected String getActualHardwareName() {
        return "Save Only POS Printer";
    }

    @Override
    protected String getActualHardwareDescription() {
        return "Save Only POS Printer";
    }

    @Override
    protected String getActualServiceDescription() {
        return "MICROS Retail Save Only POS Printer Service";
    }

    @Override
    public boolean getCapRecPapercut() {
        return true;
    }

    /**
     * Any percentage is accepted unchecked, including values outside 0 to 100.
     */
    @Override
    public void cutPaper(int argPercentage) {
        // no-op
    }
}
