package dtv.hardware.fiscal;

import dtv.docbuilding.IPrintablePosDocument;
import dtv.hardware.fiscal.request.FiscalPrinterRequest;
import dtv.hardware.posprinting.PageBreakException;
import dtv.hardware.posprinting.PosPrinterException;
import dtv.i18n.IFormattable;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import jpos.JposException;

/**
 * An interface to perform operations required for fiscal printers.
 */
public interface IDtvFiscalDevice extends IDtvFiscalRequestDevice {

    /**
     * Add a line item to the current sale.
     * @param argLineItem the line item to add
     * @throws JposException if something is not handled correctly
     */
    void addLine(ISaleReturnLineItem argLineItem) throws JposException;

    /**
     * Add a tender line item to the current sale.
     * @param argTenderLineItem the line item to add
     * @throws JposException if something is not handled correctly
     */
    void addTender(ITenderLineItem argTenderLineItem) throws JposException;

    /**
     * @param argCheckType request type
     * @param argFiscalNumber
     * @param argFiscalSessionNumber
     * @param argFiscalDeviceId
     * @param argFiscalDate
     * @param argFiscalPrinterRequest
     */
    default void buildCheckReceiptStatus(String argCheckType, String argFiscalNumber, String argFiscalSessionNumber, String argFiscalDeviceId, Date argFiscalDate, FiscalPrinterRequest argFiscalPrinterRequest) {
        
    }
    
    /**
     * @param argFiscalPrinterRequest 
     */
    void buildCheckVatEntries(FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * @param argFiscalPrinterRequest 
     */
    void buildClearError(FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * @param argMode 
     * 
     * @param argFiscalPrinterRequest 
     */
    void buildExclusiveWorkstationUse(int argMode, FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * 
     * @param argTransaction to check (a new transaction may take a look into fiscal information.
     * @param argFiscalPrinterRequest to build
     */
    void buildFiscalRequestForReprintTransaction(IPosTransaction argTransaction, FiscalPrinterRequest argFiscalPrinterRequest);
  
    /**
     * 
     * @param argTransaction to build the fiscal printer request
     * @param argFiscalPrinterRequest to build the fiscal printer request
     * @throws JposException if the request cannot be built
     */
    void buildFiscalRequestForTransaction(IPosTransaction argTransaction, FiscalPrinterRequest argFiscalPrinterRequest) throws JposException;

    /**
     * Build day credit note total request
     * @param argFiscalPrinterRequest to add the query
     * @throws JposException if the request cannot be built
     */
    void buildGetDailyCreditNoteTotal(FiscalPrinterRequest argFiscalPrinterRequest) throws JposException;

    /**
     * Build day total request
     * @param argFiscalPrinterRequest to add the query
     * @throws JposException if the request cannot be built
     */
    void buildGetDailyTotal(FiscalPrinterRequest argFiscalPrinterRequest) throws JposException;
    
    /**
     * Build day void total request
     * @param argFiscalPrinterRequest to add the query
     * @throws JposException if the request cannot be built
     */
    void buildGetDailyVoidTotal(FiscalPrinterRequest argFiscalPrinterRequest) throws JposException;

    /**
     * @param argDataId 
     * @param argIndexes 
     * @param argFiscalPrinterRequest 
     */
    void buildGetData(int argDataId, int[] argIndexes, FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * @param argDataId
     * @param argIndexes 
     * @param argValString 
     * @param argOptArgs 
     * @param argReturn 
     * @param argFiscalPrinterRequest
     */
    void buildGetData(int argDataId, int[] argIndexes, String[] argValString, boolean argOptArgs, boolean argReturn, FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * @param argDataId 
     * @param argIndexes 
     * @param argBlobValue 
     * @param argReturn whether to return
     * @param argFiscalPrinterRequest 
     */
    void buildGetData(int argDataId, int[] argIndexes, String[] argBlobValue, boolean argReturn, FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * @param argFiscalPrinterRequest 
     */
    void buildGetDateTime(FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * The default adds nothing to the request; it pairs with getFiscalMode, which then returns 0
     * (NONE).
     */
    default void buildGetFiscalMode(FiscalPrinterRequest argFiscalPrinterRequest) {
        
    }

    /**
     * @param argFiscalPrinterRequest 
     */
    void buildIsDayOpened(FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * @param argFiscalPrinterRequest 
     */
    void buildIsEndOfDayRequired(FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * @param argFiscalPrinterRequest
     */
    default void buildIsLotteryEnabled(FiscalPrinterRequest argFiscalPrinterRequest) {
        
    }

    /**
     * @param argFiscalPrinterRequest
     */
    void buildIsPresent(FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * @param argFiscalPrinterRequest
     */
    void buildIsRecEmpty(FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * @param argFiscalPrinterRequest
     */
    void buildIsRecNearEnd(FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * 
     * @param argFiscalInformation
     * @param argFiscalPrinterRequest
     */
    void buildIsReturnableFiscalInformation(FiscalOriginalDocumentReferenceForReturn argFiscalInformation, FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * 
     * @param argTransaction to check wether this transaction is voidable
     * @param argFiscalPrinterRequest
     */
    void buildIsVoidableTransaction(IPosTransaction argTransaction, FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * @param argMode use selection. 
     * @param argFiscalPrinterRequest
     */
    void buildReleaseExclusiveWorkstationUse(int argMode, FiscalPrinterRequest argFiscalPrinterRequest);

    /**
     * @param argFiscalPrinterRequest
     */
    void buildResetPrinter(FiscalPrinterRequest argFiscalPrinterRequest);
    
    /**
     * Request the fiscal printer to void a receipt (close = receipt end)
     * @param argFiscalReceipt id to void.
     * @param argFiscalPrinterRequest to build.
     */
    void buildVoidReceipt(String argFiscalReceipt, FiscalPrinterRequest argFiscalPrinterRequest);
    
    /**
     * Gets the current business date in the fiscal printer
     * @return the business date
     */
    Date getBusinessDate();
    
    /**
     * returns flag for supported receipt status check
     * @param argCheckType 
     * @return true if the receipt status check is supported
     */
    default boolean getCapCheckReceiptStatus(String argCheckType) {
        // The default reports no support for any check type, so callers are expected to skip
        // buildCheckReceiptStatus.
        return false;
    } 
    
    /**
     * returns flag for supported return receipt check
     * 
     * @return true if return receipt check is supported
     */
    default boolean getCapCheckReturnReceipt() {
        return false;
    }

    /**
     * returns flag for supported void receipt check
     * 
     * @return true if void receipt check is supported
     */
    default boolean getCapCheckVoidReceipt() {
        return false;
    }

    /**
     * returns flag for lottery receipt usage
     * 
     * @return true if lottery receipt usage is supported
     */
    default boolean getCapLotteryReceipt() {
        return false;
    }
    
    /**
     * returns flag for lottery receipt check
     * 
     * @return true if lottery receipt check is supported
     */
    default boolean getCapCheckLotteryReceipt() {
        return false;
    }
    
    /**
     * returns flag for void receipt usage
     * 
     * @return true if void receipt is supported
     */
    default boolean getCapVoidReceipt() {
        return false;
    }
    
    /**
     * 
     * @param argCheckType
     * @param argFiscalNumber
     * @param argFiscalSessionNumber
     * @param argFiscalDeviceId
     * @param argFiscalDate
     * @param argResponseMap
     */
    default FiscalPrinterReceiptStatusEnum getCheckReceiptStatus(String argCheckType, String argFiscalNumber, String argFiscalSessionNumber, String argFiscalDeviceId, Date argFiscalDate, Map<String, String> argResponseMap) {
        // The default answer is UNKNOWN, never OK, so a device without support never reports a
        // receipt as accepted.
        return FiscalPrinterReceiptStatusEnum.UNKNOWN;
    }
    
    
    /**
     * 
     * @param argResponseMap extracts current fiscal day total credit notes from data-map
     * @return current total credit notes of fiscal day
     */
    BigDecimal getDailyCreditNoteTotal(Map<String, String> argResponseMap);
    
    /**
     * 
     * @param argResponseMap extracts current fiscal day total sales from data-map
     * @return current total sales of fiscal day
     */
    BigDecimal getDailyTotal(Map<String, String> argResponseMap);
    
    /**
     * 
     * @param argResponseMap extracts current fiscal day total voids from data-map
     * @return current total voids of fiscal day
     */
    BigDecimal getDailyVoidTotal(Map<String, String> argResponseMap);

    /**
     * @param argSourceId 
     * @param argNumbers 
     * @param argResponseMap map with fiscal data result.
     * @return the string data wanted.
     */
    String getData(int argSourceId, int[] argNumbers, Map<String, String> argResponseMap);

    /**
     * @param argMap with response data
     * @return the date-time of last print.
     * @throws JposException if there serious data-errors
     */
    Date getDateTime(Map<String, String> argMap) throws JposException;

    /**
     * @param throwable 
     * @return error message
     */
    String getErrorMessage(Exception throwable);

    /**
     * @param argMap extracts current fiscal mode from data-map
     * @return current fiscal mode, see {@link FiscalPrinterModeEnum} for definition
     */
    default int getFiscalMode(Map<String, String> argMap) {
        // 0 equals FiscalPrinterModeEnum.NONE.getValue(), meaning no mode is active.
        return 0;        
    }
    
    /**
     * @param throwable 
     * @return formattable if there is a formattable text set
     */
    IFormattable getFormattableErrorMessage(Throwable throwable);

    /**
     * 
     * @param argFiscalOriginalInformation
     * @param argResponseMap
     */
    boolean getIsReturnableFiscalInformation(
            FiscalOriginalDocumentReferenceForReturn argFiscalOriginalInformation, Map<String, String> argResponseMap);

    /**
     * 
     * @param argOriginalTransaction
     * @param resultMap
     */
    boolean getIsVoidableTransaction(IPosTransaction argOriginalTransaction,
            Map<String, String> resultMap);

    /**
     * 
     * @return lottery amount calculation mode
     */
    default FiscalPrinterLotteryAmountCalculationMode getLotteryAmountCalculationMode() {
        // With NONE, no amount is sent on lottery receipts unless a device overrides this.
        return FiscalPrinterLotteryAmountCalculationMode.NONE;
    }
    
    /**
     * @return the receipt line char count
     */
    int getReceiptLineChars();

    /**
     * Gets whether this device should be cleaned.
     * @return True if clean receipts are enabled.
     */
    boolean isCleanReceiptEnabled();

    /**
     * @param argResponseMap 
     * @return true if end-of-day is required.
     */
    boolean isEndOfDayRequired(Map<String, String> argResponseMap);

    /**
     * returns flag if fiscal-printers needs lottery-receipts
     * 
     * @param argResponseMap
     * 
     * @return true if lottery-receipts should be enabled
     */
    default boolean isLotteryReceiptEnabled(Map<String, String> argResponseMap) {
        // The default is false, matching the empty default of buildIsLotteryEnabled, so a response
        // map with no lottery data keeps lottery receipts off.
        return false;
    }
    
    /**
     * @return true if device handles rounding-tenders as normal tenders
     */
    boolean isManageRoundingAsTender();

    /**
     * Utility routine to check error for begin-of-day
     * @param jpe to check
     * @return true if begin-of-day is required.
     */
    boolean isNewDayRequired(JposException jpe);

    /**
     * Utility routine to check if printer is paper out.
     * 
     * @param jpe to check.
     * @return true if out of paper
     */
    boolean isPaperOut(JposException jpe);

    /**
     * Indicates whether or not this fiscal printer is remote (i.e. may be accessed by multiple workstations).  Remote
     * fiscal printers require special processing.
     *
     * @return (boolean) True if this printer is remote, false if it is attached directly to the primary workstation
     * of the fiscal printer.
     */
    boolean isRemote();

 
    /**
     * Is this a return transaction to check if we should print the fiscal receipt.
     * @return boolean
     */
    boolean isReturnTransPrintFiscalReceipt();

    /**
     * @param throwable 
     */
    void logException(Exception throwable);

    /**
     * @param argFiscalPrinterRequest 
     * @return data-map for response
     * @throws JposException
     */
    Map<String, String> manageFiscalRequest(FiscalPrinterRequest argFiscalPrinterRequest) throws JposException;

    /**
     * @param argDocument
     * @param argCopies
     * @param argReprint
     * @param argPageBreak 
     * @param argToLog
     * @throws PosPrinterException
     * @throws PageBreakException 
     */
    void print(IPrintablePosDocument argDocument, int argCopies, boolean argReprint, PageBreakException argPageBreak, boolean argToLog)
            throws PosPrinterException, PageBreakException;

    /**
     * @param argFiscalPrinterRequest 
     * @throws JposException
     */
    void printMReport(FiscalPrinterRequest argFiscalPrinterRequest) throws JposException;

    /**
     * @param argFiscalPrinterRequest 
     * @throws JposException
     */
    void printXReport(FiscalPrinterRequest argFiscalPrinterRequest) throws JposException;

    /**
     * @param argFiscalPrinterRequest 
     * @throws JposException
     */
    void printZReport(FiscalPrinterRequest argFiscalPrinterRequest) throws JposException;

    /**
     * 
     * @param argTransaction
     * @param argResponseMap
     */
    void saveFiscalInformation(IPosTransaction argTransaction, Map<String, String> argResponseMap);

    /**
     * Set the business date in the fiscal printer
     * @param argOperationalDate
     */
    void setBusinessDate(Date argOperationalDate);

    /**
     * @param argFiscalPrinterRequest
     * @throws JposException 
     */
    void setImagesToPrinterStorage(FiscalPrinterRequest argFiscalPrinterRequest) throws JposException;

    /**
     * @param argClockDate
     * @param argFiscalPrinterRequest 
     * @throws JposException
     */
    void setPrinterDateTime(Date argClockDate, FiscalPrinterRequest argFiscalPrinterRequest) throws JposException;

    /**
     * @param argPosId new value to set.
     * @param argFiscalPrinterRequest 
     * @throws JposException
     */
    void setPrinterPosId(String argPosId, FiscalPrinterRequest argFiscalPrinterRequest) throws JposException;

    /**
     * @param argFiscalPrinterRequest 
     * @throws JposException 
     */
    void setPrinterReceiptHeader(FiscalPrinterRequest argFiscalPrinterRequest) throws JposException;

    /**
     * sets printer's Fiscal Memory for Vat Codes
     * @param argFiscalPrinterRequest suite Request for setting new vat rates
     * @throws JposException
     */
    void setPrinterVat(FiscalPrinterRequest argFiscalPrinterRequest) throws JposException;

    /**
     * @param argPeristalticItem item to void
     * @throws JposException
     */
    void voidLine(IRetailTransactionLineItem argPeristalticItem) throws JposException;

}
