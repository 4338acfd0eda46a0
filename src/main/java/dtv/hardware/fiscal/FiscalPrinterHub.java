/*
 * Keeps the registered fiscal devices by use string and derives the related uses. The plain FISCAL
 * use pairs with RECEIPT and ELECTRONIC_JOURNAL, and any other use X pairs with RECEIPT-X and
 * ELECTRONIC_JOURNAL-X.
 */
package dtv.hardware.fiscal;

import java.util.HashMap;

public class FiscalPrinterHub implements IFiscalPrinterHub {

    private static final String RECEIPT_USE = "RECEIPT";
    private static final String ELECTRONIC_JOURNAL_USE = "ELECTRONIC_JOURNAL";
    private static final String FISCAL_USE = "FISCAL";
    private HashMap<String, IDtvFiscalDevice> map_;
    
    // Electronic Journal need to be connected to the same printer that print the receipt
    @Override
    public String getElectronicJournalUse(String argFiscalUse) {
        String electronicJournalUse = argFiscalUse;
        // For example "FISCAL" gives "ELECTRONIC_JOURNAL", while "F2" gives
        // "ELECTRONIC_JOURNAL-F2".
        if (FISCAL_USE.equals(argFiscalUse)) {
            electronicJournalUse = ELECTRONIC_JOURNAL_USE;
        } else {
            electronicJournalUse = ELECTRONIC_JOURNAL_USE + "-" + argFiscalUse;
        }
        return electronicJournalUse;
    }

    @Override
    public IDtvFiscalDevice getFiscalDevice(String argUse) {
        String use = argUse;
        // "RECEIPT-F2" splits into "RECEIPT" and "F2" and looks up "F2". A use without a hyphen is
        // looked up unchanged, and a null use throws NullPointerException at split.
        if (!RECEIPT_USE.equals(use) && !ELECTRONIC_JOURNAL_USE.equals(use)) {
            String[] splitted = argUse.split("-");
            use = splitted[splitted.length - 1];
        } else {
            use = FISCAL_USE;
        }
        // Null when no device was registered under the derived key.
        return map_.get(use);
    }

    // By convention FISCAL is mapped to RECEIPT POS_PRINTER
    @Override
    public String getPosPrinterUse(String argFiscalUse) {
        String posPrinterUse = argFiscalUse;
        if (FISCAL_USE.equals(argFiscalUse)) {
            posPrinterUse = RECEIPT_USE;
        } else {
            posPrinterUse = RECEIPT_USE + "-" + argFiscalUse;
        }
        return posPrinterUse;
    }
    
    @Override
    public void setDtvFiscalDevice(String argUse, IDtvFiscalDevice argDtvFiscalDevice) {
        // A second call with the same use replaces the earlier device.
        map_.put(argUse, argDtvFiscalDevice);
    }

    public FiscalPrinterHub() {

        map_ = new HashMap<String, IDtvFiscalDevice>();
    }

}
