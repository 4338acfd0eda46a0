package dtv.hardware.service.msr;

import org.apache.log4j.Logger;

public class WedgeMsrNotifierThread extends Thread {
    private static final Logger logger_ = Logger.getLogger(WedgeMsrNotifierThread.class);

    private final Object lock_ = new Object();
    private volatile boolean exitRequested_ = false;
    private long checkTimeStamp_;
    private final WedgeMsrService parent_;
    private final int interTrackTimeout_;

    /**
     * Creates a new WedgeMsrNotifierThread object.
     *
     * @param argParent an instance of WedgeMsrService
     * @param argInterTrackTimeout the timeout that will trigger event generation based on a period of inactivity
     */
    public WedgeMsrNotifierThread(WedgeMsrService argParent, int argInterTrackTimeout) {
        super("WedgeMsrNotifyThread");
        this.parent_ = argParent;
        this.interTrackTimeout_ = argInterTrackTimeout;
    }

    /**
     * Cause this thread to eventually terminate.
     */
    public void requestExit() {
        synchronized (this.lock_) {
            this.exitRequested_ = true;
            // wake the thread if it is waiting for a track
            this.lock_.notifyAll();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        // The flag is volatile, so requestExit is seen even between waits.
        while (!this.exitRequested_) {
            synchronized (this.lock_) {
                // A zero timestamp means no swipe is in progress, so the thread waits until
                // trackRead or requestExit calls notifyAll.
                if (this.checkTimeStamp_ == 0) {
                    try {
                        this.lock_.wait();
                    } catch (InterruptedException ex) {
                        logger_.debug("Thread Interrupted", ex);
                    }
                } else {
                    logger_.debug("checking time");
                    // Once interTrackTimeout ms pass with no further track, the swipe is treated
                    // as complete and a single readComplete is raised.
                    if (System.currentTimeMillis() > this.checkTimeStamp_) {
                        this.checkTimeStamp_ = 0L;
                        this.parent_.readComplete();
                    }
                }
            }
            try {
                // Polling every 100 ms means completion can come up to about 100 ms after the
                // timeout.
                sleep(100L);
            } catch (InterruptedException ex) {
                logger_.debug("Thread Interrupted", ex);
            }
        }
        logger_.debug("*** WEDGE MSR NOTIFIER THREAD EXITING ***");
    }

    /**
     * Must be called when a track has been read, so the timeout can be properly effected.
     */
    public void trackRead() {
        synchronized (this.lock_) {
            // Input is cleared only on the first track of a swipe; later tracks extend the
            // deadline and keep the data already collected.
            if (this.checkTimeStamp_ == 0) {
                this.parent_.clearInput();
            }
            this.checkTimeStamp_ = System.currentTimeMillis() + this.interTrackTimeout_;
            this.lock_.notifyAll();
        }
        logger_.info("checkTimeStamp_=" + this.checkTimeStamp_);
    }
}
