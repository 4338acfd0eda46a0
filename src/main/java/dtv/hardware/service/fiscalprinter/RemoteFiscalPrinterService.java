/*
 * Fiscal printer service that adds nothing to AbstractFiscalPrinterService beyond fixed identity
 * strings. One text serves as hardware name, hardware description and service description, and the
 * device type is reported as FiscalPrinter.
 */
package dtv.hardware.service.fiscalprinter;

import dtv.hardware.service.DtvJposEntry;

public class RemoteFiscalPrinterService extends AbstractFiscalPrinterService {

    /**
     * Constructor
     */
    public RemoteFiscalPrinterService(DtvJposEntry argJposEntry) {
        super(argJposEntry);
    }

    @Override
    protected String getActualHardwareDescription() {
        return "Oracle Retail Remote FiscalPrinter";
    }

    @Override
    protected String getActualHardwareName() {
        return "Oracle Retail Remote FiscalPrinter";
    }

    @Override
    protected String getActualServiceDescription() {
        return "Oracle Retail Remote FiscalPrinter";
    }

    @Override
    protected String getDeviceType() {
        return "FiscalPrinter";
    }

}
