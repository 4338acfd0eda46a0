/*
 * Drives a JavaPOS line display by turning display requests and transaction events into objects
 * handed to a buffering handler, which its own thread passes to a pluggable renderer. onOpen loads
 * the renderer class named by the RendererClass property, wraps it in a
 * BufferedDisplayEventHandler and registers for current-transaction events. onEnable starts the
 * handler thread, and beforeShutdown deregisters, then stops and joins that thread. Until onOpen
 * runs, the buffer is a no-op, so display calls are dropped. Row count, column count and
 * screen-mode capability come from configuration first and from the device second, and the screen
 * modes are cached once built.
 */
package dtv.hardware.custdisplay;

import dtv.event.Event;
import dtv.event.EventDescriptor;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.event.Eventor;
import dtv.event.IEventAware;
import dtv.event.IEventConstraint;
import dtv.event.constraint.Constraints;
import dtv.event.constraint.NameConstraint;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.types.HardwareType;
import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.i18n.IResourceFormattable;
import dtv.i18n.ResourceType;
import dtv.pos.framework.scope.TransactionScope;
import dtv.util.StringUtils;
import dtv.xst.dao.trn.IPosTransaction;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;

import javax.inject.Inject;

import jpos.JposException;
import jpos.LineDisplay;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Controls the customer display.
 * 
 */
public class DtvCustDisplay extends AbstractDtvJposDevice<IStateLevelCallback> implements IDtvCustDisplayDevice,
        IEventAware {

    private static final Logger logger_ = LogManager.getLogger(DtvCustDisplay.class);
    /**
     * Shared by all instances and incremented in onEnable, so each handler thread gets a distinct
     * numbered name.
     */
    private static int threadIndex_ = 0; 
    /**
     * Limits the events delivered to this device to those named CURRENT_TRANSACTION on the
     * transaction scope's event source.
     */
    private static final IEventConstraint currentTransConstraint_ =
            Constraints.and(new NameConstraint(TransactionScope.CURRENT_TRANSACTION));

    @Inject private TransactionScope _transactionScope;
    @Inject private EventManager _eventManager;
    @Inject private FormattableFactory _formattableFactory;

    private final Eventor events_ = new DefaultEventor(
            new EventDescriptor(CUSTOMER_DISPLAY_EVENTS, this));
    /**
     * Package-private and starts as NoOp, so add and the amount calls made before onOpen are
     * discarded; onOpen replaces it.
     */
    IBufferedDisplayEventHandler eventBufferer_ = new IBufferedDisplayEventHandler.NoOp();
    private IPosTransaction transaction_;
    private final LineDisplay control_;

    /**
     * Receives current-transaction events because getEventImplementation returns this handler for
     * the registration made in onOpen. Every event is buffered for the renderer. A transaction
     * payload also starts attribute-change tracking on that transaction. A non-transaction payload
     * stops tracking of the previously held transaction and forgets it.
     */
    private final EventHandler modelChangeHandler_ = new EventHandler() {
        public void handle(Event event) {
            if (logger_.isDebugEnabled()) {
                logger_.debug("     " + getClass().getName() + ": Received Model Change Event = " + event);
            }
                    	
            eventBufferer_.add(event);

            if (event.getPayload() instanceof IPosTransaction) {
                transaction_ = (IPosTransaction) event.getPayload();
                _eventManager.registerEventHandler(transAttrChangeHandler_, (IPosTransaction) event.getPayload());
            } else if (transaction_ != null) {
                _eventManager.deregisterEventHandler(transAttrChangeHandler_, transaction_);
                transaction_ = null;
            }
        }
    };

    /**
     * Forwards attribute-change events from the tracked transaction into the same buffer, so the
     * renderer sees them in order with the model events.
     */
    private final EventHandler transAttrChangeHandler_ = new EventHandler() {
        protected void handle(Event argEvent) {
            eventBufferer_.add(argEvent);
        }
    };

    private IBufferedDisplayCallback renderer_;
    private Thread handlerThread_ = null;
    private ScreenMode screenMode_ = null;
    private ScreenMode[] screenModeList_ = null;

    public DtvCustDisplay(HardwareType<?> argHardwareType) {
        super(argHardwareType, "line display");
        control_ = new LineDisplay();
    }

    /** {@inheritDoc} */
    @Override
    public void clearDisplay() {
        // Queues the shared CLEAR_REQUEST marker rather than touching the device, so the clear is
        // ordered with other buffered updates and handled on the handler thread.
        eventBufferer_.add(IBufferedDisplayCallback.CLEAR_REQUEST);
    }

    /** {@inheritDoc} */
    @Override
    public void displayText(IFormattable argFormattable) {
        eventBufferer_.add(argFormattable);
    }

    /**
     * Get the number of device columns.
     * 
     * @return the number of device columns
     */
    public int getDeviceColumns() {
        // A dtvDeviceColumns config value overrides the device. A device failure is logged and
        // yields 0, a value the ScreenMode constructor used in makeScreenMode does not accept.
        Integer cols = getConfig().get("dtvDeviceColumns", (Integer) null, false);
        if (cols != null) {
            return cols.intValue();
        } else {
            try {
                return getJposControl().getDeviceColumns();
            } catch (Throwable t) {
                JposException ex = toJposException(t);
                logJposException(ex);
                return 0;
            }
        }
    }

    /**
     * Get the number of device rows.
     * 
     * @return the number of device rows
     */
    public int getDeviceRows() {
        // Same lookup order as getDeviceColumns, using dtvDeviceRows.
        Integer rows = getConfig().get("dtvDeviceRows", (Integer) null, false);
        if (rows != null) {
            return rows.intValue();
        } else {
            try {
                return getJposControl().getDeviceRows();
            } catch (Throwable t) {
                JposException ex = toJposException(t);
                logJposException(ex);
                return 0;
            }
        }
    }

    /** {@inheritDoc} */
    public EventHandler getEventImplementation() {
        // The handler that receives events when this device registers itself with the event
        // manager in onOpen.
        return modelChangeHandler_;
    }


    /** {@inheritDoc} */
    @Override
    public Eventor getEventor() {
        return events_;
    }

    /**
     * Get the current screen mode.
     * 
     * @return the current screen mode
     */
    public ScreenMode getScreenMode() {
        // When the device is not initialized, the method logs a warning with a stack trace and
        // returns null, so callers must handle null.
        if (initialized()) {
            if (getCapScreenMode()) {
                try {
                int mode = getJposControl().getScreenMode();
                // Mode 0 maps to the default mode built from the row and column counts; any other
                // mode is used as a one-based index into the parsed list.
                if (mode == 0) {
                    return makeScreenMode();
                } else {
                    // Example: a mode list of "2x20,4x20" and a device mode of 2 give index 1, the
                    // 4x20 entry.
                    return getScreenModeList()[mode - 1];
                }
                } catch (Throwable t) {
                    JposException ex = toJposException(t);
                    logJposException(ex);
                    // Any failure, including a mode number beyond the parsed list, falls back to
                    // the default mode built from rows and columns.
                    return makeScreenMode();
                }
            } else {
                return makeScreenMode();
            }
        }
        logger_.warn("CUSTOMER DISPLAY IS NOT INITIALIZED!!! ...returning null", new Throwable("STACK TRACE"));
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void idleDisplay() {
        // Looks up the idle text by key in the hardware resource bundle, then sends it through
        // displayText so it is buffered like any other text.
        IResourceFormattable rf = (IResourceFormattable) _formattableFactory.getTranslatable("_poleIdleText");
        rf.setResourceBundleName(ResourceType.HARDWARE.getPropertyKey());
        displayText(rf);
    }

    /** {@inheritDoc} */
    @Override
    public void setAmountDue(BigDecimal argAmtDue) {
        // Passed to the buffer, which in BufferedDisplayEventHandler sets the value on the
        // renderer and queues a plain object to wake the handler thread.
        eventBufferer_.setAmountDue(argAmtDue);
    }

    /** {@inheritDoc} */
    @Override
    public void setChangeDue(BigDecimal argChangeDue) {
        eventBufferer_.setChangeDue(argChangeDue);
    }

    /**
     * Log a JposException.
     * 
     * @param ex the JposException to log
     */
    void logJposException(JposException ex) {
        // Also called by CustDisplayWriter to report failed writes through the hardware manager.
        getHardwareMgr().logJposException(this, ex);
    }

    /** {@inheritDoc} */
    @Override
    public void subtotalMode(boolean newValue) {
        eventBufferer_.subtotalMode(newValue);
    }

    /** {@inheritDoc} */
    @Override
    protected void beforeShutdown() {
        // Deregisters first so no new transaction events are buffered while the handler is being
        // stopped.
        _eventManager.deregisterEventHandler(this, _transactionScope.getEventSource());
        // shutdown the event listener..
        if ( eventBufferer_ != null  ) {
            // The thread is also interrupted to cut its sleep short; the join is limited to 500 ms
            // so shutdown cannot hang.
            eventBufferer_.requestStop();
            try {
                // handlerThread_ is null if onEnable never ran; in that case only the stop flag is
                // set.
                if ( handlerThread_ != null ) {
                    handlerThread_.interrupt();
                    // Join for 500 milliseconds maximum.  Expect thread to stop faster.
                    handlerThread_.join(500); 
                }
            } catch (InterruptedException e) { 
                // expected, log no message, nothing to do here.
            } catch (Exception ex) {
                logger_.warn("CAUGHT EXCEPTION", ex);
            }
        }
        clearDisplay();
    }

    /**
     * Returns the live buffer, which is the NoOp until onOpen replaces it.
     */
    protected IBufferedDisplayEventHandler getEventBufferer() {
        return eventBufferer_;
    }

    /** {@inheritDoc} */
    @Override
    protected String getHardwareFamilyType() {
        return "CustomerDisplay";
    }

    @Override
    protected final LineDisplay getJposControl() {
        return control_;
    }

    protected IBufferedDisplayCallback getRenderer() {
        return renderer_;
    }

    @Override
    protected void onEnable() {
        // Each call creates and starts a new thread in the hardware thread group, named for
        // example CustDisplayThread-1 for the first. It runs whatever buffer is current at that
        // moment, so onOpen must run first; otherwise the NoOp's run returns at once.
        handlerThread_ =
                new Thread(getHardwareMgr().getHardwareThreadGroup(), eventBufferer_, "CustDisplayThread-"
                        + (++threadIndex_));
        handlerThread_.start();
    }

    /** {@inheritDoc} */
    @Override
    protected void onOpen() {
        // The renderer class defaults to DefaultCustDisplayRenderer when the property is not set.
        String rendererClassName = getProperty("RendererClass", 
                "dtv.hardware.custdisplay.DefaultCustDisplayRenderer", false);
        IBufferedDisplayCallback renderer = null;
        if (!StringUtils.isEmpty(rendererClassName)) {
            try {
                // The renderer class needs a public constructor that takes a DtvCustDisplay. Any
                // failure to load or build it is logged, and renderer_ is left null.
                Class<?> clazz = Class.forName(rendererClassName);
                Constructor<?> ctor = clazz.getConstructor(DtvCustDisplay.class);
                renderer = (IBufferedDisplayCallback) ctor.newInstance(this);
            } catch (Throwable ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }
        renderer_ = renderer;
        // Replaces the NoOp, so from here on display requests are buffered for the renderer.
        eventBufferer_ = new BufferedDisplayEventHandler(renderer_);
        // Registers this device, through getEventImplementation, for events on the transaction
        // scope that match currentTransConstraint_.
        _eventManager.registerEventHandler(this, _transactionScope.getEventSource(), currentTransConstraint_);
    }

    private boolean getCapScreenMode() {
        // A dtvCapScreenMode config value overrides the device; if the device query fails, the
        // capability is treated as absent.
        Boolean cap = getConfig().get("dtvCapScreenMode", (Boolean) null, false);
        if (null != cap) {
            return cap;
        } else {
            try {
                return getJposControl().getCapScreenMode();
            } catch (Throwable t) {
                return false;
            }
        }
    }

    /**
     * Built once and then cached. Each comma-separated entry is parsed as rows x columns with its
     * position as index; for example, "2x20,4x20" gives two modes with indexes 0 and 1. A read or
     * parse failure is logged and leaves a single default mode.
     */
    private ScreenMode[] getScreenModeList() {
        if (screenModeList_ == null) {
            if (getCapScreenMode()) {
                String stringList = "";
                try {
                    stringList = getJposControl().getScreenModeList();
                    String[] arrayList = stringList.split(",");
                    screenModeList_ = new ScreenMode[arrayList.length];
                    for (int i = 0; i < arrayList.length; i++) {
                        screenModeList_[i] = new ScreenMode(arrayList[i], i);
                    }
                } catch (Throwable t) {
                    JposException ex = toJposException(t);
                    logJposException(ex);
                    screenModeList_ = new ScreenMode[] { makeScreenMode() };
                }
            } else {
                screenModeList_ = new ScreenMode[] { makeScreenMode() };
            }
        }
        return screenModeList_;
    }

    // Lazily builds the default screen mode from the device rows and columns.
    private ScreenMode makeScreenMode() {
        // Cached on first use, so later changes to the row and column config do not change the
        // returned mode.
        if (screenMode_ == null) {
            screenMode_ = new ScreenMode(getDeviceRows(), getDeviceColumns());
        }
        return screenMode_;
    }
}
