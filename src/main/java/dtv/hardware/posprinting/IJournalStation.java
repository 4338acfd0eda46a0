package dtv.hardware.posprinting;

/**
 * Specifies the required functionality of a POS printer journal station control.
 */
public interface IJournalStation extends IPosPrintStation {
    /**
     * Evaluates to "dtv.hardware.input.JournalStation".
     */
    public static final String JOURNAL_STATION_EVENTS = IDtvPosPrinter.PRINTER_CATEGORY_EVENTS
            + ".JournalStation";

}
