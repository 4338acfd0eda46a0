package dtv.hardware.posprinting;

import dtv.hardware.rcptbuilding.IRcpt;

import java.util.concurrent.Semaphore;

/**
 * This {@link AbstractPrintQueue} implementation handles each print job synchronously when it is
 * enqueued, without the queuing/threading features of the non-blocking implementations.
 */
public class BlockingPrintQueue extends AbstractPrintQueue {
    /**
     * Static, so at most one job is printed at a time across every instance of this class in the
     * process.
     */
    private static final Semaphore PRINTING_LOCK = new Semaphore(1);
    /** Whether the calling thread holds the lock, so a failed acquire is not released. */
    private static final ThreadLocal<Boolean> HOLDS_LOCK = ThreadLocal.withInitial(() -> false);

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelPrintJob(int argJobId) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int enqueueJob(PosPrintJob argJob) {
        // Runs on the calling thread, so enqueueJob returns only after the job has been handled.
        handleJob(argJob);
        return argJob.getJobId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int enqueueRemoteJob(String argSource, IRcpt argRcpt) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flush() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPendingCount() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PosPrintJob[] getPrintJobs() {
        return new PosPrintJob[0];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getRemoteQueueingEnabled() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPaused() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() {
        throw new UnsupportedOperationException();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resume() {
        throw new UnsupportedOperationException();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRemoteQueueingEnabled(boolean argEnabled) {
        // Remote queueing may be switched off at any time, but switching it on is refused because
        // this queue has no queue to hold remote jobs.
        if (argEnabled)
        {
            throw new IllegalStateException();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void shutdown() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleJobFinish() {
        // Pairs with a successful acquire in handleJobStarting only.
        if (HOLDS_LOCK.get()) {
            HOLDS_LOCK.set(false);
            PRINTING_LOCK.release();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleJobStarting() {
        try {
            PRINTING_LOCK.acquire();
            HOLDS_LOCK.set(true);
        } catch (InterruptedException ex) {
            // The interrupt is wrapped in an unchecked exception and no permit is taken, so
            // handleJobFinish does not release in that case.
            throw new RuntimeException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isExiting() {
        return false;
    }
}
