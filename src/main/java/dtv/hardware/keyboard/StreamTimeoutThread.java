/*
 * One-shot timer for a key stream: the thread sleeps the given number of milliseconds, then calls
 * the dispatcher's streamTimeout unless setCompleted was called first. The completion flag is read
 * and written under this object's monitor, so the key thread and the timer see the same value.
 * Each instance is named from a static counter.
 */
package dtv.hardware.keyboard;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Thread used to handle stream timeout.
 * 
 */
class StreamTimeoutThread extends Thread {

	private static final Logger logger = LogManager.getLogger(StreamTimeoutThread.class);
	private static int threadCounter_ = 0;
	private boolean scanCompleted = false;
	private final IPosKeyEventDispatcher parent;
	private final int timeout;

	public StreamTimeoutThread(int argTimeOut,IPosKeyEventDispatcher argParent, ThreadGroup argThreadGroup) {
		super(argThreadGroup, "StreamTimeoutThread" + (++threadCounter_));
		timeout = argTimeOut;
		parent = argParent;
	}

	@Override
	public void run() {
	    
	    try {
            Thread.sleep(timeout);
            // Checked only after the full sleep; completion before that suppresses the callback.
            if (!isScanCompleted()) {
                parent.streamTimeout();
            }
	    } catch (Exception ex) {
	        // An interrupt during sleep lands here too, so no timeout callback is made.
	        logger.warn("caught unexpected exception", ex);
	    }
	}
	
	synchronized boolean isScanCompleted() {
	    return scanCompleted;
	}

	synchronized void setCompleted() {
	    scanCompleted = true;
	}

}
