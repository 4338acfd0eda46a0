/*
 * Defines the master POS printer device, which hands out its journal, receipt and slip stations
 * and holds the settings they share. These shared settings include the character set and its
 * mapping, the map mode, logos, automatic failover, and the error level, station and text from the
 * last failure. Event names for the printer and each station are built by appending a suffix to
 * PRINTER_CATEGORY_EVENTS. The horizontal-rule methods repeat the IPrinterInfo signatures, so one
 * implementation can serve both.
 */
package dtv.hardware.posprinting;

import dtv.hardware.IJposMasterDevice;
import dtv.hardware.types.PosPrintCharacterSetType;
import dtv.hardware.types.PosPrintErrorLevelType;
import dtv.hardware.types.PosPrintErrorStationType;
import dtv.hardware.types.PosPrintLogoLocationType;
import dtv.hardware.types.PosPrintMapModeType;

/**
 * The interface that must be implemented by all POS printer device controls.
 */
public interface IDtvPosPrinter extends IJposMasterDevice {
    public static final String PRINTER_CATEGORY_EVENTS = "dtv.hardware.input";
    /**
     * Resolves to "dtv.hardware.input.PosPrinter"; the station interfaces append
     * ".JournalStation", ".ReceiptStation" and ".SlipStation" to the same category in the same
     * way.
     */
    public static final String PRINTER_EVENTS = PRINTER_CATEGORY_EVENTS
            + ".PosPrinter";

    public boolean getAutoFailover();

    public PosPrintCharacterSetType getCapCharacterSet();

    public boolean getCapCoverSensor();

    public boolean getCapMapCharacterSet();

    public boolean getCoverOpen();

    public boolean getMapCharacterSet();

    public boolean useTransactions();

    public boolean needsFlipAfterMICR();

    public PosPrintErrorLevelType getErrorLevel();

    public PosPrintErrorStationType getErrorStation();

    public String getErrorString();

    public int getCharacterSet();

    public String getCharacterSetList();

    public void setCharacterSet(int charSet);

    public String getFontTypefaceList();

    public IJournalStation getJournalStation();

    public IReceiptStation getReceiptStation();

    public ISlipStation getSlipStation();

    /**
     * The location type chooses which logo slot the bitmap string fills.
     */
    public void setLogo(PosPrintLogoLocationType location, String bitmap);

    public PosPrintMapModeType getMapMode();

    public void setMapMode(PosPrintMapModeType mapMode);

    public void setMapCharacterSet(boolean mapCharacterSet);

    public void clearOutput();

    public char getHorizontalRuleChar(String task);

    /**
     * Keyed by task name, like getHorizontalRuleChar, so each task can use its own rule character
     * and formatting.
     */
    public String getHorizontalRuleFormatting(String task);

    public void setAutoFailover(boolean autoFailover);
}
