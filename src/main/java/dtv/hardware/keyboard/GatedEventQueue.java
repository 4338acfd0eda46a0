package dtv.hardware.keyboard;

import dtv.hardware.events.IHardwareInputEvent;
import dtv.pos.iframework.IModeController;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.ui.UIResponsivenessMgr;
import dtv.ui.UIServices;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.log4j.Logger;

/**
 *     The GatedEventQueue keeps all key events and routed events in the correct order 
 *     and doesn't allow them to be processed while event processing is locked.
 */
public class GatedEventQueue implements Runnable {
    private static final Logger                          logger_           = Logger
                                                                                   .getLogger(GatedEventQueue.class);

    private final List<KeyEventDispatcher>               _keyEventDispatchers;
    private GatedMainKeyEventDispatcher                  _parentDispatcher;
    private final Queue<Object>                          _eventQueue;
    /**
     * Not volatile; lock, unlock and the worker are expected to run on the UI thread that
     * UIServices.invoke targets.
     */
    private boolean                                      _isLocked         = false;

    @Inject
    private Provider<IModeController>                    _modeProvider;

    @Inject
    private UIResponsivenessMgr                          _uiResponsivenessMgr;

    GatedEventQueue() {
        _keyEventDispatchers = new ArrayList<KeyEventDispatcher>();
        _eventQueue = new ConcurrentLinkedQueue<Object>();
    }

    public void addKeyEventDispatcher(KeyEventDispatcher argKeyEventDispatcher) {
        if (argKeyEventDispatcher != null) {
            _keyEventDispatchers.add(argKeyEventDispatcher);
        }
    }

    /**
     * Gets {@link #_parentDispatcher}
     * 
     * @return the parent dispatcher
     */
    public GatedMainKeyEventDispatcher getParentDispatcher() {
        return _parentDispatcher;
    }

    public void removeKeyEventDispatcher(KeyEventDispatcher argKeyEventDispatcher) {
        if (argKeyEventDispatcher != null) {
            _keyEventDispatchers.remove(argKeyEventDispatcher);
        }
    }

    /**
     * The queue-empty check keeps order: a new event must not jump ahead of ones still waiting
     * after an unlock.
     */
    public void routeEvent(IXstEvent argEvent) {
        // fire event right away unless there is something in the queue or processing is locked
        if (!_isLocked && _eventQueue.isEmpty()) {
            handleXstEvent(argEvent);
        }
        else {
            if (logger_.isDebugEnabled()) {
                logger_.debug("Pushing event: " + argEvent);
            }
            _eventQueue.add(argEvent);
        }
    }

    /**
     * Scheduled by {@link #unlock()}. Keeps processing queued events as long as processing is not locked and
     * there are events in the {@link #_eventQueue}.  Once the _eventQueue is empty it exits.
     */
    @Override
    public void run() {

        logger_.debug("WORKER STARTED");
        // The lock is checked before each poll, so a handler that locks again stops the loop and
        // leaves the rest queued for the next unlock.
        while (!_eventQueue.isEmpty() && !_isLocked) {
            Object o = _eventQueue.poll();
            if (logger_.isDebugEnabled()) {
                if (o instanceof KeyEvent) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("popped ");
                    GatedMainKeyEventDispatcher.getKeyEventDescription(sb, (KeyEvent) o);
                    logger_.debug(sb);
                }
                else {
                    logger_.debug("popped " + o);
                }
            }
            // poll can return null if the queue was drained between the isEmpty check and the
            // poll.
            if (o != null) {
                if (o instanceof IXstEvent) {
                    handleXstEvent((IXstEvent) o);
                }
                else if (o instanceof KeyEvent) {
                    handleKeyEvent((KeyEvent) o);
                }
                else {
                    logger_.warn("UNEXPECTED OBJECT " + o);
                }
            }
        }
        logger_.debug("WORKER EXITING");
    }

    public void setParentDispatcher(GatedMainKeyEventDispatcher argParent) {
        _parentDispatcher = argParent;
    }

    /**
     * Prevents processing of events until {@link #unlock()} is called; incoming events are queued meanwhile.
     */
    void lock() {
        if (logger_.isDebugEnabled()) {
            logger_.debug("EVENT PROCESSING LOCKED", new Throwable("STACK TRACE"));
        }
        _isLocked = true;
    }

    /**
     * Called by {@link GatedMainKeyEventDispatcher} when a KeyEvent is not part of a key stream and needs
     * processing.  If nothing is waiting on the queue, the event is processed right away.  Otherwise it is
     * pushed onto the queue so that events are processed in order.
     */
    void processKeyEvent(KeyEvent argKeyEvent) {

        // if there is an event in the queue that hasn't been processed yet, then fire this one later.
        // if not, process it right away.
        if (!_isLocked && _eventQueue.isEmpty()) {
            handleKeyEvent(argKeyEvent);
        }
        else {
            if (logger_.isDebugEnabled()) {
                logger_.debug("Pushing key event: " + argKeyEvent);
            }

            _eventQueue.add(argKeyEvent);
        }
    }

    /**
     * Call to allow processing of events again. If processing was locked, this kicks off processing of events
     * in the {@link #_eventQueue}.
     */
    void unlock() {

        if (logger_.isDebugEnabled()) {
            logger_.debug("EVENT PROCESSING UNLOCKED pending events:" + _eventQueue.size(), new Throwable(
                    "STACK TRACE"));
        }
        // Only a real locked-to-unlocked change schedules a worker, so repeated unlocks do not
        // start extra runs.
        if (_isLocked) {
            _isLocked = false;
            UIServices.invoke(this);
        }
    }

    /**
     * Check our KeyEvent dispatchers to see if any of them want it.
     * @param argKeyEvent the key event to offer
     * @return true if a dispatcher handled the event
     */
    private boolean checkDispatchers(KeyEvent argKeyEvent) {
        try {
            // The first dispatcher returning true wins; an exception from one dispatcher also
            // stops the others from seeing the event, which then goes to the parent.
            for (Iterator iterator = _keyEventDispatchers.iterator(); iterator.hasNext();) {
                KeyEventDispatcher d = (KeyEventDispatcher) iterator.next();
                if (d.dispatchKeyEvent(argKeyEvent)) {
                    return true;
                }
            }
        }
        catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
        return false;
    }

    /**
     * Do checkDispatchers(), else pass on to the GatedMainKeyEventDispatcher to process if no one else will.
     * @param argKeyEvent the key event to handle
     * @return true if one of the dispatchers handled the event
     */
    private boolean handleKeyEvent(KeyEvent argKeyEvent) {
        boolean handled = checkDispatchers(argKeyEvent);
        if (!handled) {
            // Requires setParentDispatcher to have been called; the parent's constructor does
            // this.
            _parentDispatcher.redispatchKeyEvent(argKeyEvent);
        }
        return handled;
    }

    /**
     * Fires an event through the event router.  If it is an IHardwareInputEvent then
     * the UIResponsivenessMgr is told that the UI is no longer responsive.
     * @param argEvent the event to fire
     */
    private void handleXstEvent(IXstEvent argEvent) {
        if (argEvent instanceof IHardwareInputEvent) {
            logger_.debug("handling IHardwareInputEvent");
            // Marks the UI unresponsive, which through the parent's listener locks this queue
            // until responsiveness returns.
            _uiResponsivenessMgr.setResponsive(false);
        }
        else {
            logger_.debug("handling IXstEvent");
        }

        _modeProvider.get().getEventRouter().fireEvent(argEvent);
    }

}
