package dtv.hardware.cashdrawer.ip;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvDevice;
import dtv.hardware.audio.AudioMgr;
import dtv.hardware.cashdrawer.CashDrawerCloseWorker;
import dtv.hardware.config.DeviceConfig;
import dtv.hardware.types.HardwareFamilyTypeConstants;
import dtv.hardware.types.HardwareType;
import dtv.util.DtvThreadFactory;
import dtv.util.IValueContainer;
import dtv.xst.dao.ctl.IIpCashDrawerDevice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

import org.apache.log4j.Logger;

/**
 * Cash drawer device reached over IP.
 */
public class Apg486Cashdrawer extends AbstractDtvDevice implements IDtvIpCashDrawer {
    private static final Logger logger_ = Logger.getLogger(Apg486Cashdrawer.class);

    private final Eventor events_ = new DefaultEventor(new EventDescriptor("dtv.hardware.input.CashDrawer", this));
    private ApgCashdrawerUtils _cashDrawerUtils = new ApgCashdrawerUtils();
    private IIpCashDrawerDevice _ipDevice;
    private ExecutorService closeExec_ = null;
    private Future<?> cashDrawerCloseJob_ = null;
    private boolean isAlarmSoundEnabled_ = true;
    private DeviceConfig _deviceConfig;

    public Apg486Cashdrawer(HardwareType<?> argHardwareType) {
        super(argHardwareType, "ip cashdrawer");
    }

    /**
     * Not used for this device
     */
    public void claimAndEnable() {
    }

    /**
     * Not used for this device
     */
    public void dataOccurred(DataEvent argE) {
    }

    /**
     * Not used for this device
     */
    public void directIOOccurred(DirectIOEvent argE) {
    }

    /**
     * Not used for this device
     */
    public void disableAndRelease() {
    }

    /**
     * Not used for this device
     */
    public void errorOccurred(ErrorEvent argE) {
    }

    /**
     * Returns true as sensing of both Open and Closed is always allowed
     *
     * @see dtv.hardware.cashdrawer.IDtvCashDrawer#getCapStatus()
     */
    public boolean getCapStatus() {
        return true;
    }

    public boolean getCapStatusMultiDrawerDetect() {
        return false;
    }

    /*
     * @see dtv.hardware.cashdrawer.IDtvCashDrawer#getConfig()
     */
    public IValueContainer getConfig() {
        return _deviceConfig;
    }

    /* 
     * @see dtv.hardware.cashdrawer.IDtvCashDrawer#getDrawerDescription()
     */
    public String getDrawerDescription() {
        return _ipDevice != null ? _ipDevice.getDescription() : "ip cashdrawer";
    }

    public String getDrawerId() {
        return _ipDevice != null ? _ipDevice.getCashDrawerId() : null;
    }

    public Eventor getEventor() {
        return events_;
    }

    /**
     * Returns null as there is no Jpos entry to access
     */
    public String getJposEntryKey() {
        return null;
    }

    /**
     * Not used for this device
     */
    public String getStatusString(int argStatusCode) {
        return null;
    }

    /**
     * Asks the cash drawer utilities whether the drawer is opened.
     *
     * @see dtv.hardware.cashdrawer.IDtvCashDrawer#isDrawerOpened()
     */
    public boolean isDrawerOpened() {
        return _ipDevice != null ? _cashDrawerUtils.isDrawerOpen(_ipDevice) : false;
    }

    /**
     * Asks the cash drawer utilities whether the drawer is present.
     */
    public boolean isPresent() {
        // A pending close job counts as present even if the utilities would report the drawer
        // absent.
        if (isWaitingForClose()) {
            return true;
        } else {
            return _ipDevice != null ? _cashDrawerUtils.isDrawerPresent(_ipDevice) : false;
        }
    }

    public boolean isWaitingForClose() {
        // A job that finished, failed or was cancelled is done, so only a live wait counts here.
        return cashDrawerCloseJob_ != null && !cashDrawerCloseJob_.isDone();
    }

    /**
     * Opens the cash drawer through the cash drawer utilities.
     *
     * @see dtv.hardware.cashdrawer.IDtvCashDrawer#openDrawer()
     */
    public void openDrawer() {
        _cashDrawerUtils.openDrawer(_ipDevice);
    }

    /**
     * Not used for this device
     */
    public void outputCompleteOccurred(OutputCompleteEvent argE) {
    }

    public void setExpectedClosed() {
    }

    public void setIpDevice(IIpCashDrawerDevice argDevice) {
        _ipDevice = argDevice;
    }

    public void shutdown() {
        // Throws NullPointerException if called before doStartup has created the executor.
        closeExec_.shutdownNow();
    }

    public void startCashDrawerCloseThread() {
        // Only one close job runs at a time; a second request while one is pending is dropped.
        if (isWaitingForClose()) {
            logger_.debug("NOT starting CashDrawerCloseThread");
        } else {
            logger_.debug("starting CashDrawerCloseThread");
            // Throws NullPointerException if doStartup has not run, since the executor is created
            // there.
            cashDrawerCloseJob_ = closeExec_.submit(new CashDrawerCloseWorker(this, events_));
        }
    }

    /**
     * Not used for this device
     */
    public void statusUpdateOccurred(StatusUpdateEvent argE) {
    }

    public void stopNotificationThreads() {
        // Only cancel a close job that is still running.
        if (cashDrawerCloseJob_ != null && !cashDrawerCloseJob_.isDone()) {
            // Interrupts the worker, which makes sleepIfOpened return false and ends the beep
            // loop.
            cashDrawerCloseJob_.cancel(true);
            cashDrawerCloseJob_ = null;
            setExpectedClosed();
        }
    }

    public void waitForDrawerClose(int argBeepTimeout, int argBeepFrequency, int argBeepDuration, int argBeepDelay) {
        // All four timings must be positive; any zero or negative value is rejected before any
        // waiting starts.
        if (argBeepTimeout <= 0 || argBeepFrequency <= 0 || argBeepDuration <= 0 || argBeepDelay <= 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("waitForDrawerClose called with bad values ");
            sb.append("(beepTimeout=").append(argBeepTimeout).append(";");
            sb.append("beepFrequency=").append(argBeepFrequency).append(";");
            sb.append("beepDuration=").append(argBeepDuration).append(";");
            sb.append("beepDelay=").append(argBeepDelay).append(")");
            logger_.warn(sb);
            throw new IllegalArgumentException(sb.toString());
        }
        if (logger_.isDebugEnabled()) {
            StringBuffer sb = new StringBuffer();
            sb.append("waitForDrawerClose called ");
            sb.append("(beepTimeout=").append(argBeepTimeout).append(";");
            sb.append("beepFrequency=").append(argBeepFrequency).append(";");
            sb.append("beepDuration=").append(argBeepDuration).append(";");
            sb.append("beepDelay=").append(argBeepDelay).append(")");
            logger_.debug(sb);
        }

        try {

            boolean isOpen = isDrawerOpened();
            logger_.debug("Before drawer close wait loop.  Opened? = " + isOpen);
            // The first wait uses the timeout, so no beep sounds until the drawer has stayed open
            // that long.
            boolean interrupted = !sleepIfOpened(argBeepTimeout);
            // The drawer state is read again on each pass; the assignment keeps the last value for
            // the log below.
            while (!interrupted && (isOpen = isDrawerOpened())) {
                if (isAlarmSoundEnabled_) {
                    AudioMgr.beep(argBeepFrequency, argBeepDuration);
                }

                // An interrupt, such as a cancelled close job, ends the loop without another beep.
                if (!sleepIfOpened(argBeepDelay)) {
                    break;
                }
            }
            logger_.debug("After drawer close wait loop.  Opened? = " + isOpen);

        } catch (Throwable t) {
            // ignored
        }

        // Now check one last time whether the drawer really
        // is closed or not and log that status
        if (logger_.isDebugEnabled()) {
            StringBuffer msg = new StringBuffer("Exiting waitForDrawerClose.  Opened? = ");
            try {
                msg.append(isDrawerOpened());
            } catch (Throwable t) {
                msg.append("Unknown due to error");
            }
            logger_.debug(msg);
        }
    }

    @Override
    protected boolean doStartup() {
        // One daemon thread serves all close jobs, so they run one after another and never block
        // JVM exit.
        closeExec_ = Executors.newSingleThreadExecutor(DtvThreadFactory.makeForDaemons(
                getHardwareMgr().getHardwareThreadGroup(), "CashDrawerCloseThread"));
        _deviceConfig =
                getHardwareMgr().getHardwareConfig().getHardwareRoot().getDeviceConfig(
                        HardwareType.forUse(HardwareFamilyTypeConstants.CashDrawer, "IP_CASHDRAWER"));
        // A missing dtvBeepDisabled value defaults to false, so beeping stays on; passing false
        // logs the miss at debug.
        isAlarmSoundEnabled_ = !getConfig().get("dtvBeepDisabled", false, false);
        return true;
    }

    @Override
    protected String getHardwareFamilyType() {
        return HardwareFamilyTypeConstants.CashDrawer;
    }

    /**
     * Waits the millis argument if the drawer is opened. Equivalent to
     * {@link Thread#sleep(long)} with a check for drawer open status
     *
     * @param argMillis the time to sleep in milliseconds
     * @return true if it wasn't interrupted
     */
    private boolean sleepIfOpened(long argMillis) {
        try {

            // Example: a call with 3000 polls every 100 ms and returns after about 3000 ms, or
            // sooner once the drawer closes.
            long stopTime = System.currentTimeMillis() + argMillis;
            // Loop will exit when the amount of time expires or
            // when the drawer is closed
            while (isDrawerOpened() && stopTime > System.currentTimeMillis()) {
                Thread.sleep(100);
            }

            return true;

        } catch (InterruptedException eInt) {
            return false;
        }
    }
}
