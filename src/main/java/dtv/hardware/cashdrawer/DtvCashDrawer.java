/*
 * Wraps a JavaPOS cash drawer control: it opens the drawer, reports its state, and tells expected
 * openings apart from unexpected ones. The expected-open flag lives in an OpenTrackingMgr looked
 * up by dtvDrawerTrackingId, so devices configured with the same key share it. onOpen reads
 * configuration and creates a single daemon-thread executor. startCashDrawerCloseThread submits a
 * CashDrawerCloseWorker to it, which calls waitForDrawerClose (beeping while the drawer stays
 * open) and then posts DRAWER_CLOSED. Status updates log a close or an expected opening, and fire
 * UNEXPECTED_DRAWER_OPEN for any other opening. dtvReverseSignal inverts every open/closed
 * reading.
 */
package dtv.hardware.cashdrawer;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.DtvHardwareEvent;
import dtv.hardware.HardwareStartupMessages;
import dtv.hardware.IDtvDevice;
import dtv.hardware.IDtvInputDevice;
import dtv.hardware.audio.AudioMgr;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.types.CashdrawerStatusUpdateType;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.hardware.types.HardwareType;
import dtv.util.DtvThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jpos.CashDrawer;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The base implementation for a DTV JPOS Cash Drawer implementation.
 */
public class DtvCashDrawer
extends AbstractDtvJposDevice<IStateLevelCallback>
implements IDtvCashDrawer {
    private static final Logger logger_ = LogManager.getLogger(DtvCashDrawer.class);
    /**
     * The only control instance; getJposControl runs claimOnDemand before handing it out.
     */
    private final CashDrawer control_ = new CashDrawer();
    /**
     * Carries UNEXPECTED_DRAWER_OPEN events; each close worker gets its own eventor with the same
     * descriptor name.
     */
    private final Eventor events_ =
        new DefaultEventor(new EventDescriptor("dtv.hardware.input.CashDrawer", this));
    /**
     * Set in onOpen and cleared in beforeShutdown; logStateChange skips it while it is null.
     */
    private Logger cashdrawerLogger_ = null;

    /**
     * Shared with every device that uses the same tracking key; it holds the expected-open flag.
     */
    private OpenTrackingMgr openMgr_ = null;

    private String drawerId_ = null;
    private String drawerDescription_ = null;
    private ExecutorService closeExec_ = null;
    /**
     * The most recent close job; isWaitingForClose and stopNotificationThreads inspect it.
     */
    private Future<?> cashDrawerCloseJob_ = null;

    /**
     * Null means ask the control; a non-null value comes from dtvCapStatus. False also makes
     * isDrawerOpened return false and statusUpdateOccurred ignore events.
     */
    private Boolean capStatus_ = null;
    private Boolean capStatusMultiDrawerDetect_ = null;

    /**
     * Seconds openDrawer keeps polling for the drawer to report open; with 0 the loop body never
     * runs and only the single check after it remains.
     */
    private int cashdrawerOpenWaitSeconds_ = 0;
    /**
     * Milliseconds between state polls in openDrawer and sleepIfOpened.
     */
    private int cashdrawerStatusPollInterval_ = 100;

    private boolean reverseSignal_ = false;
    private boolean isAlarmSoundEnabled_ = true;
    /**
     * True delegates waiting to the control's waitForDrawerClose; false uses the local
     * poll-and-beep loop.
     */
    private boolean useWaitForDrawerClose_ = false;

    /**
     * Guards against re-entry: if claimOnDemand calls back into getJposControl, the inner call
     * returns the control without claiming again.
     */
    private boolean _claimingOnDemand;

    /**
     * Constructor.
     *
     * @param argHardwareType
     */
    public DtvCashDrawer(HardwareType<? extends IDtvDevice> argHardwareType) {
        super(argHardwareType, "cash drawer");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapStatus() {
        // A configured override wins without touching the hardware; failures on the control path
        // are logged and reported as false.
        if (capStatus_ != null) {
            return capStatus_.booleanValue();
        }

        // Starts the device first if it has not been initialised.
        checkInit();
        try {
            return getJposControl().getCapStatus();
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException(this, ex);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapStatusMultiDrawerDetect() {
        if (capStatusMultiDrawerDetect_ != null) {
            return capStatusMultiDrawerDetect_.booleanValue();
        }

        checkInit();
        try {
            return getJposControl().getCapStatusMultiDrawerDetect();
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException(this, ex);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDrawerDescription() {
        return drawerDescription_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDrawerId() {
        return drawerId_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Eventor getEventor() {
        return events_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getStatusString(int argStatus) {
        return CashdrawerStatusUpdateType.forJposEnum(argStatus).toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDrawerOpened() {
        // A configured "no status capability" always reports closed without querying hardware.
        if ((capStatus_ != null) && !capStatus_.booleanValue()) {
            return false;
        }

        checkInit();
        boolean result = false;
        try {
            // A device that is not present reports closed; any error is logged and also reports
            // closed.
            if (isPresent()) {
                result = getDrawerOpened();
            }
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException(this, ex);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWaitingForClose() {
        // isDone is true after normal completion, cancellation or an exception, so any of these
        // counts as no longer waiting.
        if (cashDrawerCloseJob_ != null && cashDrawerCloseJob_.isDone() == false) {
            return true;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openDrawer() {
        checkInit();
        // The drawer is marked as expected open before the command, so the status update caused by
        // this opening is not treated as unexpected.
        setDrawerExpectedOpen(true);
        try {
            logger_.debug("Opening cash drawer...");
            getJposControl().openDrawer();

            // Polling happens only with status capability. Example: 3 wait seconds and a 100 ms
            // interval give about 30 polls, after which a drawer still reported closed produces
            // the warning.
            if (getCapStatus()) {
                long timeoutTime = System.currentTimeMillis() + 1000 * cashdrawerOpenWaitSeconds_;
                while (timeoutTime > System.currentTimeMillis() && getDrawerOpened() == false) {
                    Thread.sleep(cashdrawerStatusPollInterval_);
                }

                if (!getDrawerOpened()) {
                    String msg = "!TRIED TO OPEN CASHDRAWER, BUT THE CASHDRAWER DOES NOT APPEAR TO BE OPEN!";
                    cashdrawerLogger_.warn(msg);
                    logger_.warn(msg);
                }
            }
            logger_.debug("Cash drawer opened.");
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException(this, ex);
        }
    }

    /**
     * The scenario where we programatically opened the drawer
     * is over and this drawer tracking mgr can stop thinking
     * that the drawer opened is expected.
     *
     */
    @Override
    public void setExpectedClosed() {
        setDrawerExpectedOpen(false);
    }

    @Override
    public void startCashDrawerCloseThread() {
        // Only one close job runs at a time; calls made while one is pending are ignored.
        if (isWaitingForClose()) {
            logger_.debug("NOT starting CashDrawerCloseThread");
        } else {
            logger_.debug("starting CashDrawerCloseThread");
            // Requires onOpen to have run, since closeExec_ is created there.
            cashDrawerCloseJob_ = closeExec_.submit(new CashDrawerCloseWorker(this,
                    new DefaultEventor(new EventDescriptor("dtv.hardware.input.CashDrawer", this))));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void statusUpdateOccurred(StatusUpdateEvent argStatusUpdateEvent) {
        // When status capability is configured off, status events are dropped entirely.
        if ((capStatus_ != null) && !capStatus_.booleanValue()) {
            return;
        }

        CashdrawerStatusUpdateType type =
                CashdrawerStatusUpdateType.forJposEnum(argStatusUpdateEvent.getStatus());
        // The status is converted to an open/closed decision here and inverted below when the
        // signal is reversed.
        boolean isClosed = type == CashdrawerStatusUpdateType.CLOSED;
        if (reverseSignal_) {
            // flip the logic.
            isClosed = !isClosed;
        }

        if (isClosed) {
            logStateChange("--- Cash Drawer Closed ---");
        } else if (isDrawerExpectedOpen()) {
            logStateChange("--- Cash Drawer Opened --- ");
        } else {
            logStateChange("!!! CASH DRAWER OPENED UNEXPECTEDLY !!!");
            // The unexpected-open event is fired only while hardware events are allowed; otherwise
            // only the log entry remains.
            if (isHardwareEventsAllowed()) {
                fireUnexpectedDrawerOpenEvent();
            } else {
                logger_.debug("Skip UNEXPECTED_DRAWER_OPEN hardware event");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopNotificationThreads() {
        // cancel(true) interrupts the worker thread; sleepIfOpened then returns false, so the
        // local loop exits without beeping again.
        if (cashDrawerCloseJob_ != null && cashDrawerCloseJob_.isDone() == false) {
            // Stop the cashdrawer close thread while it is waiting for waitForDrawerClose
            // to return (as this is the only way to stop it).
            cashDrawerCloseJob_.cancel(true);
            cashDrawerCloseJob_ = null;
            // And set drawer closed to ensure no UNEXPECTED_DRAWER_OPEN interrupts
            // are triggered.
            setExpectedClosed();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void waitForDrawerClose(int argBeepTimeout,
            int argBeepFrequency,
            int argBeepDuration,
            int argBeepDelay) {
        // All four values must be positive; otherwise a warning is logged and
        // IllegalArgumentException is thrown.
        if (argBeepTimeout > 0 && argBeepFrequency > 0 && argBeepDuration > 0 && argBeepDelay > 0) {
            if (logger_.isDebugEnabled()) {
                StringBuffer sb = new StringBuffer();
                sb.append("waitForDrawerClose called ");
                sb.append("(beepTimeout=");
                sb.append(argBeepTimeout);
                sb.append(";beepFrequency=");
                sb.append(argBeepFrequency);
                sb.append(";beepDuration=");
                sb.append(argBeepDuration);
                sb.append(";beepDelay=");
                sb.append(argBeepDelay);
                sb.append(")");
                logger_.debug(sb);
            }

            checkInit();
            try {
                boolean isOpen = getDrawerOpened();
                logger_.debug("Before drawer close wait loop.  Opened? = " + isOpen);
                // Local loop: it waits up to argBeepTimeout ms while the drawer is open, then
                // beeps (if enabled) and waits up to argBeepDelay ms, repeating until the drawer
                // closes or the thread is interrupted. Example: timeout 60000, delay 1000,
                // interval 100 means a drawer left open gets its first beep after 60 s and another
                // after each further delay.
                if (!useWaitForDrawerClose_) {
                    // sleepIfOpened returns false only when interrupted, which suppresses any
                    // beep.
                    boolean interrupted = !sleepIfOpened(argBeepTimeout);
                    do {
                        isOpen = isDrawerOpened();
                        if (isOpen && !interrupted) {
                            if (isAlarmSoundEnabled_) {
                                AudioMgr.beep(argBeepFrequency, argBeepDuration);
                            }
                        } else {
                            break;
                        }
                    } while (sleepIfOpened(argBeepDelay));
                } else {
                    // The control's wait is repeated while the drawer still reports open; the
                    // assignment keeps isOpen current for the log below.
                    while (isOpen = isDrawerOpened()) {
                        getJposControl()
                                .waitForDrawerClose(argBeepTimeout, argBeepFrequency, argBeepDuration,
                                                    argBeepDelay);
                    }
                }
                logger_.debug("After drawer close wait loop.  Opened? = " + isOpen);
            } catch (Throwable t) {
                JposException ex = toJposException(t);
                getHardwareMgr().logJposException(this, ex);
            } finally {
                // The expected-open flag is cleared whether the wait ended normally, by error or
                // by interruption.
                setDrawerExpectedOpen(false);
            }

            // The drawer state is read again only to build the debug message; a failure there is
            // logged and shown as unknown.
            if (logger_.isDebugEnabled()) {
                StringBuffer msg = new StringBuffer("Exiting waitForDrawerClose.  Opened? = ");
                try {
                    msg.append(getDrawerOpened());
                } catch (Throwable t) {
                    JposException ex = toJposException(t);
                    getHardwareMgr().logJposException("Problem checking drawer state", this, ex);
                    msg.append("Unknown due to error");
                }
                logger_.debug(msg);
            }
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("waitForDrawerClose called with bad values ");
            sb.append("(beepTimeout=");
            sb.append(argBeepTimeout);
            sb.append(";beepFrequency=");
            sb.append(argBeepFrequency);
            sb.append(";beepDuration=");
            sb.append(argBeepDuration);
            sb.append(";beepDelay=");
            sb.append(argBeepDelay);
            sb.append(")");
            logger_.warn(sb);
            throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * Performs operations required when the manager is instructed to shutdown. This clean up can be
     * overridden by subclasses to provide additional logging or other finalization operations.
     */
    @Override
    protected void beforeShutdown() {
        // shutdownNow interrupts a running close worker so it stops waiting.
        closeExec_.shutdownNow();
        logStateChange("End Cashdrawer logging");
        cashdrawerLogger_ = null;
    }

    /**
     * Override this method to create the events specific to a hardware type subclass.
     */
    protected void fireUnexpectedDrawerOpenEvent() {
        getEventor().post(IDtvInputDevice.EVENT_ROUTED_EVENT,
                          new DtvHardwareEvent(getType(),
                                               DtvHardwareEventType.UNEXPECTED_DRAWER_OPEN,
                                               "UNEXPECTED_DRAWER_OPEN",
                                               null));
    }

    /**
     * Gets the status of the current cash drawer.
     */
    protected boolean getDrawerOpened()
    throws JposException {
        // With dtvReverseSignal every raw reading is inverted, and all open checks in this class
        // go through here.
        boolean result = getJposControl().getDrawerOpened();
        if (reverseSignal_) {
            // flip the logic.
            result = !result;
        }

        return result;
    }

    /**
     * This method returns the name string portion of the 2Tuple indicating the overall hardware
     * category "inputdevice", "receiptprinter", etc.
     */
    @Override
    protected String getHardwareFamilyType() {
        return "CashDrawer";
    }

    /**
     * Gets the control instance against which all JPOS commands will be issued. Subclasses should
     * derive JPOS class implementation(s) as needed.
     *
     * @return the JPOS control
     */
    @Override
    protected final CashDrawer getJposControl() {
        // The flag is reset in finally, so a failed claim does not block later claims.
        if (!_claimingOnDemand) {
            try {
                _claimingOnDemand = true;
                claimOnDemand();
            } finally {
                _claimingOnDemand = false;
            }
        }

        return control_;
    }

    protected OpenTrackingMgr getOpenTrackingMgr() {
        return openMgr_;
    }

    protected boolean isReverseSignal() {
        return reverseSignal_;
    }

    protected void logStateChange(String argMessage) {
        if (cashdrawerLogger_ != null) {
            cashdrawerLogger_.info(argMessage);
        }

        if (logger_.isDebugEnabled()) {
            logger_.debug(argMessage);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onClose() {
        drawerId_ = null;
        drawerDescription_ = null;
        // The executor is recreated by the next onOpen.
        closeExec_ = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onOpen() {
        // The drawer id defaults to "1", and the description defaults to "DRAWER " plus the id,
        // for example "DRAWER 1".
        drawerId_ = getProperty("dtvDrawerId", "1", true);
        drawerDescription_ = getProperty("dtvDrawerDescription", "DRAWER " + drawerId_, false);

        // A single daemon thread runs the close jobs one at a time and does not keep the JVM
        // alive.
        closeExec_ =
                Executors
                    .newSingleThreadExecutor(DtvThreadFactory
                        .makeForDaemons(getHardwareMgr().getHardwareThreadGroup(),
                                "CashDrawerCloseThread"));

        logger_.debug("Starting up cashdrawer");
        cashdrawerLogger_ = LogManager.getLogger("CASHDRAWER_LOG");

        // The tracking key defaults to the device name, so drawers share expected-open state only
        // when given the same dtvDrawerTrackingId.
        setOpenTrackingMgr(OpenTrackingMgr.getInstance(getProperty("dtvDrawerTrackingId",
                                                                   getName(),
                                                                   false)));

        reverseSignal_ = getProperty("dtvReverseSignal", false, false).booleanValue();

        // A null default leaves the field null when the key is absent, so the control is queried
        // instead.
        capStatus_ = getConfig().get("dtvCapStatus", (Boolean) null, false);
        capStatusMultiDrawerDetect_ =
                getConfig().get("dtvCapStatusMultiDrawerDetect", (Boolean) null, false);

        cashdrawerOpenWaitSeconds_ =
                getConfig().get("dtvCashdrawerOpenWaitSeconds", 0, false).intValue();

        cashdrawerStatusPollInterval_ =
                getConfig().get("dtvCashdrawerStatusPollInterval", 100, false)
                    .intValue();

        // dtvBeepDisabled is inverted: true turns the alarm beep off.
        isAlarmSoundEnabled_ =
                !getConfig().get("dtvBeepDisabled",
                                 Boolean.valueOf(false),
                                 false).booleanValue();

        useWaitForDrawerClose_ =
                getConfig().get("dtvUseWaitForDrawerClose",
                                Boolean.valueOf(false),
                                false).booleanValue();
    }

    protected void setOpenTrackingMgr(OpenTrackingMgr argOpenTrackingMgr) {
        openMgr_ = argOpenTrackingMgr;
    }

    private void checkInit() {
        if (!initialized()) {
            // Runs startup once if the device is not yet initialised.
            startup(new HardwareStartupMessages(null));
        }
    }

    // True if we expect the drawer to be open. False otherwise. If the drawer is open and we
    // do NOT expect it to be open we need to log an error.
    private boolean isDrawerExpectedOpen() {
        return getOpenTrackingMgr().isDrawOpen();
    }

    private void setDrawerExpectedOpen(boolean newValue) {
        if (newValue) {
            getOpenTrackingMgr().setDrawerOpen();
        } else {
            getOpenTrackingMgr().setDrawerClosed();
        }
    }

    /**
     * Polls until the drawer reads closed or argTime ms pass, returning true on a normal exit and
     * false only on interrupt. Example: 1000 ms at a 100 ms interval is about 10 polls. Because
     * isDrawerOpened reports closed on errors, a hardware fault also ends the wait.
     */
    private boolean sleepIfOpened(long argTime) {
        try {
            long stopTime = System.currentTimeMillis() + argTime;
            while (isDrawerOpened() && stopTime > System.currentTimeMillis()) {
                Thread.sleep(cashdrawerStatusPollInterval_);
            }
        } catch (InterruptedException ie) {
            return false;
        }

        return true;
    }

}
