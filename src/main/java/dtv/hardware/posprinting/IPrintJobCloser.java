package dtv.hardware.posprinting;

/**
 * Callback used where a print job consists of feeding two intermediate documents
 * through a printer without a page break between them. This allows any spool queue
 * to treat it as if it was a single job for removal from the queue.
 */
public interface IPrintJobCloser {
    /**
     * Called once the last part of a multi-document job has been printed.
     */
    public void finishPrintJob() throws PosPrinterException;
}
