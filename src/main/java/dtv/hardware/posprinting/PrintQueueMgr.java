package dtv.hardware.posprinting;

import dtv.barcode.BarcodeTextType;
import dtv.barcode.BarcodeType;
import dtv.docbuilding.IBarcodeElement;
import dtv.docbuilding.IDocElement;
import dtv.docbuilding.IDocElementFactory;
import dtv.hardware.rcptbuilding.IRcpt;
import dtv.hardware.rcptbuilding.Rcpt;
import dtv.hardware.rcptbuilding.RcptElementFactory;
import dtv.jmx.AbstractDtvMBean;
import dtv.pos.iframework.hardware.AlignmentType;
import dtv.pos.iframework.hardware.Barcode;
import dtv.util.HtmlReportHelper;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Management bean for printing.
 */
public class PrintQueueMgr
        extends AbstractDtvMBean{

    /**
     * Every operation delegates to this injected queue; the methods that change it return the
     * refreshed job table.
     */
    @Inject private IPrintQueue _printQueue;

    /**
     * Cancel a job.
     * 
     * @param argJobId The id of the job to cancel.
     * @return The list of jobs.
     */
    public String cancelPrintJob(int argJobId) {
        _printQueue.cancelPrintJob(argJobId);
        return listJobs();
    }

    /**
     * Flush the print queue.
     * 
     * @return The list of jobs.
     */
    public String flush() {
        _printQueue.flush();
        return listJobs();
    }

    /**
     * Get a list of the jobs in the queue. Same method and result as {@link #listJobs()}.
     * @return HTML string containing a table of jobs.
     */
    public String getJobs() {
        return listJobs();
    }

    /**
     * Get the number of pending jobs in the queue.
     * 
     * @return The number of pending jobs in the queue.
     */
    public int getPendingCount() {
        return _printQueue.getPendingCount();
    }

    /**
     * Check if remote queueing is enabled.
     * 
     * @return True if remote jobs may be queued.
     */
    public boolean getRemoteQueueingEnabled() {
        return _printQueue.getRemoteQueueingEnabled();
    }

    /**
     * Get the status of the print service.
     * 
     * @return "PAUSED" or "RUNNING".
     */
    public String getStatus() {
        boolean paused = _printQueue.isPaused();
        if (paused) {
            return "PAUSED";
        }
        return "RUNNING";
    }

    /**
     * Get a list of the jobs in the queue.
     * 
     * @return HTML string containing a table of jobs.
     */
    public String listJobs() {
        HtmlReportHelper html = new HtmlReportHelper();
        html.openTable();
        html.createTableHeader(new String[] { "Job ID", "Source", "Status", "Time" });
        // Time is shown in the default Date string form of the queue time.
        for (PosPrintJob job : _printQueue.getPrintJobs()) {
            html.createTableRow(new String[] { String.valueOf(job.getJobId()), job.getSource(),
                    String.valueOf(job.getStatus()), String.valueOf(job.getTime()) });
        }
        html.closeTable();
        return html.toString();
    }

    /**
     * Pause printing of jobs on the queue.
     * 
     * @return The list of jobs.
     */
    public String pause() {
        _printQueue.pause();
        return listJobs();
    }

    /**
     * Add a raw print job to the queue.
     * 
     * @param argSource The name of the source for the print job.
     * @param argData The data to be printed.
     * @return HTML string containing a table of jobs.
     */
    public String print(String argSource, String argData) {
        IRcpt rcpt = new Rcpt(argData, argSource);
        _printQueue.enqueueRemoteJob(argSource, rcpt);
        return listJobs();
    }

    /**
     * Print a barcode built from the arguments.
     * 
     * @param argSource The name of the source of the job.
     * @param argEncoding The encoding of the barcode; CODE93 if null.
     * @param argData The barcode data.
     * @return HTML string containing a table of jobs.
     * @throws IOException if the barcode element cannot be built
     */
    public String printBarcode(String argSource, String argEncoding, String argData)
            throws IOException {
        IRcpt rcpt = new Rcpt();
        IDocElementFactory ef = RcptElementFactory.getInstance();
        BarcodeType encoding;
        // A null encoding gives CODE93, but an unknown name is rejected rather than defaulted.
        if (argEncoding == null) {
            encoding = BarcodeType.CODE93;
        } else {
            encoding = BarcodeType.forName(argEncoding);
            if (encoding == null) {
                throw new IllegalArgumentException("unknown encoding [" + argEncoding + "]");
            }
        }
        Barcode barcode = new Barcode(argData, encoding, null);
        // The barcode is centred with its text below; the page-break elements follow so the
        // barcode ends its own page.
        IBarcodeElement barcodeElement = ef.makeBarcodeElement(barcode, AlignmentType.CENTER,
                BarcodeTextType.BELOW, 0, 0, null);
        rcpt.appendElement(barcodeElement);
        for (IDocElement pb : ef.getPageBreakElements()) {
            rcpt.appendElement(pb);
        }
        _printQueue.enqueueRemoteJob(argSource, rcpt);
        return listJobs();
    }

    /**
     * Resume the print queue.
     * 
     * @return The list of jobs.
     */
    public String resume() {
        _printQueue.resume();
        return listJobs();
    }

    /**
     * Enable or disable remote queueing.
     * 
     * @param newValue whether remote jobs may be queued.
     */
    public void setRemoteQueueingEnabled(boolean newValue) {
        _printQueue.setRemoteQueueingEnabled(newValue);
    }

    /** {@inheritDoc} */
    @Override
    public void start() {
        // Starting the bean only enables remote queueing, and stopping only disables it; the queue
        // is never paused or flushed here.
        _printQueue.setRemoteQueueingEnabled(true);
    }

    @Override
    public void startMBean() {
        start();
    }

    /** {@inheritDoc} */
    @Override
    public void stop() {
        _printQueue.setRemoteQueueingEnabled(false);
    }

}
