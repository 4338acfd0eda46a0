/*
 * Simulates a fiscal printer on screen: each JavaPOS fiscal call becomes one or two text lines,
 * with fields joined by " - ", which are handed to a FiscalPrinterViewPanel shown inside the
 * shared JposServiceFrame. doOpen reads the decimal-place and debug settings once and turns them
 * into the divisors used by convert and convertQty. doClaim builds the panel, adds it to the frame
 * and opens its file output, and doRelease closes that output and removes the panel. Calls that
 * write text therefore need the device claimed first, because panel_ only exists after doClaim.
 */
package dtv.hardware.service.fiscalprinter;

import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.service.JposServiceFrame;

import java.math.BigDecimal;
import java.util.Arrays;

import jpos.JposException;
import jpos.services.EventCallbacks;

import org.apache.log4j.Logger;

public class SwingFiscalPrinterService extends AbstractFiscalPrinterService {

    private static final Logger logger_ = Logger.getLogger(SwingFiscalPrinterService.class);
    /**
     * Joins the fields within one output line, so a line reads like "2 - 5 - 10".
     */
    private static final String SEPARATOR = " - ";

    /**
     * The shared frame that hosts the panel; set in doClaim and cleared in doRelease.
     */
    private JposServiceFrame view_;
    /**
     * Built anew on each claim and receives every printed line; it stays null until the first
     * claim.
     */
    private FiscalPrinterViewPanel panel_;
    /**
     * Divisor for monetary amounts, equal to 10 raised to dtvAmountDecimalPlaces. It stays ONE
     * until doOpen sets it, so amounts print unscaled before open.
     */
    private BigDecimal priceMultiplicand_ = BigDecimal.ONE;
    /**
     * Divisor for quantities and for the numeric codes passed through convertQty, equal to 10
     * raised to dtvQuantityDecimalPlaces. It starts at ONE.
     */
    private BigDecimal qtyMultiplicand_ = BigDecimal.ONE;
    /**
     * Set from dtvDebugHeaderLineEnabled in doOpen; it gates every marker line written by
     * printDebugLine.
     */
    private boolean printDebugLine_ = false;

    /**
     * Constructs a JPOS printer printer.
     * 
     * @param argJposEntry <code>JposEntry</code> object containing the hardware configuration
     * @see jpos.JposEntry
     */
    public SwingFiscalPrinterService(DtvJposEntry argJposEntry) {
        super(argJposEntry);
    }

    /**
     * The begin and end calls keep no document or receipt state. Each one only writes its marker
     * through printDebugLine, so nothing checks that they come in pairs or in order.
     */
    @Override
    public void beginFiscalDocument(int documentAmountAdjustment) throws JposException {
        printDebugLine("-- BEGIN FISCAL DOCUMENT --");
    }

    @Override
    public void beginFiscalReceipt(boolean printHeader) throws JposException {
        printDebugLine("-- BEGIN FISCAL RECEIPT --");
    }

    @Override
    public void beginFixedOutput(int station, int documentType) throws JposException {
        printDebugLine("-- BEGIN FIXED OUTPUT --");
    }

    @Override
    public void beginInsertion(int timeout) throws JposException {
        printDebugLine("-- BEGIN INSERTION --");
    }

    @Override
    public void beginItemList(int vatID) throws JposException {
        printDebugLine("-- BEGIN ITEM LIST --");
    }

    @Override
    public void beginNonFiscal() throws JposException {
        printDebugLine("-- BEGIN NON FISCAL RECEIPT --");
    }

    @Override
    public void beginTraining() throws JposException {
        printDebugLine("-- BEGIN TRAINING RECEIPT --");
    }

    @Override
    public void clearOutput() throws JposException {
        // Delegates straight to the panel, so it needs a prior claim.
        panel_.clearOutput();
    }

    @Override
    public void endFiscalDocument() throws JposException {
        printDebugLine("-- END FISCAL DOCUMENT --");
    }

    @Override
    public void endFiscalReceipt(boolean printHeader) throws JposException {
        printDebugLine("-- END FISCAL RECEIPT --");
    }

    @Override
    public void endFixedOutput() throws JposException {
        printDebugLine("-- END FIXED OUTPUT --");
    }

    @Override
    public void endInsertion() throws JposException {
        printDebugLine("-- END INSERTION --");
    }

    @Override
    public void endItemList() throws JposException {
        printDebugLine("-- END ITEM LIST --");
    }

    @Override
    public void endNonFiscal() throws JposException {
        printDebugLine("-- END NON FISCAL RECEIPT --");
    }

    @Override
    public void endTraining() throws JposException {
        printDebugLine("-- END TRAINING RECEIPT --");

    }

    @Override
    public String getAdditionalHeader() throws JposException {
        // Returns a fixed text; no field stores a header here, so this value never changes.
        return "Additional Header";
    }

    @Override
    public String getAdditionalTrailer() throws JposException {
        return "Aditional Trailer";
    }

    @Override
    public boolean getCapAdditionalHeader() throws JposException {
        // The capability answers are constants, not read from the configuration.
        return true;
    }

    @Override
    public boolean getCapAdditionalLines() throws JposException {
        return true;
    }

    @Override
    public boolean getCapAdditionalTrailer() throws JposException {
        return true;
    }

    @Override
    public boolean getCapAmountAdjustment() throws JposException {
        return false;
    }

    @Override
    public void printDuplicateReceipt() throws JposException {
        printDebugLine("-- Duplicate Receipt Printed --");
    }

    @Override
    public void printFiscalDocumentLine(String documentLine) throws JposException {
        // Only the trimmed line reaches the panel; the marker, when enabled, comes first as its
        // own line.
        printDebugLine("-- FiscalDocumentLine Printed --");
        StringBuilder temp = new StringBuilder();
        temp.append(documentLine.trim());
        panel_.printText(temp.toString());
    }

    @Override
    public void printFixedOutput(int documentType, int lineChars, String data) throws JposException {
        printDebugLine("-- FixedOutput Printed --");
        StringBuilder temp = new StringBuilder();
        // The document type and line width are numeric codes, yet they pass through the quantity
        // divisor; with the default of 0 quantity decimals they print unchanged.
        temp.append(convertQty(documentType));
        temp.append(SEPARATOR);
        temp.append(convertQty(lineChars));
        temp.append(SEPARATOR);
        temp.append(data.trim());
        panel_.printText(temp.toString());
    }

    @Override
    public void printNormal(int station, String data) throws JposException {
        printDebugLine("-- Normal Line Printed --");
        StringBuilder temp = new StringBuilder();
        // The station code is scaled like a quantity, so it prints as given only while the
        // quantity divisor is 1.
        temp.append(convertQty(station));
        temp.append(SEPARATOR);
        temp.append(data.trim());
        panel_.printText(temp.toString());
    }

    @Override
    public void printPeriodicTotalsReport(String date1, String date2) throws JposException {
        printDebugLine("-- PeriodicTotals Printed --");
        StringBuilder temp = new StringBuilder();
        temp.append(date1.trim());
        temp.append(SEPARATOR);
        temp.append(date2.trim());
        panel_.printText(temp.toString());
    }

    @Override
    public void printPowerLossReport() throws JposException {
        printDebugLine("-- Powerloss Report Printed --");
    }

    @Override
    public void printRecCash(long amount) throws JposException {
        printDebugLine("-- RecCash Printed --");
        StringBuilder temp = new StringBuilder();
        // With 2 amount decimal places, an amount of 1999 is divided by 100 and shows as 19.99.
        temp.append(convert(amount));
        panel_.printText(temp.toString());
    }

    @Override
    public void printRecItem(String description, long price, int quantity, int vatInfo,
            long unitPrice, String unitName) throws JposException {
        printDebugLine("-- RecItem Printed --");

        // Writes two panel lines. The first holds quantity, unit price and price; for example,
        // quantity 2, unitPrice 500 and price 1000 with 2 amount and 0 quantity places give "2 - 5
        // - 10". The quotient keeps only the digits it needs, so 5 does not print as 5.00.
        StringBuilder temp = new StringBuilder();

        temp.append(convertQty(quantity).toString());
        temp.append(SEPARATOR);
        temp.append(convert(unitPrice));
        temp.append(SEPARATOR);
        temp.append(convert(price));
        panel_.printText(temp.toString());

        // The second line holds description, VAT code and unit name. The unit name is appended
        // untrimmed, and StringBuilder writes "null" if it is null.
        StringBuilder temp2 = new StringBuilder();
        temp2.append(description.trim());
        temp2.append(SEPARATOR);
        temp2.append(convertQty(vatInfo));
        temp2.append(SEPARATOR);

        temp2.append(unitName);
        panel_.printText(temp2.toString());
    }

    @Override
    public void printRecItemAdjustment(int adjustmentType, String description, long amount,
            int vatInfo) throws JposException {
        printDebugLine("-- RecItemAdjustment Printed --");
        StringBuilder temp = new StringBuilder();
        temp.append(convertQty(adjustmentType));
        temp.append(SEPARATOR);
        temp.append(description.trim());
        temp.append(SEPARATOR);
        temp.append(convert(amount));
        temp.append(SEPARATOR);
        temp.append(convertQty(vatInfo));
        panel_.printText(temp.toString());
    }

    @Override
    public void printRecItemAdjustmentVoid(int adjustmentType, String description, long amount,
            int vatInfo) throws JposException {
        printDebugLine("-- RecItemAdjustmentVoid Printed --");
        StringBuilder temp = new StringBuilder();
        temp.append(convertQty(adjustmentType));
        temp.append(SEPARATOR);
        temp.append(description.trim());
        temp.append(SEPARATOR);
        temp.append(convert(amount));
        temp.append(SEPARATOR);
        temp.append(convertQty(vatInfo));
        panel_.printText(temp.toString());
    }

    @Override
    public void printRecItemVoid(String description, long price, int quantity, int vatInfo,
            long unitPrice, String unitName) throws JposException {
        // Puts all six fields on one line, in an order different from printRecItem, and trims
        // unitName, so a null unit name fails here.
        printDebugLine("-- RecItemVoid Printed --");
        StringBuilder temp = new StringBuilder();
        temp.append(description.trim());
        temp.append(SEPARATOR);
        temp.append(convert(price));
        temp.append(SEPARATOR);
        temp.append(convertQty(quantity));
        temp.append(SEPARATOR);
        temp.append(convertQty(vatInfo));
        temp.append(SEPARATOR);
        temp.append(convert(unitPrice));
        temp.append(SEPARATOR);
        temp.append(unitName.trim());
        panel_.printText(temp.toString());
    }

    @Override
    public void printRecMessage(String message) throws JposException {
        printDebugLine("-- RecMessage Printed --");
        StringBuilder temp = new StringBuilder();
        temp.append(message.trim());
        panel_.printText(temp.toString());
    }

    @Override
    public void printRecNotPaid(String description, long amount) throws JposException {
        printDebugLine("-- RecNotPaid Printed --");
        StringBuilder temp = new StringBuilder();
        temp.append(description.trim());
        temp.append(SEPARATOR);
        temp.append(convert(amount));
        panel_.printText(temp.toString());
    }

    @Override
    public void printRecPackageAdjustment(int adjustmentType, String vatAdjustment,
            String description) throws JposException {
        printDebugLine("-- RecPackageAdjustment Printed --");
        StringBuilder temp = new StringBuilder();
        temp.append(convertQty(adjustmentType));
        temp.append(SEPARATOR);
        temp.append(vatAdjustment.trim());
        temp.append(SEPARATOR);
        temp.append(description.trim());
        panel_.printText(temp.toString());

    }

    @Override
    public void printRecPackageAdjustVoid(int adjustmentType, String vatAdjustment)
            throws JposException {
        printDebugLine("-- RecPackageAdjustVoid Printed --");
        StringBuilder temp = new StringBuilder();
        temp.append(convertQty(adjustmentType));
        temp.append(SEPARATOR);
        temp.append(vatAdjustment.trim());
        panel_.printText(temp.toString());
    }

    @Override
    public void printRecRefund(String description, long amount, int quantity) throws JposException {
        printDebugLine("-- RecRefund Printed --");
        // Refund lines put quantity before amount, while refund-void lines put amount before
        // quantity.
        StringBuilder temp = new StringBuilder();
        temp.append(description.trim());
        temp.append(SEPARATOR);
        temp.append(convertQty(quantity));
        temp.append(SEPARATOR);
        temp.append(convert(amount));
        panel_.printText(temp.toString());
    }

    @Override
    public void printRecRefundVoid(String description, long amount, int quantity)
            throws JposException {
        printDebugLine("-- RecRefundVoid Printed --");
        StringBuilder temp = new StringBuilder();
        temp.append(description.trim());
        temp.append(SEPARATOR);
        temp.append(convert(amount));
        temp.append(SEPARATOR);
        temp.append(convertQty(quantity));
        panel_.printText(temp.toString());
    }

    @Override
    public void printRecSubtotal(long amount) throws JposException {
        printDebugLine("-- RecSubtotal Printed --");
        StringBuilder temp = new StringBuilder();
        temp.append(convert(amount));
        panel_.printText(temp.toString());
    }

    @Override
    public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount)
            throws JposException {
        printDebugLine("-- RecSubtotalAdjustment Printed --");
        StringBuilder temp = new StringBuilder();
        temp.append(convertQty(adjustmentType));
        temp.append(SEPARATOR);
        temp.append(description.trim());
        temp.append(SEPARATOR);
        temp.append(convert(amount));
        panel_.printText(temp.toString());
    }

    @Override
    public void printRecSubtotalAdjustVoid(int adjustmentType, long amount) throws JposException {
        printDebugLine("-- RecSubtotalAdjustVoid Printed --");
        StringBuilder temp = new StringBuilder();
        temp.append(convertQty(adjustmentType));
        temp.append(SEPARATOR);
        temp.append(convert(amount));
        panel_.printText(temp.toString());
    }

    @Override
    public void printRecTaxID(String taxID) throws JposException {
        printDebugLine("-- Tax ID Printed --");
        StringBuilder temp = new StringBuilder();
        temp.append(taxID.trim());
        panel_.printText(temp.toString());
    }

    @Override
    public void printRecTotal(long total, long payment, String description) throws JposException {
        printDebugLine("-- RecTotal Printed --");
        // Description comes first, then payment, then total.
        StringBuilder temp = new StringBuilder();
        temp.append(description.trim());
        temp.append(SEPARATOR);
        temp.append(convert(payment));
        temp.append(SEPARATOR);
        temp.append(convert(total));
        panel_.printText(temp.toString());
    }

    @Override
    public void printRecVoid(String description) throws JposException {
        printDebugLine("-- RecVoid Printed --");
        StringBuilder temp = new StringBuilder();
        temp.append(description.trim());
        panel_.printText(temp.toString());
    }

    @Override
    public void printRecVoidItem(String description, long amount, int quantity, int adjustmentType,
            long adjustment, int vatInfo) throws JposException {
        printDebugLine("-- RecVoidItem Printed --");
        // All six values go on a single line; the adjustment is scaled as money and the two codes
        // as quantities.
        StringBuilder temp = new StringBuilder();
        temp.append(description.trim());
        temp.append(SEPARATOR);
        temp.append(convert(amount));
        temp.append(SEPARATOR);
        temp.append(convertQty(quantity));
        temp.append(SEPARATOR);
        temp.append(convertQty(adjustmentType));
        temp.append(SEPARATOR);
        temp.append(convert(adjustment));
        temp.append(SEPARATOR);
        temp.append(convertQty(vatInfo));
        panel_.printText(temp.toString());
    }

    @Override
    public void printReport(int reportType, String timeFrom, String timeTo) throws JposException {
        printDebugLine("-- Report Printed --");
        StringBuilder temp = new StringBuilder();
        // The two time strings are printed as given after trimming, with no parsing or checking.
        temp.append(convertQty(reportType));
        temp.append(SEPARATOR);
        temp.append(timeFrom.trim());
        temp.append(SEPARATOR);
        temp.append(timeTo.trim());
        panel_.printText(temp.toString());
    }

    @Override
    public void printXReport() throws JposException {
        printDebugLine("-- X Report Printed --");
    }

    @Override
    public void printZReport() throws JposException {
        printDebugLine("-- Z Report Printed --");
    }

    @Override
    public void resetPrinter() throws JposException {

    }

    @Override
    public void verifyItem(String itemName, int vatID) throws JposException {
        printDebugLine("-- Verify Item --");
        // The VAT code comes before the item name, which is the reverse of the other item lines.
        StringBuilder temp = new StringBuilder();
        temp.append(convertQty(vatID));
        temp.append(SEPARATOR);
        temp.append(itemName.trim());
        panel_.printText(temp.toString());
    }

    /**
     * Divide the price to convert it to a displayable format
     * 
     * @param value the amount to display
     * @return the divided amount
     */
    protected BigDecimal convert(long value) {
        // The divisor is always a power of ten, so BigDecimal.divide without a MathContext ends
        // exactly and never throws for a non-terminating quotient. For example, 12345 with a
        // divisor of 100 gives 123.45, and negative amounts keep their sign.
        return new BigDecimal(value).divide(priceMultiplicand_);
    }

    /**
     * Divide the quantity to convert it to a displayable format
     * 
     * @param value the qty to display
     * @return the divided quantity
     */
    protected BigDecimal convertQty(long value) {
        // Also used for codes such as station, VAT and adjustment type; with a divisor of 1 they
        // are returned unchanged.
        return new BigDecimal(value).divide(qtyMultiplicand_);
    }

    @Override
    protected void doClaim(int timeout) throws Exception {
        logger_.debug("entering doClaim");

        // Defaults are 40 characters per line and a 350 by 500 box when the properties are absent.
        int lineChars = getProp("dtvLineChars", 40, false);

        int width = getProp("dtvFiscalReceiptBoxWidth", 350, false);
        int height = getProp("dtvFiscalReceiptBoxHeight", 500, false);
        // A fresh panel is created on every claim, so text from an earlier claim is not carried
        // over into it.
        panel_ = new FiscalPrinterViewPanel(lineChars, width, height);
        // The frame is a shared instance, so several simulated devices can add their panels to the
        // same window.
        view_ = JposServiceFrame.getInstance();
        view_.addComponent(panel_);
        // Opened only after the panel is in the frame; doRelease closes it before removing the
        // panel.
        panel_.openFileOutput();
        logger_.debug("exiting doClaim");
    }

    @Override
    protected void doDirectIO(int command, int[] data, Object object) throws Exception {
        printDebugLine("-- Direct IO --");
        StringBuilder temp = new StringBuilder();
        // The command is scaled like a quantity. Arrays.toString and String.valueOf both write
        // "null" for null input, so a null data array or object does not throw here.
        temp.append(convertQty(command));
        temp.append(SEPARATOR);
        temp.append(Arrays.toString(data));
        temp.append(SEPARATOR);
        temp.append(String.valueOf(object));
        panel_.printText(temp.toString());
    }

    @Override
    protected void doOpen(String logicalDeviceName, EventCallbacks cb) throws Exception {
        logger_.debug("entering doOpen");
        // The base open reads dtvJposDateFormat for getDate. These properties are read here rather
        // than in doClaim, so the scaling is fixed from open onward and a later claim does not
        // reread it.
        super.doOpen(logicalDeviceName, cb);
        // Defaults are 2 amount decimal places and 0 quantity decimal places.
        Integer amountDecimalPlaces = getProp("dtvAmountDecimalPlaces", 2, false);
        Integer qtyDecimalPlaces = getProp("dtvQuantityDecimalPlaces", 0, false);
        // A negative setting makes BigDecimal.pow throw an ArithmeticException, which is logged
        // rather than rethrown. Because priceMultiplicand_ is assigned first, a failure on the
        // quantity setting leaves the amount divisor set, the quantity divisor unchanged and the
        // debug flag unread.
        try {
            priceMultiplicand_ = BigDecimal.TEN.pow(amountDecimalPlaces);
            qtyMultiplicand_ = BigDecimal.TEN.pow(qtyDecimalPlaces);

            printDebugLine_ = this.getProp("dtvDebugHeaderLineEnabled", false, false);
        }
        catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
        logger_.debug("exiting doOpen");
    }

    @Override
    protected void doRelease() throws Exception {
        logger_.debug("exiting doRelease");
        // The file output is closed while the panel is still reachable, then the panel is detached
        // from the shared frame.
        panel_.closeFileOutput();
        view_.removeComponent(panel_);

        // panel_ keeps its reference after release, and the next claim replaces it.
        view_ = null;
        logger_.debug("exiting doRelease");
    }

    @Override
    protected String getActualHardwareDescription() {
        // The hardware and service descriptions all return the same fixed text.
        return "Oracle Retail Swing FiscalPrinter";
    }

    @Override
    protected String getActualHardwareName() {
        return "Oracle Retail Swing FiscalPrinter";
    }

    @Override
    protected String getActualServiceDescription() {
        return "Oracle Retail Swing FiscalPrinter";
    }

    @Override
    protected String getDeviceType() {
        // The device category reported for this service.
        return "FiscalPrinter";
    }
    
    /**
     * Print the line to the debug screen if debug line is turned on
     * @param text the line to print
     */
    protected void printDebugLine(String text) {
        // When the flag is off, the panel is not touched at all, so begin and end calls succeed
        // even before a claim. When the flag is on, they need the panel from doClaim.
        if (printDebugLine_) {
            panel_.printText(text);
        }
    }

}
