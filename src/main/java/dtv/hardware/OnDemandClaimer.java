package dtv.hardware;

import dtv.util.DtvThreadFactory;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to handle jpos devices which need to be claimed when needed for an operations and then
 * need to be released after some amount of inactivity.
 */
public class OnDemandClaimer {
  /**
   * Claims a device on first use and releases it on a daemon thread once no use has renewed the
   * timeout.
   */
  private final static Logger logger_ = LogManager.getLogger(OnDemandClaimer.class);

  private final Lock deviceLock_ = new ReentrantLock();
  private final AbstractDtvJposDevice<?> device_;
  private long timeout_ = 0;
  private boolean claimed_ = false;
  private Thread releaseThread_;
  private final ThreadFactory threadFactory_ = DtvThreadFactory.makeForDaemons("OnDemandReleaseThread");
  private final Runnable releaseWorker_ = new Runnable() {

    @Override
    public void run() {
      try {
        logger_.debug("starting timer");
        // Loops because ensureClaimed may push timeout_ further out while this thread sleeps.
        while(System.currentTimeMillis() < timeout_) {
          logger_.debug(() ->"TIMER::\nSystem.currentTimeMillis()="+System.currentTimeMillis()+"\n\tTIMEOUT: "+timeout_);
          Thread.sleep(timeout_ - System.currentTimeMillis());
        }
        // The device is released under the lock so ensureClaimed cannot re-claim mid-release;
        // clearing releaseThread_ lets the next claim start a new timer.
        deviceLock_.lock();
        if(System.currentTimeMillis() < timeout_) {
          // timeout_ was extended after the loop exited; keep timing instead of releasing.
          deviceLock_.unlock();
          run();
          return;
        }
        releaseThread_ = null;
        try {
          device_.disableAndRelease();
          claimed_ = false;
        } finally {
          deviceLock_.unlock();
        }

      } catch (InterruptedException e) {
        // an interruption ends the timer without releasing the device
      }
    }
  };

  public OnDemandClaimer(final AbstractDtvJposDevice<?> argDevice) {
    super();
    device_ = argDevice;
  }

  /**
   * Ensures that a device is claimed for use and restarts an inactivity timer
   * 
   * @param argMilliseconds
   */
  public void ensureClaimed(final int argMilliseconds) {
    // Deadline computed before taking the lock, e.g. now 1000 plus 500 gives 1500.
    long newTimeout = System.currentTimeMillis() + argMilliseconds;
    deviceLock_.lock();
    try {
      if(claimed_) {
        // The timeout only ever moves later; a shorter request never cuts an existing claim short.
        if(newTimeout > timeout_) {
          timeout_ = newTimeout;
        }
      } else {
        // If claiming throws, claimed_ stays false and no timer is started.
        device_.claimAndEnable();
        claimed_ = true;
        timeout_ = newTimeout;
        ensureRunning();
      }
    } finally {
      deviceLock_.unlock();
    }

  }

  /**
   * Must be called while holding deviceLock_; starts a timer thread only if none is alive.
   */
  private void ensureRunning() {
    if(releaseThread_ == null || !releaseThread_.isAlive()) {
      releaseThread_ = threadFactory_.newThread(releaseWorker_);
      releaseThread_.start();
    }
  }
}
