package jpos;

import jpos.services.POSPrinterService12;
import jpos.services.POSPrinterService15;
import jpos.services.POSPrinterService17;

/**
 * STAND-IN for the unserved JavaPOS POSPrinter device control.
 * It opens its service by logical name and forwards the members the hardware layer calls.
 */
public class POSPrinter extends AbstractJposControl {

    public POSPrinter() {
        super("POSPrinter", POSPrinterService12.class);
    }

    public void beginInsertion(int argTimeout) throws JposException {
        service(POSPrinterService12.class).beginInsertion(argTimeout);
    }

    public void beginRemoval(int argTimeout) throws JposException {
        service(POSPrinterService12.class).beginRemoval(argTimeout);
    }

    public void changePrintSide(int argSide) throws JposException {
        service(POSPrinterService15.class).changePrintSide(argSide);
    }

    public void clearOutput() throws JposException {
        service(POSPrinterService12.class).clearOutput();
    }

    public void cutPaper(int argPercentage) throws JposException {
        service(POSPrinterService12.class).cutPaper(argPercentage);
    }

    public void endInsertion() throws JposException {
        service(POSPrinterService12.class).endInsertion();
    }

    public void endRemoval() throws JposException {
        service(POSPrinterService12.class).endRemoval();
    }

    public int getCapCharacterSet() throws JposException {
        return service(POSPrinterService12.class).getCapCharacterSet();
    }

    public boolean getCapCoverSensor() throws JposException {
        return service(POSPrinterService12.class).getCapCoverSensor();
    }

    public boolean getCapJrn2Color() throws JposException {
        return service(POSPrinterService12.class).getCapJrn2Color();
    }

    public boolean getCapJrnBold() throws JposException {
        return service(POSPrinterService12.class).getCapJrnBold();
    }

    public boolean getCapJrnDhigh() throws JposException {
        return service(POSPrinterService12.class).getCapJrnDhigh();
    }

    public boolean getCapJrnDwide() throws JposException {
        return service(POSPrinterService12.class).getCapJrnDwide();
    }

    public boolean getCapJrnDwideDhigh() throws JposException {
        return service(POSPrinterService12.class).getCapJrnDwideDhigh();
    }

    public boolean getCapJrnEmptySensor() throws JposException {
        return service(POSPrinterService12.class).getCapJrnEmptySensor();
    }

    public boolean getCapJrnItalic() throws JposException {
        return service(POSPrinterService12.class).getCapJrnItalic();
    }

    public boolean getCapJrnNearEndSensor() throws JposException {
        return service(POSPrinterService12.class).getCapJrnNearEndSensor();
    }

    public boolean getCapJrnPresent() throws JposException {
        return service(POSPrinterService12.class).getCapJrnPresent();
    }

    public boolean getCapJrnUnderline() throws JposException {
        return service(POSPrinterService12.class).getCapJrnUnderline();
    }

    public boolean getCapMapCharacterSet() throws JposException {
        return service(POSPrinterService17.class).getCapMapCharacterSet();
    }

    public boolean getCapRec2Color() throws JposException {
        return service(POSPrinterService12.class).getCapRec2Color();
    }

    public boolean getCapRecBarCode() throws JposException {
        return service(POSPrinterService12.class).getCapRecBarCode();
    }

    public boolean getCapRecBitmap() throws JposException {
        return service(POSPrinterService12.class).getCapRecBitmap();
    }

    public boolean getCapRecBold() throws JposException {
        return service(POSPrinterService12.class).getCapRecBold();
    }

    public boolean getCapRecDhigh() throws JposException {
        return service(POSPrinterService12.class).getCapRecDhigh();
    }

    public boolean getCapRecDwide() throws JposException {
        return service(POSPrinterService12.class).getCapRecDwide();
    }

    public boolean getCapRecDwideDhigh() throws JposException {
        return service(POSPrinterService12.class).getCapRecDwideDhigh();
    }

    public boolean getCapRecEmptySensor() throws JposException {
        return service(POSPrinterService12.class).getCapRecEmptySensor();
    }

    public boolean getCapRecItalic() throws JposException {
        return service(POSPrinterService12.class).getCapRecItalic();
    }

    public boolean getCapRecLeft90() throws JposException {
        return service(POSPrinterService12.class).getCapRecLeft90();
    }

    public int getCapRecMarkFeed() throws JposException {
        return service(POSPrinterService15.class).getCapRecMarkFeed();
    }

    public boolean getCapRecNearEndSensor() throws JposException {
        return service(POSPrinterService12.class).getCapRecNearEndSensor();
    }

    public boolean getCapRecPapercut() throws JposException {
        return service(POSPrinterService12.class).getCapRecPapercut();
    }

    public boolean getCapRecPresent() throws JposException {
        return service(POSPrinterService12.class).getCapRecPresent();
    }

    public boolean getCapRecRight90() throws JposException {
        return service(POSPrinterService12.class).getCapRecRight90();
    }

    public boolean getCapRecRotate180() throws JposException {
        return service(POSPrinterService12.class).getCapRecRotate180();
    }

    public boolean getCapRecStamp() throws JposException {
        return service(POSPrinterService12.class).getCapRecStamp();
    }

    public boolean getCapRecUnderline() throws JposException {
        return service(POSPrinterService12.class).getCapRecUnderline();
    }

    public boolean getCapSlp2Color() throws JposException {
        return service(POSPrinterService12.class).getCapSlp2Color();
    }

    public boolean getCapSlpBarCode() throws JposException {
        return service(POSPrinterService12.class).getCapSlpBarCode();
    }

    public boolean getCapSlpBitmap() throws JposException {
        return service(POSPrinterService12.class).getCapSlpBitmap();
    }

    public boolean getCapSlpBold() throws JposException {
        return service(POSPrinterService12.class).getCapSlpBold();
    }

    public boolean getCapSlpBothSidesPrint() throws JposException {
        return service(POSPrinterService15.class).getCapSlpBothSidesPrint();
    }

    public boolean getCapSlpDhigh() throws JposException {
        return service(POSPrinterService12.class).getCapSlpDhigh();
    }

    public boolean getCapSlpDwide() throws JposException {
        return service(POSPrinterService12.class).getCapSlpDwide();
    }

    public boolean getCapSlpDwideDhigh() throws JposException {
        return service(POSPrinterService12.class).getCapSlpDwideDhigh();
    }

    public boolean getCapSlpEmptySensor() throws JposException {
        return service(POSPrinterService12.class).getCapSlpEmptySensor();
    }

    public boolean getCapSlpFullslip() throws JposException {
        return service(POSPrinterService12.class).getCapSlpFullslip();
    }

    public boolean getCapSlpItalic() throws JposException {
        return service(POSPrinterService12.class).getCapSlpItalic();
    }

    public boolean getCapSlpLeft90() throws JposException {
        return service(POSPrinterService12.class).getCapSlpLeft90();
    }

    public boolean getCapSlpNearEndSensor() throws JposException {
        return service(POSPrinterService12.class).getCapSlpNearEndSensor();
    }

    public boolean getCapSlpPresent() throws JposException {
        return service(POSPrinterService12.class).getCapSlpPresent();
    }

    public boolean getCapSlpRight90() throws JposException {
        return service(POSPrinterService12.class).getCapSlpRight90();
    }

    public boolean getCapSlpRotate180() throws JposException {
        return service(POSPrinterService12.class).getCapSlpRotate180();
    }

    public boolean getCapSlpUnderline() throws JposException {
        return service(POSPrinterService12.class).getCapSlpUnderline();
    }

    public boolean getCapTransaction() throws JposException {
        return service(POSPrinterService12.class).getCapTransaction();
    }

    public int getCharacterSet() throws JposException {
        return service(POSPrinterService12.class).getCharacterSet();
    }

    public String getCharacterSetList() throws JposException {
        return service(POSPrinterService12.class).getCharacterSetList();
    }

    public boolean getCoverOpen() throws JposException {
        return service(POSPrinterService12.class).getCoverOpen();
    }

    public int getErrorLevel() throws JposException {
        return service(POSPrinterService12.class).getErrorLevel();
    }

    public int getErrorStation() throws JposException {
        return service(POSPrinterService12.class).getErrorStation();
    }

    public String getErrorString() throws JposException {
        return service(POSPrinterService12.class).getErrorString();
    }

    public String getFontTypefaceList() throws JposException {
        return service(POSPrinterService12.class).getFontTypefaceList();
    }

    public boolean getJrnEmpty() throws JposException {
        return service(POSPrinterService12.class).getJrnEmpty();
    }

    public boolean getJrnLetterQuality() throws JposException {
        return service(POSPrinterService12.class).getJrnLetterQuality();
    }

    public int getJrnLineChars() throws JposException {
        return service(POSPrinterService12.class).getJrnLineChars();
    }

    public String getJrnLineCharsList() throws JposException {
        return service(POSPrinterService12.class).getJrnLineCharsList();
    }

    public int getJrnLineHeight() throws JposException {
        return service(POSPrinterService12.class).getJrnLineHeight();
    }

    public int getJrnLineSpacing() throws JposException {
        return service(POSPrinterService12.class).getJrnLineSpacing();
    }

    public int getJrnLineWidth() throws JposException {
        return service(POSPrinterService12.class).getJrnLineWidth();
    }

    public boolean getJrnNearEnd() throws JposException {
        return service(POSPrinterService12.class).getJrnNearEnd();
    }

    public boolean getMapCharacterSet() throws JposException {
        return service(POSPrinterService17.class).getMapCharacterSet();
    }

    public int getMapMode() throws JposException {
        return service(POSPrinterService12.class).getMapMode();
    }

    public boolean getRecEmpty() throws JposException {
        return service(POSPrinterService12.class).getRecEmpty();
    }

    public boolean getRecLetterQuality() throws JposException {
        return service(POSPrinterService12.class).getRecLetterQuality();
    }

    public int getRecLineChars() throws JposException {
        return service(POSPrinterService12.class).getRecLineChars();
    }

    public String getRecLineCharsList() throws JposException {
        return service(POSPrinterService12.class).getRecLineCharsList();
    }

    public int getRecLineHeight() throws JposException {
        return service(POSPrinterService12.class).getRecLineHeight();
    }

    public int getRecLineSpacing() throws JposException {
        return service(POSPrinterService12.class).getRecLineSpacing();
    }

    public int getRecLineWidth() throws JposException {
        return service(POSPrinterService12.class).getRecLineWidth();
    }

    public int getRecLinesToPaperCut() throws JposException {
        return service(POSPrinterService12.class).getRecLinesToPaperCut();
    }

    public boolean getRecNearEnd() throws JposException {
        return service(POSPrinterService12.class).getRecNearEnd();
    }

    public int getRecSidewaysMaxChars() throws JposException {
        return service(POSPrinterService12.class).getRecSidewaysMaxChars();
    }

    public int getRecSidewaysMaxLines() throws JposException {
        return service(POSPrinterService12.class).getRecSidewaysMaxLines();
    }

    public boolean getSlpEmpty() throws JposException {
        return service(POSPrinterService12.class).getSlpEmpty();
    }

    public boolean getSlpLetterQuality() throws JposException {
        return service(POSPrinterService12.class).getSlpLetterQuality();
    }

    public int getSlpLineChars() throws JposException {
        return service(POSPrinterService12.class).getSlpLineChars();
    }

    public String getSlpLineCharsList() throws JposException {
        return service(POSPrinterService12.class).getSlpLineCharsList();
    }

    public int getSlpLineHeight() throws JposException {
        return service(POSPrinterService12.class).getSlpLineHeight();
    }

    public int getSlpLineSpacing() throws JposException {
        return service(POSPrinterService12.class).getSlpLineSpacing();
    }

    public int getSlpLineWidth() throws JposException {
        return service(POSPrinterService12.class).getSlpLineWidth();
    }

    public int getSlpLinesNearEndToEnd() throws JposException {
        return service(POSPrinterService12.class).getSlpLinesNearEndToEnd();
    }

    public int getSlpMaxLines() throws JposException {
        return service(POSPrinterService12.class).getSlpMaxLines();
    }

    public boolean getSlpNearEnd() throws JposException {
        return service(POSPrinterService12.class).getSlpNearEnd();
    }

    public int getSlpPrintSide() throws JposException {
        return service(POSPrinterService15.class).getSlpPrintSide();
    }

    public int getSlpSidewaysMaxChars() throws JposException {
        return service(POSPrinterService12.class).getSlpSidewaysMaxChars();
    }

    public int getSlpSidewaysMaxLines() throws JposException {
        return service(POSPrinterService12.class).getSlpSidewaysMaxLines();
    }

    public void markFeed(int argType) throws JposException {
        service(POSPrinterService15.class).markFeed(argType);
    }

    public void printBarCode(int argStation, String argData, int argSymbology, int argHeight,
            int argWidth, int argAlignment, int argTextPosition) throws JposException {
        service(POSPrinterService12.class).printBarCode(argStation, argData, argSymbology,
            argHeight, argWidth, argAlignment, argTextPosition);
    }

    public void printBitmap(int argStation, String argFileName, int argWidth, int argAlignment)
            throws JposException {
        service(POSPrinterService12.class).printBitmap(argStation, argFileName, argWidth,
            argAlignment);
    }

    public void printNormal(int argStation, String argData) throws JposException {
        service(POSPrinterService12.class).printNormal(argStation, argData);
    }

    public void rotatePrint(int argStation, int argRotation) throws JposException {
        service(POSPrinterService12.class).rotatePrint(argStation, argRotation);
    }

    public void setBitmap(int argBitmapNumber, int argStation, String argFileName, int argWidth,
            int argAlignment) throws JposException {
        service(POSPrinterService12.class).setBitmap(argBitmapNumber, argStation, argFileName,
            argWidth, argAlignment);
    }

    public void setCharacterSet(int argCharacterSet) throws JposException {
        service(POSPrinterService12.class).setCharacterSet(argCharacterSet);
    }

    public void setJrnLetterQuality(boolean argJrnLetterQuality) throws JposException {
        service(POSPrinterService12.class).setJrnLetterQuality(argJrnLetterQuality);
    }

    public void setJrnLineChars(int argJrnLineChars) throws JposException {
        service(POSPrinterService12.class).setJrnLineChars(argJrnLineChars);
    }

    public void setJrnLineHeight(int argJrnLineHeight) throws JposException {
        service(POSPrinterService12.class).setJrnLineHeight(argJrnLineHeight);
    }

    public void setJrnLineSpacing(int argJrnLineSpacing) throws JposException {
        service(POSPrinterService12.class).setJrnLineSpacing(argJrnLineSpacing);
    }

    public void setLogo(int argLocation, String argData) throws JposException {
        service(POSPrinterService12.class).setLogo(argLocation, argData);
    }

    public void setMapCharacterSet(boolean argMapCharacterSet) throws JposException {
        service(POSPrinterService17.class).setMapCharacterSet(argMapCharacterSet);
    }

    public void setMapMode(int argMapMode) throws JposException {
        service(POSPrinterService12.class).setMapMode(argMapMode);
    }

    public void setRecLetterQuality(boolean argRecLetterQuality) throws JposException {
        service(POSPrinterService12.class).setRecLetterQuality(argRecLetterQuality);
    }

    public void setRecLineChars(int argRecLineChars) throws JposException {
        service(POSPrinterService12.class).setRecLineChars(argRecLineChars);
    }

    public void setRecLineHeight(int argRecLineHeight) throws JposException {
        service(POSPrinterService12.class).setRecLineHeight(argRecLineHeight);
    }

    public void setRecLineSpacing(int argRecLineSpacing) throws JposException {
        service(POSPrinterService12.class).setRecLineSpacing(argRecLineSpacing);
    }

    public void setSlpLetterQuality(boolean argRecLetterQuality) throws JposException {
        service(POSPrinterService12.class).setSlpLetterQuality(argRecLetterQuality);
    }

    public void setSlpLineChars(int argRecLineChars) throws JposException {
        service(POSPrinterService12.class).setSlpLineChars(argRecLineChars);
    }

    public void setSlpLineHeight(int argRecLineHeight) throws JposException {
        service(POSPrinterService12.class).setSlpLineHeight(argRecLineHeight);
    }

    public void setSlpLineSpacing(int argRecLineSpacing) throws JposException {
        service(POSPrinterService12.class).setSlpLineSpacing(argRecLineSpacing);
    }

    public void transactionPrint(int argStation, int argControl) throws JposException {
        service(POSPrinterService12.class).transactionPrint(argStation, argControl);
    }

    public void validateData(int argStation, String argData) throws JposException {
        service(POSPrinterService12.class).validateData(argStation, argData);
    }
}
