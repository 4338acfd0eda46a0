/*
 * Keeps a FIFO of elements, each stamped with its insertion time, and silently discards any
 * element whose age has reached the maximum when it reaches the head during a poll. put and add
 * enqueue without locking, while both poll forms hold one shared lock. The lock lets only one
 * consumer at a time dequeue and discard. The timed poll keeps waiting in short slices until a
 * live element appears, the deadline passes or the caller's interrupt flag is set.
 */
package dtv.hardware.util;

import dtv.util.CompositeObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A queue that discards elements older than a maximum age.
 *
 * @param <T>
 */
public class AgedQueue<T> {
    /**
     * Serializes consumers only; put never takes it, so producers are never blocked by a consumer
     * that is waiting.
     */
    private final Lock lock_ = new ReentrantLock();
    private final BlockingQueue<CompositeObject.TwoPiece<Long,T>> queue_ = 
        new LinkedBlockingQueue<CompositeObject.TwoPiece<Long,T>>();
    /**
     * Maximum age in milliseconds; an entry expires once its age is equal to or greater than this
     * value.
     */
    private final long maxAge_;

    public AgedQueue(long argMaxAge, TimeUnit argUnit) {
        // For example, (5, SECONDS) becomes 5000 ms.
        maxAge_ = argUnit.toMillis(argMaxAge);
    }

    /**
     * Always returns true, since the backing queue is unbounded.
     */
    public boolean add(T argObject) {
        put(argObject);
        return true;
    }

    public T poll() {
        lock_.lock();
        try {
            CompositeObject.TwoPiece<Long,T> entry = queue_.poll();
            while (entry != null) {
                long age = System.currentTimeMillis() - entry.a();
                // Strict comparison: an entry put at 1000 ms and polled at 6000 ms with a 5000 ms
                // maximum has age 5000 and is dropped.
                if (age < maxAge_) {
                    return entry.b();
                }
                else {
                    entry = queue_.poll();
                }
            }
            // Reached when the queue was empty or every remaining entry had expired; expired
            // entries are gone for good.
            return null;
        }
        finally {
            lock_.unlock();
        }
    }

    public T poll(long argTimeout, TimeUnit argUnit) throws InterruptedException {
        return poll(argTimeout, argUnit, null);
    }

    public T poll(long argTimeout, TimeUnit argUnit, AtomicBoolean argInterrupt) throws InterruptedException {

        // The deadline is fixed before taking the lock, so time spent waiting for another consumer
        // counts against the timeout.
        long timeoutTime = System.currentTimeMillis() + argUnit.toMillis(argTimeout);
        // Throws InterruptedException if the thread is interrupted while waiting for the lock.
        lock_.lockInterruptibly();
        try {
            CompositeObject.TwoPiece<Long,T> entry = queue_.poll();
            // The flag is only checked between waits, so setting it takes effect after the current
            // wait of at most 100 ms.
            while (System.currentTimeMillis() < timeoutTime && (argInterrupt == null || !argInterrupt.get())) {
                if (entry != null) {
                    long age = System.currentTimeMillis() - entry.a();
                    if (age < maxAge_) {
                        return entry.b();
                    }
                }
                // use a poll wait in order to refresh age of head element
                entry = queue_.poll(100, TimeUnit.MILLISECONDS);
            }
            // Also reached with an entry already dequeued if the deadline passes first; a live
            // one is still returned rather than dropped.
            if (entry != null && System.currentTimeMillis() - entry.a() < maxAge_) {
                return entry.b();
            }
            return null;
        }
        finally {
            lock_.unlock();
        }
    }

    public void put(T argObject) {
        // The timestamp is taken here, at insertion, so age measures time spent in the queue.
        queue_.add(CompositeObject.make(System.currentTimeMillis(), argObject));
    }

    public int size() {
        // Counts expired entries that no poll has discarded yet.
        return queue_.size();
    }


}
