package dtv.hardware.posprinting;

import dtv.hardware.rcptbuilding.EmailRcpt;
import dtv.hardware.rcptbuilding.IRcpt;

import java.util.Collection;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Print jobs are consumed by one worker thread running run(); callers add jobs through the
 * synchronized methods, and completed or cancelled jobs move to a bounded history list.
 */
public class ConcurrentPrintQueue extends AbstractPrintQueue implements Runnable {
    private static final Logger LOG = LogManager.getLogger(ConcurrentPrintQueue.class);

    /**
     * Minimum number of completed jobs that will be kept for history.
     */
    private static final int DEFAULT_COMPLETE_JOB_LIST_SIZE = 10;

    /**
     * Minimum amount of time completed jobs should be stored for after successful completion.
     */
    private static final int DEFAULT_MINIMUM_EVICTION_AGE = 5;
    private static final TimeUnit DEFAULT_MINIMUM_EVICTION_AGE_UNIT = TimeUnit.MINUTES;
    /**
     * Five minutes converted to milliseconds gives 300000, which fits easily in an int.
     */
    private static final int DEFAULT_MINIMUM_EVICTION_AGE_MS = (int)DEFAULT_MINIMUM_EVICTION_AGE_UNIT
        .toMillis(DEFAULT_MINIMUM_EVICTION_AGE);

    /**
     * Shared across all instances so every worker thread started by reset() gets a distinct name
     * suffix.
     */
    private static AtomicInteger THREAD_INDEX = new AtomicInteger(0);

    private final BlockingDeque<PosPrintJob> printQueue_ = new LinkedBlockingDeque<>();

    private final CompletedJobList completeQueue_;
    private Thread queueThread_;
    /**
     * Read by the worker thread without synchronization; a stop request takes effect after the
     * current poll or job finishes.
     */
    private boolean isExiting_ = false;
    private boolean isPaused_ = false;
    private boolean remoteQueueingEnabled_ = false;

    /**
     * Creates a new instance of ConcurrentPrintQueue using default values for completed job list size and eviction age.
     */
    public ConcurrentPrintQueue() {
        this(DEFAULT_COMPLETE_JOB_LIST_SIZE, DEFAULT_MINIMUM_EVICTION_AGE_MS);
    }

    /**
     * Creates a new instance of ConcurrentPrintQueue
     */
    public ConcurrentPrintQueue(int argCompletedJobListSize, int argEvictionAgeMs) {
        this.completeQueue_ = new CompletedJobList(argCompletedJobListSize, argEvictionAgeMs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void cancelPrintJob(int argJobId) {
        // The loop does not stop at the first match, so if two queued jobs share an id, the last
        // one wins.
        PosPrintJob found = null;
        for (PosPrintJob pj : printQueue_) {
            if (pj.getJobId() == argJobId) {
                found = pj;
            }
        }
        if (found != null) {
            // The job is cancelled before leaving the pending queue, and it is kept in the history
            // list so it still shows in getPrintJobs().
            found.cancel();
            printQueue_.remove(found);
            completeQueue_.add(found);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized int enqueueJob(PosPrintJob argJob) {
        printQueue_.add(argJob);
        return argJob.getJobId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int enqueueRemoteJob(String argSource, IRcpt argRcpt) {
        // Remote receipts are always pointed at the configured remote print target before they are
        // queued.
        argRcpt.setPrinterTargetInfo(getHardwareMgr().getHardwareConfig()
                .getPrintTargetFromRemote());
        return enqueueJob(new PosPrintJob(argSource, false,
                new RcptStack(new IRcpt[] { argRcpt }), (PageBreakException)null, false));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void flush() {
        LinkedList<PosPrintJob> removed = new LinkedList<>();
        // Draining first means jobs added during the flush are either cancelled here or cleared by
        // reset() below.
        printQueue_.drainTo(removed);
        completeQueue_.addAll(removed);
        removed.forEach(pj -> pj.cancel());
        // Stops the current worker and starts a fresh one through reset(), so the queue keeps
        // working after a flush.
        shutdown();
        reset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized int getPendingCount() {
        return printQueue_.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized PosPrintJob[] getPrintJobs() {
        //Retrieve all print jobs via a natural sort (via Comparable) and add them
        //to an array and return.
        Collection<PosPrintJob> printJobs = new TreeSet<PosPrintJob>();
        // The TreeSet orders pending and completed jobs by their natural ordering, and jobs that
        // compare as equal appear only once.
        printJobs.addAll(printQueue_);
        completeQueue_.collect(printJobs);
        return printJobs.toArray(new PosPrintJob[printJobs.size()]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean getRemoteQueueingEnabled() {
        return remoteQueueingEnabled_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPaused() {
        return isPaused_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() {
        this.isPaused_ = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void reset() {
        this.isExiting_ = false;
        this.isPaused_ = false;
        printQueue_.clear();
        completeQueue_.clear();

        // Each reset starts a new daemon thread, so a worker left running will not keep the JVM
        // alive at exit.
        queueThread_ = new Thread(getHardwareMgr().getHardwareThreadGroup(), this,
                "PosPrintThread-" + THREAD_INDEX.incrementAndGet());
        queueThread_.setDaemon(true);
        queueThread_.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resume() {
        isPaused_ = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        while (!isExiting()) {
            try {
                PosPrintJob job = getNextJob();
                // While paused, a polled job is pushed back to the head of the queue so it keeps
                // its place; the loop then polls it again about every second.
                if (isPaused_) {
                    if (job != null) {
                        printQueue_.addFirst(job);
                        Thread.sleep(1000);
                    }
                } else if (job != null) {
                    // The job goes into the history before it is handled, so it is listed even if
                    // handleJob throws.
                    completeQueue_.add(job);
                    handleJob(job);
                }
            } catch (InterruptedException ex) {
                // An interrupt during shutdown is expected and is not logged; otherwise it is
                // reported. In both cases the interrupt flag is restored and the loop ends.
                if (!isExiting()) {
                    LOG.error("CAUGHT EXCEPTION", ex);
                }
                Thread.currentThread().interrupt();
                break;
            } catch (Throwable ex) {
                LOG.error("CAUGHT EXCEPTION", ex);
            }
        }
        LOG.warn("Print Queue thread exiting");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setRemoteQueueingEnabled(boolean argValue) {
        remoteQueueingEnabled_ = argValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void shutdown() {
        if (queueThread_ != null) {
            try {
                requestStop();
                // Waits at most 100 ms for the worker to see the exit flag, then interrupts it so
                // a blocking poll or print returns.
                queueThread_.join(100);
            } catch (InterruptedException ex) {
                // Ignored
            }
            if (queueThread_.isAlive()) {
                queueThread_.interrupt();
            }
            queueThread_ = null;
        }
    }

    /**
     * Determines whether the specified thread is exiting.
     *
     * @return true if the thread is exiting; false otherwise.
     */
    @Override
    protected boolean isExiting() {
        return isExiting_;
    }

    /**
     * Determines whether this receipt should actually be printed. A receipt is printed if its receipt stack says so
     * or if it is not an Email receipt.
     *
     * @param argJob
     *            the current print job
     * @param argRcpt
     *            the current receipt to print
     *
     * @return true if the receipt should be printed; false otherwise.
     *
     */
    protected boolean shouldPrintReceipt(PosPrintJob argJob, IRcpt argRcpt) {
        // Non-email receipts are always printed; email receipts print only when their stack asks
        // for it.
        return argJob.getRcptStack().shouldPrintReceipt() || !(argRcpt instanceof EmailRcpt);
    }

    /**
     * Retrieve the next print job from the queue, waiting up to one second.
     *
     * @return The PosPrintJob that is next in the queue, or <code>null</code> if none arrived in time.
     *
     * @throws InterruptedException
     *             if interrupted.
     */
    private PosPrintJob getNextJob() throws InterruptedException {
        // The one-second timeout lets the loop check isExiting() regularly even when no jobs
        // arrive.
        return printQueue_.poll(1, TimeUnit.SECONDS);
    }

    /**
     * Request that the print thread shut down after completing the current receipt
     */
    private void requestStop() {
        this.isExiting_ = true;
    }

}
