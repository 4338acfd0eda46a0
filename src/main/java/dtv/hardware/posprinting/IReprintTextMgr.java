package dtv.hardware.posprinting;

/**
 * Manages receipt duplicate and reprint mark text.
 */
public interface IReprintTextMgr {
    /**
     * The printer info supplies line width and rule characters so the mark text can be laid out
     * for that station.
     */
    public String getReprintText(IPrinterInfo printerControl, String task);
}
