/*
 * Gives a JavaPOS 1.13 FiscalPrinter service a default for every interface method, so a
 * device-specific subclass overrides only what its hardware handles. Capability flags and size
 * values come from getProp, keyed by the JavaPOS property name. Status, error and line-buffer
 * getters return fixed zero, false or null values. The action methods, including getData,
 * getTotalizer and getVatEntry, throw the exception that makeNotSupportedException builds from the
 * method's name, and so does every setter except setFiscalReceiptType. Two pieces of state live
 * here: the receipt type, held in memory between setFiscalReceiptType and getFiscalReceiptType,
 * and the date pattern that doOpen loads before delegating to the base open and that getDate then
 * uses.
 */
package dtv.hardware.service.fiscalprinter;

import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;
import dtv.util.DateUtils;

import java.text.SimpleDateFormat;

import jpos.JposException;
import jpos.services.EventCallbacks;
import jpos.services.FiscalPrinterService113;

/**
 * Base implementation of the FiscalPrinter service. Capabilities and sizes are
 * read from the device properties; unsupported operations throw.
 * 
 */
public abstract class AbstractFiscalPrinterService extends AbstractDeviceService implements FiscalPrinterService113 {
    /**
     * SimpleDateFormat pattern of a zero-padded day, month, four-digit year, 24-hour hour and
     * minute, giving 12 digits with no separators. It is both the starting value of
     * datetimeformat_ and the value passed to getProp in doOpen alongside the property key.
     */
    private static final String JPOS_DATE_FORMAT = "ddMMyyyyHHmm";
    /**
     * Receipt type kept only in this object: it is not read from properties and not sent to the
     * device. It starts at 4 and changes only through setFiscalReceiptType, which stores whatever
     * int it is given with no range check.
     */
    private int fiscalReceiptType_ = 4;
    /**
     * Protected, so subclasses can read or replace the pattern. It holds JPOS_DATE_FORMAT until
     * doOpen overwrites it, so getDate called before open formats with the constant.
     */
    protected String datetimeformat_ = JPOS_DATE_FORMAT;

    /**
     * Only hands the entry to the base class. No property is read here, which is why the date
     * pattern is loaded later in doOpen rather than in this constructor.
     */
    public AbstractFiscalPrinterService(DtvJposEntry argJposEntry) {
        super(argJposEntry);
    }


    /**
     * Unsupported operations all follow this shape: the exception is built by
     * makeNotSupportedException from the literal method name and thrown. A subclass that supports
     * the operation must override it without calling super, since super always throws.
     */
    @Override
    public void beginFiscalDocument(int documentAmount) throws JposException {
        throw makeNotSupportedException("beginFiscalDocument");
    }

    /**
     * Both beginFiscalReceipt and endFiscalReceipt throw here, as do all the printRec methods. A
     * subclass that prints receipts has to override the whole sequence, not just the begin call.
     */
    @Override
    public void beginFiscalReceipt(boolean printHeader) throws JposException {
        throw makeNotSupportedException("beginFiscalReceipt");
    }

    @Override
    public void beginFixedOutput(int station, int documentType) throws JposException {
        throw makeNotSupportedException("beginFixedOutput");
    }

    @Override
    public void beginInsertion(int timeout) throws JposException {
        throw makeNotSupportedException("beginInsertion");
    }

    @Override
    public void beginItemList(int vatID) throws JposException {
        throw makeNotSupportedException("beginItemList");
    }

    @Override
    public void beginNonFiscal() throws JposException {
        throw makeNotSupportedException("beginNonFiscal");
    }

    @Override
    public void beginRemoval(int timeout) throws JposException {
        throw makeNotSupportedException("beginRemoval");
    }

    @Override
    public void beginTraining() throws JposException {
        throw makeNotSupportedException("beginTraining");
    }

    /**
     * Throws even though the error getters further down report zero and null. No error state is
     * ever recorded in this class, so there is nothing here to clear.
     */
    @Override
    public void clearError() throws JposException {
        throw makeNotSupportedException("clearError");
    }

    @Override
    public void clearOutput() throws JposException {
        throw makeNotSupportedException("clearOutput");
    }

    @Override
    public void compareFirmwareVersion(String firmwareFileName, int[] pResult) throws JposException {
        throw makeNotSupportedException("compareFirmwareVersion");
    }

    @Override
    public void endFiscalDocument() throws JposException {
        throw makeNotSupportedException("endFiscalDocument");
    }

    @Override
    public void endFiscalReceipt(boolean printHeader) throws JposException {
        throw makeNotSupportedException("endFiscalReceipt");
    }

    @Override
    public void endFixedOutput() throws JposException {
        throw makeNotSupportedException("endFixedOutput");
    }

    @Override
    public void endInsertion() throws JposException {
        throw makeNotSupportedException("endInsertion");
    }

    @Override
    public void endItemList() throws JposException {
        throw makeNotSupportedException("endItemList");
    }

    @Override
    public void endNonFiscal() throws JposException {
        throw makeNotSupportedException("endNonFiscal");
    }

    @Override
    public void endRemoval() throws JposException {
        throw makeNotSupportedException("endRemoval");
    }

    @Override
    public void endTraining() throws JposException {
        throw makeNotSupportedException("endTraining");
    }

    /**
     * Property getters like this one pass getProp the key spelled as the JavaPOS property name,
     * with a literal (here 3) beside it. What getProp returns when the key is not configured is
     * decided in the base class, not here.
     */
    @Override
    public int getActualCurrency() throws JposException {
        return getProp("ActualCurrency", 3, false);
    }

    /**
     * Passes null beside the key, so a caller must be ready for a null header. setAdditionalHeader
     * throws, so the value can only come from configuration.
     */
    @Override
    public String getAdditionalHeader() throws JposException {
        return getProp("AdditionalHeader", null, false);
    }

    @Override
    public String getAdditionalTrailer() throws JposException {
        return getProp("AdditionalTrailer", null, false);
    }

    /**
     * Reads its own key, separate from AmountDecimalPlaces below, with its own literal (0 here, 2
     * there). The two values are never reconciled, so they can differ.
     */
    @Override
    public int getAmountDecimalPlace() throws JposException {
        return getProp("AmountDecimalPlace", 0, false);
    }

    @Override
    public int getAmountDecimalPlaces() throws JposException {
        return getProp("AmountDecimalPlaces", 2, false);
    }

    /**
     * setAsyncMode throws, so this flag reflects configuration only and a caller cannot change it
     * at run time.
     */
    @Override
    public boolean getAsyncMode() throws JposException {
        return getProp("AsyncMode", false, false);
    }

    /**
     * Each Cap getter reads a key with the same name as the getter and passes false beside it.
     * Capabilities are taken from configuration and never probed from the hardware, so a subclass
     * that adds support for a feature should also configure or override the matching flag.
     */
    @Override
    public boolean getCapAdditionalHeader() throws JposException {
        return getProp("CapAdditionalHeader", false, false);
    }

    @Override
    public boolean getCapAdditionalLines() throws JposException {
        return getProp("CapAdditionalLines", false, false);
    }

    @Override
    public boolean getCapAdditionalTrailer() throws JposException {
        return getProp("CapAdditionalTrailer", false, false);
    }

    @Override
    public boolean getCapAmountAdjustment() throws JposException {
        return getProp("CapAmountAdjustment", false, false);
    }

    @Override
    public boolean getCapAmountNotPaid() throws JposException {
        return getProp("CapAmountNotPaid", false, false);
    }

    @Override
    public boolean getCapChangeDue() throws JposException {
        return getProp("CapChangeDue", false, false);
    }

    @Override
    public boolean getCapCheckTotal() throws JposException {
        return getProp("CapCheckTotal", false, false);
    }

    @Override
    public boolean getCapCompareFirmwareVersion() throws JposException {
        return getProp("CapCompareFirmwareVersion", false, false);
    }

    @Override
    public boolean getCapCoverSensor() throws JposException {
        return getProp("CapCoverSensor", false, false);
    }

    @Override
    public boolean getCapDoubleWidth() throws JposException {
        return getProp("CapDoubleWidth", false, false);
    }

    @Override
    public boolean getCapDuplicateReceipt() throws JposException {
        return getProp("CapDuplicateReceipt", false, false);
    }

    @Override
    public boolean getCapEmptyReceiptIsVoidable() throws JposException {
        return getProp("CapEmptyReceiptIsVoidable", false, false);
    }

    @Override
    public boolean getCapFiscalReceiptStation() throws JposException {
        return getProp("CapFiscalReceiptStation", false, false);
    }

    /**
     * The only capability getter that passes true beside its key. That matches
     * setFiscalReceiptType being the one setter that succeeds in this class.
     */
    @Override
    public boolean getCapFiscalReceiptType() throws JposException {
        return getProp("CapFiscalReceiptType", true, false);
    }

    @Override
    public boolean getCapFixedOutput() throws JposException {
        return getProp("CapFixedOutput", false, false);
    }

    @Override
    public boolean getCapHasVatTable() throws JposException {
        return getProp("CapHasVatTable", false, false);
    }

    @Override
    public boolean getCapIndependentHeader() throws JposException {
        return getProp("CapIndependentHeader", false, false);
    }

    @Override
    public boolean getCapItemList() throws JposException {
        return getProp("CapItemList", false, false);
    }

    /**
     * Journal sensor capabilities come from configuration, but getJrnEmpty and getJrnNearEnd below
     * always return false. Enabling these flags alone does not make the status getters report
     * paper state.
     */
    @Override
    public boolean getCapJrnEmptySensor() throws JposException {
        return getProp("CapJrnEmptySensor", false, false);
    }

    @Override
    public boolean getCapJrnNearEndSensor() throws JposException {
        return getProp("CapJrnNearEndSensor", false, false);
    }

    @Override
    public boolean getCapJrnPresent() throws JposException {
        return getProp("CapJrnPresent", false, false);
    }

    @Override
    public boolean getCapMultiContractor() throws JposException {
        return getProp("CapMultiContractor", false, false);
    }

    @Override
    public boolean getCapNonFiscalMode() throws JposException {
        return getProp("CapNonFiscalMode", false, false);
    }

    @Override
    public boolean getCapOnlyVoidLastItem() throws JposException {
        return getProp("CapOnlyVoidLastItem", false, false);
    }

    @Override
    public boolean getCapOrderAdjustmentFirst() throws JposException {
        return getProp("CapOrderAdjustmentFirst", false, false);
    }

    @Override
    public boolean getCapPackageAdjustment() throws JposException {
        return getProp("CapPackageAdjustment", false, false);
    }

    @Override
    public boolean getCapPercentAdjustment() throws JposException {
        return getProp("CapPercentAdjustment", false, false);
    }

    @Override
    public boolean getCapPositiveAdjustment() throws JposException {
        return getProp("CapPositiveAdjustment", false, false);
    }

    @Override
    public boolean getCapPositiveSubtotalAdjustment() throws JposException {
        return getProp("CapPositiveSubtotalAdjustment", false, false);
    }

    @Override
    public boolean getCapPostPreLine() throws JposException {
        return getProp("CapPostPreLine", false, false);
    }

    /**
     * printPowerLossReport throws here regardless of this flag, so a true value only holds if a
     * subclass overrides that method.
     */
    @Override
    public boolean getCapPowerLossReport() throws JposException {
        return getProp("CapPowerLossReport", false, false);
    }

    @Override
    public boolean getCapPredefinedPaymentLines() throws JposException {
        return getProp("CapPredefinedPaymentLines", false, false);
    }

    @Override
    public boolean getCapReceiptNotPaid() throws JposException {
        return getProp("CapReceiptNotPaid", false, false);
    }

    @Override
    public boolean getCapRecEmptySensor() throws JposException {
        return getProp("CapRecEmptySensor", false, false);
    }

    @Override
    public boolean getCapRecNearEndSensor() throws JposException {
        return getProp("CapRecNearEndSensor", false, false);
    }

    @Override
    public boolean getCapRecPresent() throws JposException {
        return getProp("CapRecPresent", false, false);
    }

    /**
     * getRemainingFiscalMemory below always returns 0, whatever this capability reads.
     */
    @Override
    public boolean getCapRemainingFiscalMemory() throws JposException {
        return getProp("CapRemainingFiscalMemory", false, false);
    }

    @Override
    public boolean getCapReservedWord() throws JposException {
        return getProp("CapReservedWord", false, false);
    }

    @Override
    public boolean getCapSetCurrency() throws JposException {
        return getProp("CapSetCurrency", false, false);
    }

    @Override
    public boolean getCapSetHeader() throws JposException {
        return getProp("CapSetHeader", false, false);
    }

    @Override
    public boolean getCapSetPOSID() throws JposException {
        return getProp("CapSetPOSID", false, false);
    }

    @Override
    public boolean getCapSetStoreFiscalID() throws JposException {
        return getProp("SetStoreFiscalID", false, false);
    }

    @Override
    public boolean getCapSetTrailer() throws JposException {
        return getProp("CapSetTrailer", false, false);
    }

    @Override
    public boolean getCapSetVatTable() throws JposException {
        return getProp("CapSetVatTable", false, false);
    }

    @Override
    public boolean getCapSlpEmptySensor() throws JposException {
        return getProp("CapSlpEmptySensor", false, false);
    }

    @Override
    public boolean getCapSlpFiscalDocument() throws JposException {
        return getProp("CapSlpFiscalDocument", false, false);
    }

    @Override
    public boolean getCapSlpFullSlip() throws JposException {
        return getProp("CapSlpFullSlip", false, false);
    }

    @Override
    public boolean getCapSlpNearEndSensor() throws JposException {
        return getProp("CapSlpNearEndSensor", false, false);
    }

    @Override
    public boolean getCapSlpPresent() throws JposException {
        return getProp("CapSlpPresent", false, false);
    }

    @Override
    public boolean getCapSlpValidation() throws JposException {
        return getProp("CapSlpValidation", false, false);
    }

    @Override
    public boolean getCapStatisticsReporting() throws JposException {
        return getProp("CapStatisticsReporting", false, false);
    }

    @Override
    public boolean getCapSubAmountAdjustment() throws JposException {
        return getProp("CapSubAmountAdjustment", false, false);
    }

    @Override
    public boolean getCapSubPercentAdjustment() throws JposException {
        return getProp("CapSubPercentAdjustment", false, false);
    }

    @Override
    public boolean getCapSubtotal() throws JposException {
        return getProp("CapSubtotal", false, false);
    }

    @Override
    public boolean getCapTotalizerType() throws JposException {
        return getProp("CapTotalizerType", false, false);
    }

    @Override
    public boolean getCapTrainingMode() throws JposException {
        return getProp("CapTrainingMode", false, false);
    }

    @Override
    public boolean getCapUpdateFirmware() throws JposException {
        return getProp("CapUpdateFirmware", false, false);
    }

    @Override
    public boolean getCapUpdateStatistics() throws JposException {
        return getProp("CapUpdateStatistics", false, false);
    }

    @Override
    public boolean getCapValidateJournal() throws JposException {
        return getProp("CapValidateJournal", false, false);
    }

    /**
     * Like CapXReport, every report capability is configuration-driven, while printXReport,
     * printZReport and printReport all throw in this class.
     */
    @Override
    public boolean getCapXReport() throws JposException {
        return getProp("CapXReport", false, false);
    }

    /**
     * From here on, most status and buffer getters return a constant and never touch the device or
     * properties. ChangeDue stays null because setChangeDue throws, so nothing can ever store a
     * value.
     */
    @Override
    public String getChangeDue() throws JposException {
        return null;
    }

    /**
     * Always false. setCheckTotal throws, so there is no way to turn it on through this class.
     */
    @Override
    public boolean getCheckTotal() throws JposException {
        return false;
    }

    @Override
    public int getContractorId() throws JposException {
        return 0;
    }

    /**
     * The value beside the key is 1073741824, which is 2 to the 30th power, or 0x40000000: a
     * single set bit.
     */
    @Override
    public int getCountryCode() throws JposException {
        return getProp("CountryCode", 1073741824, false);
    }

    @Override
    public boolean getCoverOpen() throws JposException {
        return false;
    }

    /**
     * Despite its getter-style name this is an operation with an output array. It throws before
     * touching pData, so the caller's array is left unchanged.
     */
    @Override
    public void getData(int dataItem, int[] pOptArgs, String[] pData) throws JposException {
        throw makeNotSupportedException("getData");
    }

    /**
     * The only query here that returns live data rather than a property or constant. The caller
     * must pass an array of at least one element: a null array raises NullPointerException, and an
     * empty one raises ArrayIndexOutOfBoundsException.
     */
    @Override
    public void getDate(String[] pDate) throws JposException {
        // A new formatter is built on every call, so concurrent calls never share one, which
        // matters because SimpleDateFormat is not thread-safe. With the default pattern the result
        // is always 12 digits. A bad pattern loaded in doOpen only fails here, as an
        // IllegalArgumentException from the SimpleDateFormat constructor rather than a
        // JposException.
        pDate[0] = new SimpleDateFormat(datetimeformat_).format(DateUtils.getNewDate());
    }

    /**
     * Read from configuration only. setDateType throws, so the value cannot be switched per call,
     * and getDate ignores it and always uses datetimeformat_.
     */
    @Override
    public int getDateType() throws JposException {
        return getProp("DateType", 4, false);
    }

    @Override
    public boolean getDayOpened() throws JposException {
        return false;
    }

    /**
     * DescriptionLength and MessageLength (below) are sizes taken from configuration with 32 and
     * 42 beside their keys. Nothing in this class checks any text against them.
     */
    @Override
    public int getDescriptionLength() throws JposException {
        return getProp("DescriptionLength", 32, false);
    }

    /**
     * JavaPOS encodes a version as major times 1,000,000 plus minor times 1,000 plus build, so
     * 1013000 is 1.13.0, matching FiscalPrinterService113. Unlike most getters here it declares no
     * JposException.
     */
    @Override
    public int getDeviceServiceVersion() {
        return 1013000;
    }

    /**
     * The value can only come from configuration: setDuplicateReceipt and printDuplicateReceipt
     * both throw.
     */
    @Override
    public boolean getDuplicateReceipt() throws JposException {
        return getProp("DuplicateReceipt", false, false);
    }

    /**
     * The whole error group (level, output ID, state, station, string) is constant: zero for the
     * numbers and null for the string.
     */
    @Override
    public int getErrorLevel() throws JposException {
        return 0;
    }

    @Override
    public int getErrorOutID() throws JposException {
        return 0;
    }

    @Override
    public int getErrorState() throws JposException {
        return 0;
    }

    @Override
    public int getErrorStation() throws JposException {
        return 0;
    }

    @Override
    public String getErrorString() throws JposException {
        return null;
    }

    /**
     * Always 0, since setFiscalReceiptStation throws. Compare getFiscalReceiptType below, which
     * does track its setter.
     */
    @Override
    public int getFiscalReceiptStation() throws JposException {
        return 0;
    }

    /**
     * Returns what setFiscalReceiptType last stored, or 4 before any call. For example, after
     * setFiscalReceiptType(2) this returns 2, and any int is echoed back unchanged.
     */
    @Override
    public int getFiscalReceiptType() throws JposException {
        return fiscalReceiptType_;
    }

    @Override
    public boolean getFlagWhenIdle() throws JposException {
        return false;
    }

    @Override
    public boolean getJrnEmpty() throws JposException {
        return false;
    }

    @Override
    public boolean getJrnNearEnd() throws JposException {
        return false;
    }

    @Override
    public int getMessageLength() throws JposException {
        return getProp("MessageLength", 42, false);
    }

    @Override
    public int getMessageType() throws JposException {
        return 0;
    }

    /**
     * NumHeaderLines (6 beside its key) and NumTrailerLines (20) only advertise counts from
     * configuration. setHeaderLine and setTrailerLine both throw, so no lines are held here.
     */
    @Override
    public int getNumHeaderLines() throws JposException {
        return getProp("NumHeaderLines", 6, false);
    }

    @Override
    public int getNumTrailerLines() throws JposException {
        return getProp("NumTrailerLines", 20, false);
    }

    /**
     * Advertises a configured count, while getVatEntry, setVatValue and setVatTable all throw. A
     * caller cannot read or write any of the entries counted here.
     */
    @Override
    public int getNumVatRates() throws JposException {
        return getProp("NumVatRates", 20, false);
    }

    @Override
    public int getOutputID() throws JposException {
        return 0;
    }

    /**
     * PostLine and PreLine stay null because their setters throw, so nothing is ever buffered for
     * the next print call.
     */
    @Override
    public String getPostLine() throws JposException {
        return null;
    }

    @Override
    public String getPredefinedPaymentLines() throws JposException {
        return null;
    }

    @Override
    public String getPreLine() throws JposException {
        return null;
    }

    /**
     * Always 0. No state machine is kept here, so begin and end calls never change what this
     * reports.
     */
    @Override
    public int getPrinterState() throws JposException {
        return 0;
    }

    /**
     * QuantityDecimalPlaces (3 beside its key) and QuantityLength (6) are read independently of
     * each other. No code here combines or checks them.
     */
    @Override
    public int getQuantityDecimalPlaces() throws JposException {
        return getProp("QuantityDecimalPlaces", 3, false);
    }

    @Override
    public int getQuantityLength() throws JposException {
        return getProp("QuantityLength", 6, false);
    }

    /**
     * Paper-status getters for receipt, slip and journal always return false, whatever the
     * matching Cap sensor flags say.
     */
    @Override
    public boolean getRecEmpty() throws JposException {
        return false;
    }

    @Override
    public boolean getRecNearEnd() throws JposException {
        return false;
    }

    /**
     * Always 0, whatever CapRemainingFiscalMemory reads from configuration.
     */
    @Override
    public int getRemainingFiscalMemory() throws JposException {
        return 0;
    }

    @Override
    public String getReservedWord() throws JposException {
        return null;
    }

    @Override
    public int getSlipSelection() throws JposException {
        return 0;
    }

    @Override
    public boolean getSlpEmpty() throws JposException {
        return false;
    }

    @Override
    public boolean getSlpNearEnd() throws JposException {
        return false;
    }

    /**
     * Throws before writing pData, so the caller's output array keeps whatever it held before the
     * call.
     */
    @Override
    public void getTotalizer(int vatId, int optArgs, String[] pData) throws JposException {
        throw makeNotSupportedException("getTotalizer");
    }

    @Override
    public int getTotalizerType() throws JposException {
        return 0;
    }

    @Override
    public boolean getTrainingModeActive() throws JposException {
        return false;
    }

    /**
     * Like getTotalizer, it throws before touching the pVatRate output array.
     */
    @Override
    public void getVatEntry(int vatID, int optArgs, int[] pVatRate) throws JposException {
        throw makeNotSupportedException("getVatEntry");
    }

    @Override
    public void printDuplicateReceipt() throws JposException {
        throw makeNotSupportedException("printDuplicateReceipt");
    }

    @Override
    public void printFiscalDocumentLine(String documentLine) throws JposException {
        throw makeNotSupportedException("printFiscalDocumentLine");
    }

    @Override
    public void printFixedOutput(int documentType, int lineNumber, String data) throws JposException {
        throw makeNotSupportedException("printFixedOutput");
    }

    /**
     * Even plain non-fiscal printing is unsupported, so a subclass must supply output for every
     * station it uses.
     */
    @Override
    public void printNormal(int station, String data) throws JposException {
        throw makeNotSupportedException("printNormal");
    }

    @Override
    public void printPeriodicTotalsReport(String date1, String date2) throws JposException {
        throw makeNotSupportedException("printPeriodicTotalsReport");
    }

    @Override
    public void printPowerLossReport() throws JposException {
        throw makeNotSupportedException("printPowerLossReport");
    }

    /**
     * printRecCash and the other printRec methods below all throw in this class.
     */
    @Override
    public void printRecCash(long amount) throws JposException {
        throw makeNotSupportedException("printRecCash");
    }

    @Override
    public void printRecItem(String description, long price, int quantity, int vatInfo, long unitPrice, String unitName) throws JposException {
        throw makeNotSupportedException("printRecItem");
    }

    @Override
    public void printRecItemAdjustment(int adjustmentType, String description, long amount, int vatInfo) throws JposException {
        throw makeNotSupportedException("printRecItemAdjustment");
    }

    @Override
    public void printRecItemAdjustmentVoid(int adjustmentType, String description, long amount, int vatInfo) throws JposException {
        throw makeNotSupportedException("printRecItemAdjustmentVoid");
    }

    @Override
    public void printRecItemFuel(String description, long price, int quantity, int vatInfo, long unitPrice, String unitName, long specialTax, String specialTaxName)
    throws JposException {
        throw makeNotSupportedException("printRecItemFuel");
    }

    @Override
    public void printRecItemFuelVoid(String description, long price, int vatInfo, long specialTax) throws JposException {
        throw makeNotSupportedException("printRecItemFuelVoid");
    }

    @Override
    public void printRecItemRefund(String description, long amount, int quantity, int vatInfo, long sttb, String sttbname) throws JposException {
        throw makeNotSupportedException("printRecItemRefund");
    }

    @Override
    public void printRecItemRefundVoid(String description, long amount, int quantity, int vatInfo, long sttb, String sttbname) throws JposException {
        throw makeNotSupportedException("printRecItemRefundVoid");
    }

    @Override
    public void printRecItemVoid(String description, long priceAmount, int quantity, int vatInfo, long specialTax, String specialTaxName) throws JposException {
        throw makeNotSupportedException("printRecItemVoid");
    }

    @Override
    public void printRecMessage(String message) throws JposException {
        throw makeNotSupportedException("printRecMessage");
    }

    @Override
    public void printRecNotPaid(String description, long amount) throws JposException {
        throw makeNotSupportedException("printRecNotPaid");
    }

    @Override
    public void printRecPackageAdjustment(int adjustmentType, String vatAdjustment, String vatInfo) throws JposException {
        throw makeNotSupportedException("printRecPackageAdjustment");
    }

    @Override
    public void printRecPackageAdjustVoid(int adjustmentType, String vatInfo) throws JposException {
        throw makeNotSupportedException("printRecPackageAdjustVoid");
    }

    @Override
    public void printRecRefund(String description, long amount, int vatInfo) throws JposException {
        throw makeNotSupportedException("printRecRefund");
    }

    @Override
    public void printRecRefundVoid(String description, long amount, int vatInfo) throws JposException {
        throw makeNotSupportedException("printRecRefundVoid");
    }

    @Override
    public void printRecSubtotal(long amount) throws JposException {
        throw makeNotSupportedException("printRecSubtotal");
    }

    @Override
    public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount) throws JposException {
        throw makeNotSupportedException("printRecSubtotalAdjustment");
    }

    @Override
    public void printRecSubtotalAdjustVoid(int adjustmentType, long amount) throws JposException {
        throw makeNotSupportedException("printRecSubtotalAdjustVoid");
    }

    @Override
    public void printRecTaxID(String taxID) throws JposException {
        throw makeNotSupportedException("printRecTaxID");
    }

    /**
     * printRecTotal throws here, so a subclass that prints receipts cannot finish one without
     * overriding this.
     */
    @Override
    public void printRecTotal(long total, long payment, String description) throws JposException {
        throw makeNotSupportedException("printRecTotal");
    }

    @Override
    public void printRecVoid(String description) throws JposException {
        throw makeNotSupportedException("printRecVoid");
    }

    @Override
    public void printRecVoidItem(String description, long amount, int quantity, int adjustmentType, long adjustment, int vatInfo) throws JposException {
        throw makeNotSupportedException("printRecVoidItem");
    }

    @Override
    public void printReport(int reportType, String startNum, String endNum) throws JposException {
        throw makeNotSupportedException("printReport");
    }

    @Override
    public void printXReport() throws JposException {
        throw makeNotSupportedException("printXReport");
    }

    /**
     * printZReport throws regardless of what CapXReport or other report flags read from
     * configuration.
     */
    @Override
    public void printZReport() throws JposException {
        throw makeNotSupportedException("printZReport");
    }

    /**
     * resetPrinter throws, and this class keeps no state to reset apart from fiscalReceiptType_,
     * which stays as set.
     */
    @Override
    public void resetPrinter() throws JposException {
        throw makeNotSupportedException("resetPrinter");
    }

    /**
     * The statistics methods (reset, retrieve, update) all throw, whatever CapStatisticsReporting
     * and CapUpdateStatistics report.
     */
    @Override
    public void resetStatistics(String statisticsBuffer) throws JposException {
        throw makeNotSupportedException("resetStatistics"); 
    }

    @Override
    public void retrieveStatistics(String[] pStatisticsBuffer) throws JposException {
        throw makeNotSupportedException("retrieveStatistics"); 
    }

    @Override
    public void setAdditionalHeader(String additionalHeader) throws JposException {
        throw makeNotSupportedException("setAdditionalHeader"); 
    }

    @Override
    public void setAdditionalTrailer(String additionalTrailer) throws JposException {
        throw makeNotSupportedException("setAdditionalTrailer"); 
    }

    /**
     * getAsyncMode above reads configuration, so throwing here keeps that configured value fixed.
     */
    @Override
    public void setAsyncMode(boolean asyncMode) throws JposException {
        throw makeNotSupportedException("setAsyncMode"); 
    }

    @Override
    public void setChangeDue(String changeDue) throws JposException {
        throw makeNotSupportedException("setChangeDue"); 
    }

    @Override
    public void setCheckTotal(boolean checkTotal) throws JposException {
        throw makeNotSupportedException("setCheckTotal"); 
    }

    @Override
    public void setContractorId(int contractorId) throws JposException {
        throw makeNotSupportedException("setContractorId"); 
    }

    @Override
    public void setCurrency(int newCurrency) throws JposException {
        throw makeNotSupportedException("setCurrency"); 
    }

    /**
     * getDate works while setDate throws, so the service can report the date but not set it.
     */
    @Override
    public void setDate(String date) throws JposException {
        throw makeNotSupportedException("setDate"); 
    }

    @Override
    public void setDateType(int dateType) throws JposException {
        throw makeNotSupportedException("setDateType"); 
    }

    @Override
    public void setDuplicateReceipt(boolean duplicateReceipt) throws JposException {
        throw makeNotSupportedException("setDuplicateReceipt"); 
    }

    @Override
    public void setFiscalReceiptStation(int fiscalReceiptStation) throws JposException {
        throw makeNotSupportedException("setFiscalReceiptStation"); 
    }

    /**
     * The one setter that succeeds in this class. It only stores the value: no validation, no
     * device I/O and no check of CapFiscalReceiptType, so any int is accepted and later returned
     * by getFiscalReceiptType.
     */
    @Override
    public void setFiscalReceiptType(int fiscalReceiptType) throws JposException {
        fiscalReceiptType_ = fiscalReceiptType;

    }

    @Override
    public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
        throw makeNotSupportedException("setFlagWhenIdle");
    }

    /**
     * getNumHeaderLines advertises a count, but header text cannot be set through this class.
     */
    @Override
    public void setHeaderLine(int lineNumber, String text, boolean doubleWidth) throws JposException {
        throw makeNotSupportedException("setHeaderLine");        
    }

    @Override
    public void setMessageType(int messageType) throws JposException {
        throw makeNotSupportedException("setMessageType");
    }

    @Override
    public void setPOSID(String posID, String cashierID) throws JposException {
        throw makeNotSupportedException("setPOSID");
    }

    @Override
    public void setPostLine(String postLine) throws JposException {
        throw makeNotSupportedException("setPostLine");
    }

    @Override
    public void setPreLine(String preLine) throws JposException {
        throw makeNotSupportedException("setPreLine");
    }

    @Override
    public void setSlipSelection(int slipSelection) throws JposException {
        throw makeNotSupportedException("setSlipSelection");
    }

    /**
     * Throws whatever the SetStoreFiscalID key read by getCapSetStoreFiscalID reports.
     */
    @Override
    public void setStoreFiscalID(String fiscalID) throws JposException {
        throw makeNotSupportedException("setStoreFiscalID");
    }

    @Override
    public void setTotalizerType(int totalizerType) throws JposException {
        throw makeNotSupportedException("setTotalizerType");
    }

    @Override
    public void setTrailerLine(int lineNumber, String text, boolean doubleWidth) throws JposException {
        throw makeNotSupportedException("setTrailerLine");
    }

    @Override
    public void setVatTable() throws JposException {
        throw makeNotSupportedException("setVatTable");
    }

    @Override
    public void setVatValue(int vatId, String vatValue) throws JposException {
        throw makeNotSupportedException("setVatValue");
    }

    /**
     * updateFirmware and compareFirmwareVersion both throw, whatever their Cap flags read.
     */
    @Override
    public void updateFirmware(String firmwareFileName) throws JposException {
        throw makeNotSupportedException("updateFirmware");
    }

    @Override
    public void updateStatistics(String statisticsBuffer) throws JposException {
        throw makeNotSupportedException("updateStatistics");
    }

    @Override
    public void verifyItem(String itemName, int vatID) throws JposException {
        throw makeNotSupportedException("verifyItem");
    }

    /**
     * Open hook that loads the date pattern before running the base open; subclasses that override
     * it should call this version to keep the pattern loaded.
     */
    @Override
    protected void doOpen(final String argLogicalDeviceName, final EventCallbacks cb) throws Exception {
        // Runs before super.doOpen, so the pattern is in place before the base open starts. It
        // stays changed even if the base open then throws. The pattern is not checked here; an
        // invalid one surfaces only when getDate builds its formatter.
        datetimeformat_ = getProp("dtvJposDateFormat", JPOS_DATE_FORMAT, false);
        // Delegates the remaining open work, with the same name and callbacks, to
        // AbstractDeviceService after the pattern is set.
        super.doOpen(argLogicalDeviceName, cb);
    }
}
