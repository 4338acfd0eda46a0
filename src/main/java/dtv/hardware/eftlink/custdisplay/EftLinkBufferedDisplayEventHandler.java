package dtv.hardware.eftlink.custdisplay;

import dtv.hardware.custdisplay.IBufferedDisplayCallback;
import dtv.hardware.custdisplay.IBufferedDisplayEventHandler;
import dtv.hardware.events.EftLinkSaleNotificationEvent;
import dtv.hardware.types.InputType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Buffers sale notifications by type on the caller's thread and replays them to the callback on
 * its own thread. Each bucket keeps everything since the last successful display, so a later stage
 * cannot be shown while an earlier one is pending.
 */
public class EftLinkBufferedDisplayEventHandler implements IBufferedDisplayEventHandler {
    private static final Logger _logger = Logger.getLogger(EftLinkBufferedDisplayEventHandler.class);

    private volatile boolean _isExiting = false;
    private final IBufferedDisplayCallback _callBack;

    /**
     * Holds exactly the three sale event type names put in by the constructor. Guarded by its own
     * monitor, which is separate from the monitor used for wait and notify.
     */
    private final Map<String, List<EftLinkSaleNotificationEvent>> _eventsMap = new HashMap<String, List<EftLinkSaleNotificationEvent>>();

    /**
     * Constructor
     *
     * @param argCallback the callback receiver
     */
    public EftLinkBufferedDisplayEventHandler(IBufferedDisplayCallback argCallback) {
        _callBack = argCallback;
        _eventsMap.put(InputType.SALE_START_EVENT_TYPE.getName(), new ArrayList<EftLinkSaleNotificationEvent>());
        _eventsMap.put(InputType.SALE_IN_PROGRESS_EVENT_TYPE.getName(), new ArrayList<EftLinkSaleNotificationEvent>());
        _eventsMap.put(InputType.SALE_END_EVENT_TYPE.getName(), new ArrayList<EftLinkSaleNotificationEvent>());
    }

    @Override
    public void add(Object argObject) {
        synchronized (_eventsMap) {
            EftLinkSaleNotificationEvent event = (EftLinkSaleNotificationEvent) argObject;
            // Works only for the three types the constructor registered. Any other type gives a
            // null list and a NullPointerException. A value other than an
            // EftLinkSaleNotificationEvent fails the cast.
            List<EftLinkSaleNotificationEvent> list = _eventsMap.get(event.getType().toString());
            list.add(event);
            _eventsMap.put(event.getType().toString(), list);
        }
        // The notify runs after the map lock is released. The worker checks the map and waits
        // while holding this object's monitor, so an add that lands between the check and the
        // wait still wakes it.
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public void requestStop() {
        // The flag is volatile and the notify wakes a waiting worker, so it ends the loop.
        _isExiting = true;
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public void run() {
        // These local lists build up across loop passes. Events that fail to display stay in them
        // and are offered to the callback again on the next pass.
        List<EftLinkSaleNotificationEvent> recentStartUpdates = new ArrayList<EftLinkSaleNotificationEvent>();
        List<EftLinkSaleNotificationEvent> recentInProcessUpdates = new ArrayList<EftLinkSaleNotificationEvent>();
        List<EftLinkSaleNotificationEvent> recentEndUpdates = new ArrayList<EftLinkSaleNotificationEvent>();
        try {
            while (!_isExiting) {
                // get the events
                synchronized (_eventsMap) {
                    // grab what we won't drop
                    recentStartUpdates.addAll(_eventsMap.get(InputType.SALE_START_EVENT_TYPE.getName()));
                    recentInProcessUpdates.addAll(_eventsMap.get(InputType.SALE_IN_PROGRESS_EVENT_TYPE.getName()));
                    recentEndUpdates.addAll(_eventsMap.get(InputType.SALE_END_EVENT_TYPE.getName()));

                    // clear what we were keeping
                    _eventsMap.put(InputType.SALE_START_EVENT_TYPE.getName(), new ArrayList<EftLinkSaleNotificationEvent>());
                    _eventsMap.put(InputType.SALE_IN_PROGRESS_EVENT_TYPE.getName(), new ArrayList<EftLinkSaleNotificationEvent>());
                    _eventsMap.put(InputType.SALE_END_EVENT_TYPE.getName(), new ArrayList<EftLinkSaleNotificationEvent>());
                }

                // The first event the callback accepts clears the whole list, so older and newer
                // queued starts are dropped together. If nothing is accepted, every entry is kept
                // for a retry.
                for (EftLinkSaleNotificationEvent object : recentStartUpdates) {
                    // process, and on success, clear and start again
                    if (_callBack.display(object)) {
                        recentStartUpdates.clear();
                        break;
                    }
                    // otherwise, keep trying
                }

                // A successful in-progress display also drops pending starts, since the sale has
                // already moved past them.
                for (EftLinkSaleNotificationEvent object : recentInProcessUpdates) {
                    // process, and on success, clear and start again
                    if (_callBack.display(object)) {
                        recentInProcessUpdates.clear();
                        recentStartUpdates.clear();
                        break;
                    }
                    // otherwise, keep trying
                }

                // A successful end display clears all three lists, so nothing from the finished
                // sale is replayed.
                for (EftLinkSaleNotificationEvent object : recentEndUpdates) {
                    // process, and on success, clear and start again
                    if (_callBack.display(object)) {
                        recentEndUpdates.clear();
                        recentStartUpdates.clear();
                        recentInProcessUpdates.clear();
                        break;
                    }
                    // otherwise, keep trying
                }

                // are we responsible to start or continue the process?
                boolean shouldWait = false;
                synchronized (this) {
                    synchronized (_eventsMap) {
                        // The worker sleeps only when nothing new has arrived since the drain
                        // and no undisplayed local events remain to be retried.
                        shouldWait = recentStartUpdates.isEmpty() && recentInProcessUpdates.isEmpty()
                                && recentEndUpdates.isEmpty()
                                && _eventsMap.get(InputType.SALE_START_EVENT_TYPE.getName()).isEmpty()
                                && _eventsMap.get(InputType.SALE_IN_PROGRESS_EVENT_TYPE.getName()).isEmpty()
                                && _eventsMap.get(InputType.SALE_END_EVENT_TYPE.getName()).isEmpty();
                    }
                    if (shouldWait && !_isExiting) {

                        // we're the one to start things, so wait to be notified when
                        // we should act again
                        // A monitor wait is interrupted by Thread.interrupt during shutdown, and
                        // that exits the loop through the outer catch.
                        wait();
                    }
                }
                // we know work will be available, but that the work's routine
                // renderer isn't ready yet
                try {
                    // This throttles retries to about two passes per second. An interrupt here is
                    // only logged, so the loop then checks _isExiting again.
                    Thread.sleep(500);
                } catch (InterruptedException argEx) {
                    _logger.error("CAUGHT EXCEPTION", argEx);
                }
            }
        } catch (InterruptedException argE) {
            // we must have been told to shut down, so do it
        }
    }

    @Override
    public void setAmountDue(BigDecimal argAmtDue) {
    }

    @Override
    public void setChangeDue(BigDecimal argChangeDue) {

    }

    @Override
    public void subtotalMode(boolean argNewValue) {

    }
}
