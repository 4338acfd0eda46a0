package dtv.util.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A one-time gate: closed until {@link #release()}, open for good afterwards.
 */
public class Latch {

    /**
     * A count of one: the first release opens it, later ones change nothing.
     */
    private final CountDownLatch latch_ = new CountDownLatch(1);

    /** Opens the gate and wakes all waiters. */
    public void release() {
        latch_.countDown();
    }

    /**
     * Waits up to the time for the gate to open.
     *
     * @return whether it is open
     */
    public boolean attempt(long argMillis) throws InterruptedException {
        // True at once if already open, false when the time runs out; zero or less does not wait.
        return latch_.await(argMillis, TimeUnit.MILLISECONDS);
    }
}
