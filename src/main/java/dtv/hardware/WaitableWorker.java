package dtv.hardware;

import dtv.util.concurrent.Latch;

/**
 * A class used for executing a <code>Runnable</code> in another thread and then waiting on it.
 *
 * <code>
 *  WaitableWorker w = new WaitableWorker(someRunnable);
 *  new Thread(w).start();
 *  try {
 *    w.waitForCompletion();
 *  } catch (InterruptedException e) {
 *    // timeout
 *  }
 * </code>
 */
public class WaitableWorker implements Runnable {

  /**
   * Two minutes, in milliseconds.
   */
  private final static int DEFAULT_TIMEOUT = 120 * 1000;

  private final int timeout_;
  private final Runnable runnable_;
  private final Latch finished_ = new Latch();

  public WaitableWorker(Runnable argRunnable) {
    runnable_ = argRunnable;
    timeout_ = DEFAULT_TIMEOUT;
  }

  /**
   * Releases waiters without the runnable having finished.
   */
  public void abort() {
    finished_.release();
  }

  @Override
  public final void run() {
    try {
      runnable_.run();
    } finally {
      // Released in finally so waiters are freed even when the runnable throws.
      finished_.release();
    }
  }

  public void waitForCompletion() throws InterruptedException {
    // A timeout is reported as an InterruptedException subclass, so callers catching
    // InterruptedException also catch timeouts.
    if (!finished_.attempt(timeout_)) {
      throw new TimeoutException();
    }
  }

  private class TimeoutException extends InterruptedException {
    private static final long serialVersionUID = 6958415531023416032L;
  }
}
