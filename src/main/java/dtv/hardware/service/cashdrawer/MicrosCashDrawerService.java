/*
 * JavaPOS cash drawer service that drives the drawer through two native functions from a library
 * loaded once, when the class is initialized. The drawer number comes from the dtvDrawerId
 * property, and a native status of 1 counts as open. waitForDrawerClose allows a silent grace
 * period, then beeps at intervals until the drawer closes or the thread is interrupted. doOpen
 * reads whether that beep is enabled.
 */
package dtv.hardware.service.cashdrawer;

import dtv.hardware.audio.AudioMgr;
import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;

import jpos.JposException;
import jpos.services.CashDrawerService17;
import jpos.services.EventCallbacks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MicrosCashDrawerService extends AbstractDeviceService implements
        CashDrawerService17 {

    private static final Logger logger_ = LogManager
            .getLogger(MicrosCashDrawerService.class);
    private static final boolean DEFAULT_ALARM_SOUND_ENABLED = true;

    static {
        // Runs before any instance exists; if the library cannot be found, the class fails to
        // initialize.
        System.loadLibrary("MicrosDev");
        logger_.debug("Loaded DLL");
    }

    private static native int CashDrawerOpen(int drawer);

    private static native int OpenCashDrawer(int drawer);

    /**
     * Parsed once per instance after super(argEntry) runs; a non-numeric property value makes
     * construction fail with NumberFormatException.
     */
    private final int drawer_ = Integer.parseInt(getProp("dtvDrawerId", "1"));
    /**
     * Stays true until doOpen reads the alarmSoundEnabled property.
     */
    private boolean isAlarmSoundEnabled_ = DEFAULT_ALARM_SOUND_ENABLED;

    public MicrosCashDrawerService(DtvJposEntry argEntry) {
        super(argEntry);
    }

    @Override
    public boolean getCapStatus() {
        return true;
    }

    @Override
    public boolean getCapStatusMultiDrawerDetect() {
        return true;
    }

    @Override
    public boolean getDrawerOpened() throws JposException {
        verifyClaimed();
        return (MicrosCashDrawerService.CashDrawerOpen(drawer_) == 1);
    }

    @Override
    public void openDrawer() throws JposException {
        verifyClaimed();
        doOpenDrawer();
    }

    @Override
    public void waitForDrawerClose(int beepTimeout, int beepFrequency,
            int beepDuration, int beepDelay) throws JposException {
        verifyClaimed();
        // Grace period: the return value is ignored, so an interrupt here does not skip the beep
        // loop. Example: beepTimeout 3000 and beepDelay 1000 give up to 3 s of silence, then a
        // beep about every second until the drawer closes.
        sleepIfOpened(beepTimeout);

        while (getDrawerOpened()) {
            if (isAlarmSoundEnabled_) {
                AudioMgr.beep(beepFrequency, beepDuration);
            }

            // A false return means the wait was interrupted, which ends the loop with the drawer
            // still open.
            if (!sleepIfOpened(beepDelay)) {
                break;
            }
        }
    }

    @Override
    protected void doOpen(String argLogicalDeviceName,
            EventCallbacks argEventCallbacks) {
        // Read on each doOpen, so a changed property takes effect the next time the device is
        // opened.
        isAlarmSoundEnabled_ = getProp("alarmSoundEnabled",
                DEFAULT_ALARM_SOUND_ENABLED);
    }

    @Override
    protected String getActualHardwareDescription() {
        return "Micros Cashdrawer";
    }

    @Override
    protected String getActualHardwareName() {
        return "MicrosCashDrawer";
    }

    @Override
    protected String getActualServiceDescription() {
        return "Micros CashDrawer Service";
    }

    @Override
    protected String getDeviceType() {
        return "CashDrawer";
    }

    private void doOpenDrawer() {
        // The native return value is discarded, so this method gives no sign of failure.
        OpenCashDrawer(drawer_);
    }

    /**
     * Polls the native status every 100 ms until the drawer closes or argTime ms pass, so a close
     * is seen within about 100 ms. With argTime at 0 or below, it returns true at once; a
     * beepDelay of 0 therefore makes the caller beep with no pause.
     */
    private boolean sleepIfOpened(long argTime) {
        try {
            long stopTime = System.currentTimeMillis() + argTime;

            while ((CashDrawerOpen(drawer_) == 1     )
                    && (stopTime > System.currentTimeMillis())) {
                Thread.sleep(100);
            }
            return true;
        } catch (InterruptedException ex) {
            return false;
        }
    }

}
