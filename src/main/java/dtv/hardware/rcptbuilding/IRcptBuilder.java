package dtv.hardware.rcptbuilding;

import java.io.File;
import java.util.List;

/**
 * Builds receipts from an untyped source object. Each implementation decides which source types it
 * accepts and which renderer names it knows.
 */
public interface IRcptBuilder {
    /**
     * Build a receipt specific to a given transaction or collection of transaction documents.
     *
     * @param argSource
     * @param argRendererName
     * @return
     */
    IRcpt getRcpt(Object argSource, String argRendererName);

    /**
     * Get a list of rcpts for the number of copies as indicated in the item list.
     *
     * @param argSource
     * @return
     */
    List<ReceiptDocInfo> getRcptCopyList(Object argSource);

    /**
     * Get a series of rcpts in the given order.
     *
     * @param argSource
     * @return
     */
    IRcpt[] getRcpts(Object argSource);

    /**
     * This method will create a trace HTML file to verify that the receipt information comes across as intended
     *
     * @param argFile
     * @param argRenderer
     */
    String traceRcpt(File argFile, String argRenderer);

}  // end IRcptBuilder interface
