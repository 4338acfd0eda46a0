package dtv.hardware.fiscal;

/**
 * Defines a simple hub used to interconnect fiscal printers and electronic journals.
 */
public interface IFiscalPrinterHub {

    /**
     * Get the electronic journal use according to the fiscal use.
     * @param argFiscalUse the fiscal use.
     * @return the use for an electronic journal to be connected to the fiscal printer with the given use.
     */
    String getElectronicJournalUse(String argFiscalUse);

    /**
     * Get the device (fiscal printer or electronic journal) according its use.
     * @param argUse the use
     * @return the device if found
     */
    IDtvFiscalDevice getFiscalDevice(String argUse);

    /**
     * Get the pos printer use according to the fiscal printer use.
     * @param argFiscalUse the fiscal printer use
     * @return the use to apply to the connected pos printer.
     */
    String getPosPrinterUse(String argFiscalUse);

    /**
     * @param argUse the use
     * @param argDtvFiscalDevice a related  electronic journal or fiscal printer 
     */
    void setDtvFiscalDevice(String argUse, IDtvFiscalDevice argDtvFiscalDevice);

}
