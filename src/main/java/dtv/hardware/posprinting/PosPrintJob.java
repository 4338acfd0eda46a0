/*
 * Represents one queued print job. The constructor stamps it with a new sequential id, the queue
 * time, its source and its receipt stack, all kept in a serializable bean. Package-private status
 * methods update the bean under the job's monitor and call notifyAll, which wakes any thread
 * blocked in waitForPrintCompletion. That method returns once a finished status is reached and
 * throws a recorded page-break exception while the job is paused. It then rethrows any recorded
 * print error once. Jobs compare by id, which rises with each job created.
 */
package dtv.hardware.posprinting;

import dtv.util.DateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class PosPrintJob implements Comparable<PosPrintJob> {

    /**
     * Shared by all jobs; getAndIncrement gives each job a distinct id even when jobs are created
     * on several threads at once.
     */
    private static AtomicInteger nextJobId_ = new AtomicInteger();

    private final PosPrintJobBean bean_ = new PosPrintJobBean();
    /**
     * Set by setPrintError, then thrown and cleared by waitForPrintCompletion after the job
     * finishes, so only the first waiter after the error sees it.
     */
    private PosPrinterException printError_;
    /**
     * While non-null, waitForPrintCompletion throws it instead of waiting. Only
     * setPageBreakException changes it, so every call throws it until it is reset to null.
     */
    private PageBreakException pageBreakException_;
    /**
     * Either the exception passed in at construction or the last page break thrown to a waiter; it
     * is kept until clearPreviousException.
     */
    private PageBreakException previousException_;

    public PosPrintJob(RcptStack argRcpts, PageBreakException argPreviousException, boolean argUseBackup) {
        // Defaults the source to "LOCAL" and marks the job as local.
        this("LOCAL", true, argRcpts, argPreviousException, argUseBackup);
    }

    public PosPrintJob(String argSource, boolean argIsLocal, RcptStack argRcpts, PageBreakException argPreviousException, boolean argUseBackup) {
        bean_.setSource(argSource);
        bean_.setLocal(argIsLocal);
        bean_.setJobId(nextJobId_.getAndIncrement());
        bean_.setRcpts(argRcpts);
        bean_.setUseBackup(argUseBackup);
        // Stored as epoch milliseconds; getTime wraps it in a new Date on each call.
        bean_.setQueueTime(DateUtils.getNewDate().getTime());
        previousException_ = argPreviousException;
    }

    public void clearPreviousException() {
        previousException_ = null;
    }

    @Override
    public int compareTo(PosPrintJob o) {
        return Integer.compare(getJobId(), o.getJobId());
    }

    public int getJobId() {
        return bean_.getJobId();
    }

    public PageBreakException

    getPreviousException() {
        return previousException_;
    }

    public RcptStack

    getRcptStack() {
        return bean_.getRcpts();
    }

    public String getSource() {
        return bean_.getSource();
    }

    public PrintJobStatus getStatus() {
        return bean_.getStatus();
    }

    public java.util.Date getTime() {
        return new Date(bean_.getQueueTime());
    }

    public boolean isLocal() {
        return bean_.isLocal();
    }

    /**
     * The loop means an InterruptedException does not end the wait; only a finished status or a
     * page break leaves it.
     */
    public void waitForPrintCompletion() throws PosPrinterException, PageBreakException {
        while(true) {
            try {
                synchronized (this) {
                    if(isFinished()) {
                        break;
                    }
                    // Checked before wait() so a page break that was set before this call is
                    // reported at once, not after the next notify.
                    if(pageBreakException_ != null) {
                        PageBreakException ex = pageBreakException_;
                        previousException_ = ex;
                        throw ex;
                    }

                    wait();

                    // Rechecked after waking because setPageBreakException moves the status to
                    // PAGE_BREAK, which is not finished; without this check the loop would wait
                    // again.
                    if(pageBreakException_ != null) {
                        PageBreakException ex = pageBreakException_;
                        previousException_ = ex;
                        throw ex;
                    }
                }
            }
            catch (InterruptedException ex) {
                // keep waiting until the job is finished
            }
        }
        // ERROR is a finished status, so setPrintError both ends the loop and leaves the error
        // here to be thrown.
        if(printError_ != null) {
            PosPrinterException ex = printError_;
            printError_ = null;
            throw ex;
        }
    }


    void cancel() {
        setStatus(PrintJobStatus.CANCELED);
    }

    void complete() {
        setStatus(PrintJobStatus.COMPLETE);
    }

    void pending() {
        setStatus(PrintJobStatus.PENDING);
    }


    /**
     * A null argument only clears the field and leaves the status as it was.
     */
    void setPageBreakException(PageBreakException argEx) {
        pageBreakException_ = argEx;
        if(argEx != null) {
            setStatus(PrintJobStatus.PAGE_BREAK);
        }
    }


    void setPrintError(PosPrinterException argError) {
        printError_ = argError;
        if(argError != null) {
            setStatus(PrintJobStatus.ERROR);
        }
    }

    boolean useBackup() {
        return bean_.isUseBackup();
    }


    private boolean isFinished() {
        synchronized (this) {
            PrintJobStatus status = bean_.getStatus();
            // A null status counts as not finished.
            return status == null ? false :status.isFinished();
        }
    }


    private void setStatus(PrintJobStatus newValue) {
        synchronized (this) {
            bean_.setStatus(newValue);
            // Drops the receipts once the job is CANCELED, ERROR or COMPLETE, so getRcptStack
            // returns null afterwards.
            if(newValue.isFinished()) {
                bean_.setRcpts(null);
            }
            // Wakes every thread in waitForPrintCompletion so it checks the status and the page
            // break again.
            notifyAll();
        }
    }

    /**
     * Serializable holder for the job's data; the status starts as PENDING, which is not finished.
     */
    public static class PosPrintJobBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String source_;
        private boolean isLocal_;
        private int jobId_;
        private boolean useBackup_;
        private RcptStack rcpts_;
        private long queueTime_;
        private PrintJobStatus status_ = PrintJobStatus.PENDING;

        protected int getJobId() {
            return jobId_;
        }

        protected long getQueueTime() {
            return queueTime_;
        }

        protected RcptStack getRcpts() {
            return rcpts_;
        }

        protected String getSource() {
            return source_;
        }

        protected PrintJobStatus getStatus() {
            return status_;
        }

        protected boolean isLocal() {
            return isLocal_;
        }

        protected boolean isUseBackup() {
            return useBackup_;
        }

        protected void setJobId(int argJobId) {
            jobId_ = argJobId;
        }

        protected void setLocal(boolean argIsLocal) {
            isLocal_ = argIsLocal;
        }

        protected void setQueueTime(long argQueueTime) {
            queueTime_ = argQueueTime;
        }

        protected void setRcpts(RcptStack argRcpts) {
            rcpts_ = argRcpts;
        }

        protected void setSource(String argSource) {
            source_ = argSource;
        }

        protected void setStatus(PrintJobStatus argStatus) {
            status_ = argStatus;
        }

        protected void setUseBackup(boolean argUseBackup) {
            useBackup_ = argUseBackup;
        }

    }

}
