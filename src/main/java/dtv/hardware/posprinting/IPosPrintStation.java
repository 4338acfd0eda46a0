/*
 * Describes one station of a POS printer, such as journal, receipt or slip, driven through a
 * shared JavaPOS POSPrinter control. A station is bound to its parent printer, control and
 * hardware manager by init, then set up with startup messages by initialize. After that it reports
 * capabilities and paper state and prints text or whole documents. The line-width and
 * horizontal-rule members come from IPrinterInfo, so any station can be passed where only that
 * information is needed.
 */
package dtv.hardware.posprinting;

import dtv.docbuilding.IPrintablePosDocument;
import dtv.hardware.IDtvJposDevice;
import dtv.hardware.IHardwareMgr;
import dtv.hardware.IHardwareStartupMessages;
import dtv.hardware.types.PosPrintRotateType;
import dtv.util.IValueContainer;

import jpos.POSPrinter;

/**
 * Specifies the required functionality of a POS printer station control.
 */
public interface IPosPrintStation extends IDtvJposDevice, IPrinterInfo {
    public boolean getCap2Color();

    public boolean getCapBold();

    public boolean getCapDhigh();

    public boolean getCapDwide();

    public boolean getCapDwideDhigh();

    public boolean getCapEmptySensor();

    public boolean getCapItalic();

    public boolean getCapNearEndSensor();

    public boolean getCapUnderline();

    public boolean getEmpty();

    public boolean getLetterQuality();

    /**
     * Redeclared from IPrinterInfo; JournalStation caches this value and clears the cache whenever
     * line chars, height or spacing is set.
     */
    @Override
    public int getLineChars();

    public String getLineCharsList();

    public int getLineHeight();

    public int getLineSpacing();

    public int getLineWidth();

    public boolean getNearEnd();

    /**
     * The station keeps these references for later calls; JournalStation passes them to its
     * superclass together with its JavaPOS station constant and a description.
     */
    public void init(IDtvPosPrinter parent, POSPrinter control, IHardwareMgr hardwareMgr);

    public void initialize(IHardwareStartupMessages startupMessages);

    @Override
    public boolean isPresent();

    public void printNormal(String text, boolean async) throws PosPrinterException;

    public IDtvPosPrinter getParent();

    public void setConfig(IValueContainer config);

    public void setLetterQuality(boolean newValue);

    public void setLineChars(int newValue);

    /**
     * breakIdx and reload let printing resume after a page break; the returned closer's
     * finishPrintJob lets two documents fed without a break count as one job.
     */
    public IPrintJobCloser print(IPrintablePosDocument doc, int breakIdx, boolean cut, PageBreakException reload)
            throws PosPrinterException, PageBreakException;

    public void print(IPrintablePosDocument document, PageBreakException pageBreak) throws PosPrinterException,
            PageBreakException;

    /**
     * Sets the human-readable name of the document delivered to this station. Used in various receipt messages.
     */
    public void setSourceDescription(String value);

    public String getStationName();

    public void rotateText(PosPrintRotateType type);
    
    public void disable();
    
    public void release();

    public void validateData(String string);
}
