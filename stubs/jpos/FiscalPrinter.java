package jpos;

import jpos.services.FiscalPrinterService111;
import jpos.services.FiscalPrinterService13;
import jpos.services.FiscalPrinterService16;
import jpos.services.FiscalPrinterService17;

/**
 * STAND-IN for the unserved JavaPOS FiscalPrinter device control.
 * It opens its service by logical name and forwards the members the hardware layer calls.
 */
public class FiscalPrinter extends AbstractJposControl {

    public FiscalPrinter() {
        super("FiscalPrinter", FiscalPrinterService13.class);
    }

    public void beginFiscalReceipt(boolean argPrintHeader) throws JposException {
        service(FiscalPrinterService13.class).beginFiscalReceipt(argPrintHeader);
    }

    public void beginNonFiscal() throws JposException {
        service(FiscalPrinterService13.class).beginNonFiscal();
    }

    public void beginTraining() throws JposException {
        service(FiscalPrinterService13.class).beginTraining();
    }

    public void clearError() throws JposException {
        service(FiscalPrinterService13.class).clearError();
    }

    public void endFiscalReceipt(boolean argPrintHeader) throws JposException {
        service(FiscalPrinterService13.class).endFiscalReceipt(argPrintHeader);
    }

    public void endNonFiscal() throws JposException {
        service(FiscalPrinterService13.class).endNonFiscal();
    }

    public void endTraining() throws JposException {
        service(FiscalPrinterService13.class).endTraining();
    }

    public int getAmountDecimalPlaces() throws JposException {
        return service(FiscalPrinterService17.class).getAmountDecimalPlaces();
    }

    public boolean getCapFiscalReceiptType() throws JposException {
        return service(FiscalPrinterService16.class).getCapFiscalReceiptType();
    }

    public boolean getCapHasVatTable() throws JposException {
        return service(FiscalPrinterService13.class).getCapHasVatTable();
    }

    public boolean getCapNonFiscalMode() throws JposException {
        return service(FiscalPrinterService13.class).getCapNonFiscalMode();
    }

    public boolean getCapRecNearEndSensor() throws JposException {
        return service(FiscalPrinterService13.class).getCapRecNearEndSensor();
    }

    public boolean getCapSetHeader() throws JposException {
        return service(FiscalPrinterService13.class).getCapSetHeader();
    }

    public boolean getCapSetVatTable() throws JposException {
        return service(FiscalPrinterService13.class).getCapSetVatTable();
    }

    public boolean getCapTrainingMode() throws JposException {
        return service(FiscalPrinterService13.class).getCapTrainingMode();
    }

    public boolean getCapXReport() throws JposException {
        return service(FiscalPrinterService13.class).getCapXReport();
    }

    public void getData(int argDataItem, int[] argOptArgs, String[] argData) throws JposException {
        service(FiscalPrinterService13.class).getData(argDataItem, argOptArgs, argData);
    }

    public void getDate(String[] argDate) throws JposException {
        service(FiscalPrinterService13.class).getDate(argDate);
    }

    public boolean getDayOpened() throws JposException {
        return service(FiscalPrinterService13.class).getDayOpened();
    }

    public int getDescriptionLength() throws JposException {
        return service(FiscalPrinterService13.class).getDescriptionLength();
    }

    public int getFiscalReceiptType() throws JposException {
        return service(FiscalPrinterService16.class).getFiscalReceiptType();
    }

    public int getMessageLength() throws JposException {
        return service(FiscalPrinterService13.class).getMessageLength();
    }

    public int getNumHeaderLines() throws JposException {
        return service(FiscalPrinterService13.class).getNumHeaderLines();
    }

    public int getNumVatRates() throws JposException {
        return service(FiscalPrinterService13.class).getNumVatRates();
    }

    public int getPrinterState() throws JposException {
        return service(FiscalPrinterService13.class).getPrinterState();
    }

    public int getQuantityDecimalPlaces() throws JposException {
        return service(FiscalPrinterService13.class).getQuantityDecimalPlaces();
    }

    public boolean getRecEmpty() throws JposException {
        return service(FiscalPrinterService13.class).getRecEmpty();
    }

    public boolean getRecNearEnd() throws JposException {
        return service(FiscalPrinterService13.class).getRecNearEnd();
    }

    public boolean getTrainingModeActive() throws JposException {
        return service(FiscalPrinterService13.class).getTrainingModeActive();
    }

    public void getVatEntry(int argVatID, int argOptArgs, int[] argVatRate) throws JposException {
        service(FiscalPrinterService13.class).getVatEntry(argVatID, argOptArgs, argVatRate);
    }

    public void printNormal(int argStation, String argData) throws JposException {
        service(FiscalPrinterService13.class).printNormal(argStation, argData);
    }

    public void printRecItem(String argDescription, long argPrice, int argQuantity, int argVatInfo,
            long argUnitPrice, String argUnitName) throws JposException {
        service(FiscalPrinterService13.class).printRecItem(argDescription, argPrice, argQuantity,
            argVatInfo, argUnitPrice, argUnitName);
    }

    public void printRecItemAdjustment(int argAdjustmentType, String argDescription,
            long argAmount, int argVatInfo) throws JposException {
        service(FiscalPrinterService13.class).printRecItemAdjustment(argAdjustmentType,
            argDescription, argAmount, argVatInfo);
    }

    public void printRecItemAdjustmentVoid(int argAdjustmentType, String argDescription,
            long argAmount, int argVatInfo) throws JposException {
        service(FiscalPrinterService111.class).printRecItemAdjustmentVoid(argAdjustmentType,
            argDescription, argAmount, argVatInfo);
    }

    public void printRecMessage(String argMessage) throws JposException {
        service(FiscalPrinterService13.class).printRecMessage(argMessage);
    }

    public void printRecRefund(String argDescription, long argAmount, int argVatInfo)
            throws JposException {
        service(FiscalPrinterService13.class).printRecRefund(argDescription, argAmount, argVatInfo);
    }

    public void printRecSubtotalAdjustment(int argAdjustmentType, String argDescription,
            long argAmount) throws JposException {
        service(FiscalPrinterService13.class).printRecSubtotalAdjustment(argAdjustmentType,
            argDescription, argAmount);
    }

    public void printRecTotal(long argTotal, long argPayment, String argDescription)
            throws JposException {
        service(FiscalPrinterService13.class).printRecTotal(argTotal, argPayment, argDescription);
    }

    public void printRecVoid(String argDescription) throws JposException {
        service(FiscalPrinterService13.class).printRecVoid(argDescription);
    }

    public void printRecVoidItem(String argDescription, long argAmount, int argQuantity,
            int argAdjustmentType, long argAdjustment, int argVatInfo) throws JposException {
        service(FiscalPrinterService13.class).printRecVoidItem(argDescription, argAmount,
            argQuantity, argAdjustmentType, argAdjustment, argVatInfo);
    }

    public void printXReport() throws JposException {
        service(FiscalPrinterService13.class).printXReport();
    }

    public void printZReport() throws JposException {
        service(FiscalPrinterService13.class).printZReport();
    }

    public void resetPrinter() throws JposException {
        service(FiscalPrinterService13.class).resetPrinter();
    }

    public void setDate(String argDate) throws JposException {
        service(FiscalPrinterService13.class).setDate(argDate);
    }

    public void setFiscalReceiptType(int argFiscalReceiptType) throws JposException {
        service(FiscalPrinterService16.class).setFiscalReceiptType(argFiscalReceiptType);
    }

    public void setHeaderLine(int argLineNumber, String argText, boolean argDoubleWidth)
            throws JposException {
        service(FiscalPrinterService13.class).setHeaderLine(argLineNumber, argText, argDoubleWidth);
    }

    public void setPostLine(String argPostLine) throws JposException {
        service(FiscalPrinterService16.class).setPostLine(argPostLine);
    }

    public void setPreLine(String argPreLine) throws JposException {
        service(FiscalPrinterService16.class).setPreLine(argPreLine);
    }

    public void setVatTable() throws JposException {
        service(FiscalPrinterService13.class).setVatTable();
    }

    public void setVatValue(int argVatID, String argVatValue) throws JposException {
        service(FiscalPrinterService13.class).setVatValue(argVatID, argVatValue);
    }
}
