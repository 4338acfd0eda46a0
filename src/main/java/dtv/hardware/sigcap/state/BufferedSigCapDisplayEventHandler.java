/*
 * Coalesces display state changes so the wrapped listener receives only the newest pending state,
 * delivered on one daemon thread. Each incoming state overwrites a shared slot and queues the
 * worker. The worker takes and clears that slot, forwards the state, then pauses one second, so a
 * burst of changes collapses to its latest state. Tender-line cancellations skip the buffer and
 * are forwarded directly on the caller's thread.
 */
package dtv.hardware.sigcap.state;

import dtv.util.DtvThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BufferedSigCapDisplayEventHandler implements
		ISigCapDisplayStateChangeListener {

	private static final Logger logger_ = LogManager
			.getLogger(BufferedSigCapDisplayEventHandler.class);

	private final ScheduledExecutorService displayBufferExecutorService_;
	private final ISigCapDisplayStateChangeListener callback_;

	/**
	 * Holds the newest unsent state; null means nothing is pending.
	 */
	private final AtomicReference<DeviceTranState> lastState_ = new AtomicReference<DeviceTranState>(
			null);
	private final Runnable worker_ = new Runnable() {

		@Override
		public void run() {
			logger_.debug("...starting");
			try {
				// any pending state?
				logger_.debug("...reading");
				// getAndSet clears the slot atomically, so extra queued runs find null and return
				// at once without notifying or sleeping.
				DeviceTranState newState = lastState_.getAndSet(null);
				if (null != newState) {
					// publish it....
					try {
						logger_.debug("...notifying");
						BufferedSigCapDisplayEventHandler.this.callback_
								.handleDisplayStateChange(newState);
					} catch (Exception ex) {
						logger_.error("CAUGHT EXCEPTION", ex);
					}
					
					// rate limit
					logger_.debug("...sleeping");
					// Blocks the single executor thread, so queued runs wait while newer states
					// overwrite the slot.
					Thread.sleep(1000L);
				}
			} catch (InterruptedException ex) {
				logger_.debug("CAUGHT EXCEPTION", ex);
			} catch (Throwable ex) {
				logger_.fatal("CAUGHT EXCEPTION", ex);
			}
		}

	};

	public BufferedSigCapDisplayEventHandler(
			ISigCapDisplayStateChangeListener argCallback) {
		callback_ = argCallback;
		displayBufferExecutorService_ = Executors
				.newSingleThreadScheduledExecutor(DtvThreadFactory
						.makeForDaemons("BufferedSigCapDisplayEventHandlerThread"));
	}

	/** {@inheritDoc} */
	@Override
	public void handleDisplayStateChange(final DeviceTranState argState) {
		lastState_.set(argState);
		displayBufferExecutorService_.execute(worker_);
	}

	@Override
	public void handleTenderLineCanceled() {
		this.callback_.handleTenderLineCanceled();
	}

}
