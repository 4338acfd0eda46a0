package dtv.hardware.keyboard;

import dtv.event.Event;
import dtv.event.EventDescriptor;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.hardware.IHardwareMgr;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.ui.UIResponsivenessMgr;
import dtv.pos.ui.event.IUIResponsivenessChangeListener;
import dtv.pos.ui.event.UIResponsivenessChangeEvent;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.log4j.Logger;

/**
 * The GatedMainKeyEventDispatcher hooks the global AWT key event pump via its superclass DefaultKeyboardFocusManager.
 * dispatchEvent(AWTEvent) looks for KEY_TYPED, KEY_RELEASED and KEY_PRESSED events and tries to build
 * "KeyStreams" from successive strings of characters.
 * If the events are not part of a KeyStream, they are forwarded to the GatedEventQueue, which holds them
 * while event processing is locked and processes them later in FIFO order.
 * Events that no registered KeyEventDispatcher handles are redispatched through this class.
 */
public class GatedMainKeyEventDispatcher extends DefaultKeyboardFocusManager implements IPosKeyEventDispatcher {
	/**
	 * Feeds every AWT key event into key-stream detection before normal focus handling, and defers
	 * everything else through GatedEventQueue.
	 */
	static final Logger                       logger_                     = Logger.getLogger(GatedMainKeyEventDispatcher.class);

	/*
	 * The logger's debug state is captured once at class load.
	 * That way, if it changes during the session, all methods
	 * will be consistent in their debug logging.
	 */
	static boolean IS_DEBUG_ENABLED = logger_.isDebugEnabled();

    final private List<IKeyStreamHandler> keyStreamHandlers_;
    final private GatedEventQueue          eventQueue_;

    static StringBuffer getKeyEventDescription(StringBuffer sb, KeyEvent argKeyEvent) {
        sb.append(KeyEvent.getKeyText(argKeyEvent.getKeyCode()));
        sb.append(":");
        sb.append(InputEvent.getModifiersExText(argKeyEvent.getModifiersEx()));
        sb.append(":");
        sb.append(argKeyEvent.getKeyCode());
        switch (argKeyEvent.getID()) {
        case KeyEvent.KEY_TYPED:
            sb.append(":KEY_TYPED");
            break;
        case KeyEvent.KEY_PRESSED:
            sb.append(":KEY_PRESSED");
            break;
        case KeyEvent.KEY_RELEASED:
            sb.append(":KEY_RELEASED");
            break;
        default:
            sb.append(":unknown type");
        }
        return sb;
    }

    private boolean                                       isInStream_                 = false;
    private IKeyStreamHandler                             currentStreamHandler_       = null;
    private final List<KeyEvent>                          keys_                           = new ArrayList<KeyEvent>();
    private final List<KeyEvent>                          allKeyEvents_           = new ArrayList<KeyEvent>();
    private final List<IEventNotificationListener> eventNotificationListeners_ = new ArrayList<IEventNotificationListener>();
    private StreamTimeoutThread                           timeoutThread_;
    private final EventHandler                            hardwareInputHandler_       = new EventHandler() {
        @Override
        protected void handle(Event argEvent) {
            Object payload = argEvent.getBaseEvent().getPayload();
            if (payload instanceof IXstEvent) {
                routeEvent((IXstEvent) payload);
            }
            else if (IS_DEBUG_ENABLED) {
                logger_.debug("unexpected payload " + payload);
            }
        }
    };
    private boolean                                       isRedispatchingKey      = false;

    @Inject
    private UIResponsivenessMgr _uiResponsivenessMgr;
    
    @Inject
    private EventManager        _eventManager;

    @Inject
    private IHardwareMgr        _hardwareMgr;

    /**
     * Installing this as the current focus manager is a global side effect of construction.
     */
    private GatedMainKeyEventDispatcher(GatedEventQueue argEventQueue) {
        eventQueue_ = argEventQueue;
        eventQueue_.setParentDispatcher(this);
        keyStreamHandlers_ = new ArrayList<IKeyStreamHandler>();

        // make sure we get first crack at any KeyEvent generated in the system.
        KeyboardFocusManager.setCurrentKeyboardFocusManager(this);
    }

    @Override
    public void addEventNotificationListener(IEventNotificationListener listener) {
        eventNotificationListeners_.add(listener);
    }

    @Override
    public void addKeyEventDispatcher(KeyEventDispatcher argKeyEventDispatcher) {
        if (IS_DEBUG_ENABLED) {
        	logger_.debug("adding KeyEventDispatcher " + argKeyEventDispatcher);
        }
        eventQueue_.addKeyEventDispatcher(argKeyEventDispatcher);
    }

    @Override
    public void addKeyStreamHandler(IKeyStreamHandler argKeyStreamHandler) {
        if (argKeyStreamHandler != null) {
            if (IS_DEBUG_ENABLED) {
            	logger_.debug("adding IKeyStreamHandler:" + argKeyStreamHandler.toString());
            }
            keyStreamHandlers_.add(argKeyStreamHandler);
        }
    }

    @Override
    public boolean dispatchEvent(AWTEvent e) {
        boolean handled = false;

        switch (e.getID()) {
        case KeyEvent.KEY_RELEASED:
        case KeyEvent.KEY_PRESSED:
        case KeyEvent.KEY_TYPED:
            // don't process if we're just re-processing it (i.e. it has already been cleared for processing)
            if (!isRedispatchingKey) {
                // check the key streams first.  If they take it, then it was handled.
                // if not, hand it to the queue to be processed and treat it as handled.
                handled = checkStreams((KeyEvent) e);
                if (!handled) {
                    eventQueue_.processKeyEvent((KeyEvent) e);
                    // A queued event counts as handled so AWT does not deliver it a second time
                    // now.
                    handled = true;
                }
            }
            // Listeners are told about every key event, including redispatched ones.
            informEventNotificationListeners();
            break;
        }

        return handled ? true : super.dispatchEvent(e);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent argKeyEvent) {
        // unless we've already been consumed
        if (!argKeyEvent.isConsumed()) {
            // let the component that fired the event (if it is present and enabled) process it.
            Component comp = argKeyEvent.getComponent();
            if (comp != null && comp.isEnabled()) {
                try {
                    redispatchEvent(comp, argKeyEvent);
                }
                catch (Exception ex) {
                    logger_.error("CAUGHT EXCEPTION", ex);
                    argKeyEvent.consume();
                }
            }
        }

        // if someone consumed it, report it as dispatched and don't pass it on to super.
        if (argKeyEvent.isConsumed()) {
            return true;
        }

        // let the superclass process the event, but never let an exception from it escape up the stack.
        try {
            return super.dispatchKeyEvent(argKeyEvent);
        }
        catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            return true;
        }
    }

    public void init() {
        _uiResponsivenessMgr.addListener(new IUIResponsivenessChangeListener() {
            public void handleResponsivenessChange(UIResponsivenessChangeEvent event) {
                // Responsiveness drives the gate: unresponsive locks the queue, responsive unlocks
                // it.
                setEventsEnabled(event.isResponsive());
            }
        }, 1L, true);

        _eventManager.registerEventHandler(hardwareInputHandler_, new EventDescriptor("dtv.hardware.input"));
    }

    @Override
    public void removeEventNotificationListener(IEventNotificationListener listener) {
        eventNotificationListeners_.remove(listener);
    }

    @Override
    public void removeKeyEventDispatcher(KeyEventDispatcher argKeyEventDispatcher) {
        if (IS_DEBUG_ENABLED) {
            logger_.debug("removing KeyEventDispatcher " + argKeyEventDispatcher);
        }
        eventQueue_.removeKeyEventDispatcher(argKeyEventDispatcher);
    }

    @Override
    public void removeKeyStreamHandler(IKeyStreamHandler argKeyStreamHandler) {
        if (argKeyStreamHandler != null) {
            if (IS_DEBUG_ENABLED) {
            	logger_.debug("removing IKeyStreamHandler:" + argKeyStreamHandler.toString());
            }
            keyStreamHandlers_.remove(argKeyStreamHandler);
        }
    }

    @Override
    public void routeEvent(IXstEvent argEvent) {
        logger_.debug("notifying event notification listeners...");
        informEventNotificationListeners();
        logger_.debug("routing event...");
        eventQueue_.routeEvent(argEvent);
    }

    @Override
    public void streamTimeout() {
        abortStream();
    }

    protected void setEventsEnabled(boolean newValue) {
        if (newValue) {
            eventQueue_.unlock();
        }
        else {
            eventQueue_.lock();
        }
    }

    /**
     * Flag is not reset in a finally, so an exception out of dispatchEvent would leave later keys
     * skipping stream checks.
     */
    void redispatchKeyEvent(KeyEvent argKeyEvent) {
        isRedispatchingKey = true;
        dispatchEvent(argKeyEvent);
        isRedispatchingKey = false;
    }

    /**
     * Runs on the timeout thread; all buffered events, including non-typed ones kept only in
     * allKeyEvents_, are replayed in arrival order.
     */
    private synchronized void abortStream() {
        logger_.warn("!!!!!!!!!!!!!!!!!!!! STREAM TIME OUT !!!!!!!!!!!!!!!!!!!!");

        // dispatch all events that came in as part of this stream, as it turns out this wasn't really a stream after all...
        int eventCount = allKeyEvents_.size();
        for (int i = 0; i < eventCount; i++) {
            KeyEvent key = allKeyEvents_.get(i);
            if (IS_DEBUG_ENABLED) {
            	logger_.debug("redispatching " + key);
            }
            // Events consumed while matching the begin sentinel get a fresh copy, since a consumed
            // event would be ignored by dispatchKeyEvent.
            key = unconsumeKeyEvent(allKeyEvents_.get(i));
            if (IS_DEBUG_ENABLED) {
            	logger_.debug("unconsumed   =" + key);
            }
            eventQueue_.processKeyEvent(key);
        }
        setInStream(false, null);
    }

    private synchronized void appendKey(KeyEvent argEvent) {
        if (IS_DEBUG_ENABLED) {
            StringBuffer sb = new StringBuffer();
            sb.append("appending ");
            getKeyEventDescription(sb, argEvent);
            logger_.debug(sb);
        }
        // keys_ is what the handler receives; allKeyEvents_ also holds events skipped from the
        // stream so a timeout can replay them.
        keys_.add(argEvent);
        allKeyEvents_.add(argEvent);
    }

    private synchronized boolean checkStreams(KeyEvent argKeyEvent) {
        if (processInStream(argKeyEvent)) {
            logger_.debug("processInStream returned true");
            return true;
        }

        if (processStartStream(argKeyEvent)) {
            logger_.debug("processStartStream returned true");
            return true;
        }

        if (IS_DEBUG_ENABLED) {
            logger_.debug("processStartStream returned false (" + (isInStream() ? "true":"false") + ")");
        }

        // Letters and digits typed between a partial match and the stream are swallowed here
        // rather than queued.
        if (isInStream() &&
            currentStreamHandler_ != null &&
            currentStreamHandler_.getSentinals().usesKeyTyped() &&
            Character.isLetterOrDigit(argKeyEvent.getKeyChar())) {
            if (IS_DEBUG_ENABLED) {
                logger_.debug("Stream handler " + currentStreamHandler_.getClass().getName()
                        + " uses key typed, returning true.");
            }
            return true;
        }
        return false;
    }

    private void completeStream(KeyEvent argEvent) {
        // The timeout is marked completed before the handler runs, so a slow handler does not
        // trigger abortStream.
        timeoutThread_.setCompleted();
        appendKey(argEvent);
        currentStreamHandler_.handleKeys(getKeyStreamArray());
        setInStream(false, null);
    }

    private KeyEvent[] getKeyStreamArray() {
        return keys_.toArray(new KeyEvent[keys_.size()]);
    }

    private void informEventNotificationListeners() {
        for (int i = 0; i < eventNotificationListeners_.size(); i++) {
            eventNotificationListeners_.get(i).eventOccured();
        }
    }

    private synchronized boolean isInStream() {
        return isInStream_;
    }

    private boolean processInStream(KeyEvent argKeyEvent) {
    	if (!isInStream()) {
            return false;
        }

        int eventId = argKeyEvent.getID();
        boolean usesKeyTyped = currentStreamHandler_.getSentinals().usesKeyTyped();
        // Every event is recorded first so that abortStream can replay it even when it is not part
        // of the stream.
        allKeyEvents_.add(argKeyEvent);

        if (eventId == KeyEvent.KEY_TYPED && !usesKeyTyped) {
            // it is key typed, but the stream doesn't match on it; add it to the stream and return true
            keys_.add(argKeyEvent);
            return true;
        }

        if (eventId != KeyEvent.KEY_TYPED && usesKeyTyped) {
            // a pressed/released event while the current stream matches on key typed;
            // it is not added to the stream, so return false
            return false;
        }

        SentinalMatchType match = currentStreamHandler_.getSentinals().checkMatchEnd(argKeyEvent);

        if (IS_DEBUG_ENABLED) {
            StringBuffer sb = new StringBuffer();
            sb.append("INSTREAM:");
            sb.append(match).append(" returned from checkMatchEnd(");
            GatedMainKeyEventDispatcher.getKeyEventDescription(sb, argKeyEvent).append(")");
            logger_.debug(sb);
        }

        if (match == SentinalMatchType.MATCH_COMPLETE) {
            completeStream(argKeyEvent);
            return true;
        }

        // a key typed event that didn't end the stream is part of the stream; other events are not taken
        if (eventId == KeyEvent.KEY_TYPED) {
            keys_.add(argKeyEvent);
            return true;
        }

        return false;
    }

    private boolean processStartStream(KeyEvent argKeyEvent) {
        if (isInStream()) {
            return false;
        }

        boolean streamComplete = false;
        int handlerCount = keyStreamHandlers_.size();
        boolean shouldAppend = false;
        // begin by checking the begin sentinels of each IKeyStreamHandler we have registered
        for (int i = 0; !streamComplete && i < handlerCount; i++) {
            IKeyStreamHandler handler = keyStreamHandlers_.get(i);
            SentinalMatchType match = handler.getSentinals().checkMatchBegin(argKeyEvent);

            if (IS_DEBUG_ENABLED) {
                StringBuffer sb = new StringBuffer();
                sb.append(i).append(":");
                sb.append(match).append(" returned from checkMatchBegin(");
                GatedMainKeyEventDispatcher.getKeyEventDescription(sb, argKeyEvent).append(")");
                logger_.debug(sb);
            }

            if (match == SentinalMatchType.MATCH_COMPLETE) {
                streamComplete = true;
                // make sure the others don't have any half done matches that might lead to them being confused
                // about key sequences.
                for (int j = 0; j < handlerCount; j++) {
                    if (j != i) {
                        keyStreamHandlers_.get(j).getSentinals().reset();
                    }
                }
                startStream(argKeyEvent, handler, handler.getStreamTimeout());
            }
            else if (match == SentinalMatchType.MATCH_CONTINUE) {
                shouldAppend = true;
            }
        }

        // a partially matched begin sentinel always goes to the appended list.
        if (shouldAppend && !streamComplete) {
            appendKey(argKeyEvent);
            argKeyEvent.consume();
            return true;
        }

        // return true if we started a stream
        if (streamComplete) {
            argKeyEvent.consume();
            return true;
        }

        return false;
    }

    private synchronized void setInStream(boolean value, IKeyStreamHandler handler) {
        isInStream_ = value;
        currentStreamHandler_ = handler;
        if (!value) {
            // Ending a stream always clears both buffers, so nothing from it can be replayed
            // later.
            keys_.clear();
            allKeyEvents_.clear();
        }
    }

    private void startStream(KeyEvent argEvent, IKeyStreamHandler handler, int argTimeout) {
        setInStream(true, handler);
        appendKey(argEvent);
        timeoutThread_ = new StreamTimeoutThread(argTimeout, this, _hardwareMgr.getHardwareThreadGroup());
        timeoutThread_.start();
    }

    private KeyEvent unconsumeKeyEvent(KeyEvent argSource) {
        if (!argSource.isConsumed()) {
            return argSource;
        }
        // Rebuilt from its fields, so the copy is unconsumed; getModifiers gives the older
        // modifier mask form.
        return new KeyEvent(argSource.getComponent(), argSource.getID(), argSource.getWhen(), argSource.getModifiers(),
                argSource.getKeyCode(), argSource.getKeyChar(), argSource.getKeyLocation());
    }
}
