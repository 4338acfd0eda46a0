package dtv.hardware.custdisplay;

import dtv.util.FixedList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class implements a buffering system for customer display events. The intention is to allow POS services
 * to interact with the customer display in a data-centric manner, relying on the display handler to decide the
 * layout and content of the physical display.
 * 
 * Multithreading concerns:
 * 1) The incoming (nominally producer) thread may continue to add objects while the filter method is in progress.
 * 2) Incoming objects may be static-shared IFormattable objects that change internally over time.
 * 3) The consumer thread is resilient to new source (per item) objects appearing in the list while in progress.
 *
 * Multithreading strategy:
 * 1) Copy updates_ to process in a separate array. Clear the source array.
 * 2) Iterating from the end of the array towards the beginning, process the latest items first. 
 *    Eventually, updates_ will be either be empty, or we can skip data.
 *
 */
public class BufferedDisplayEventHandler implements IBufferedDisplayEventHandler {

    private static final Logger logger_ = LogManager.getLogger(BufferedDisplayEventHandler.class);

    private final IBufferedDisplayCallback callback_;
    /**
     * Holds at most 50 pending objects between the adding threads and the run loop; every access
     * other than the size check is guarded by synchronizing on this collection.
     */
    private final Collection<Object> updates_ = new FixedList(50);
    private volatile boolean isExiting_ = false;
    public BufferedDisplayEventHandler(IBufferedDisplayCallback argCallback) {
        super();
        callback_ = argCallback;
    }

    /** {@inheritDoc} */
    @Override
    public void add(Object argObject) {
        // Adding under the collection lock keeps the add from interleaving with the copy-and-clear
        // step in run.
        synchronized (updates_) {
            updates_.add(argObject);
        }
        // Wakes the run loop if it is waiting on this object because the buffer was empty.
        synchronized (this) { 
            this.notifyAll();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void requestStop() {
        isExiting_ = true;
        synchronized (this) {
            this.notifyAll();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        // Reused on every pass so that objects left unprocessed after a pass are offered again on
        // the next pass.
        final List<Object> recentUpdates = new ArrayList<Object>();
        try {
            while (!isExiting_) {
                if (updates_.size() != 0) {
                    // Copy and clear under one lock so that an object added during the copy is
                    // either copied or kept for the next pass, never lost.
                    synchronized(updates_) {
                        recentUpdates.addAll(updates_);
                        updates_.clear();
                    }
                    // Walks newest first; the first object the callback reports as fully handled
                    // ends the pass and discards all older objects in the batch.
                    for(int i = recentUpdates.size() - 1; i >= 0; i--) {
                        try {
                            Object object = recentUpdates.get(i);
                            if (callback_.display(object)) {
                                // removed to facilitate processing of the next set
                                recentUpdates.clear();                          
                                break;
                            }
                        } catch(Exception ex) {
                            logger_.error("CAUGHT EXCEPTION", ex);
                        }
                    }
                }
                boolean shouldWait = false;
                // Checked again after processing because producers may have added objects while
                // the callback was running.
                synchronized(updates_) {
                    shouldWait = updates_.isEmpty();
                }
               
                if (shouldWait) {
                    synchronized (this) {
                        synchronized (updates_) {
                            shouldWait = updates_.isEmpty();
                        }
                        // Waits until add or requestStop notifies; an interrupt here leaves the loop
                        // through the outer catch and ends the thread.
                        if (shouldWait && !isExiting_) {
                            this.wait();
                        }
                    }
                }
                try {
                    // Spaces passes at least half a second apart so a burst of updates is combined
                    // into one batch; an interrupt during this sleep is only logged and the loop
                    // goes on.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    logger_.error("CAUGHT EXCEPTION", ex); 
                }
            }
        } catch (InterruptedException e) {
            // End thread...nothing more to do!
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void setAmountDue(BigDecimal argAmtDue) {
    	// The value is set on the callback directly, then a placeholder object is queued so the
    	// run loop wakes and redraws.
    	callback_.setAmountDue(argAmtDue);
    	add(new Object());
    }

    /** {@inheritDoc} */
    @Override
    public void setChangeDue(BigDecimal argChangeDue) {
       callback_.setChangeDue(argChangeDue);
       add(new Object());
    }

    /** {@inheritDoc} */
    @Override
    public void subtotalMode(boolean newValue) {
        callback_.subtotalMode(newValue);
        add(new Object());
    }
}
