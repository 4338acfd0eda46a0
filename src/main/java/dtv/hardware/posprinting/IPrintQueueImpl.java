package dtv.hardware.posprinting;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * Print queue of pending jobs that also supports putting a job back at the head and removing by
 * position, on top of the standard Collection operations.
 */
public interface IPrintQueueImpl extends Collection<PosPrintJob> {
    /**
     * Adds a job to the front of the queue.
     * 
     * @param argJob the job to re-add
     */
    public void readdFirst(PosPrintJob argJob);

    /**
     * Removes and returns the head of the queue, waiting if necessary up to the
     * specified wait time.
     * 
     * @param argTimeToWait the time to wait
     * @param argUnit the unit of the wait time
     * @return the head of the queue
     * @throws InterruptedException
     */
    public PosPrintJob poll(int argTimeToWait, TimeUnit argUnit)
            throws InterruptedException;

    /**
     * Removes the object at the specified position in this queue and returns
     * it.
     * 
     * @param argPosition the position of the job
     * @return the removed job
     */
    public PosPrintJob remove(int argPosition);

}
