/*
 * Implements the JavaPOS cash drawer service by driving a simulated drawer shown in the shared
 * service frame. Claiming builds a CashDrawerModel and its CashDrawerViewPanel, and a listener
 * forwards each model state change to the JPOS client as a status update event. Releasing removes
 * and shuts down the panel. Open and query calls check the claim and delegate to the model, while
 * waitForDrawerClose polls the model and beeps until the drawer closes.
 */
package dtv.hardware.service.cashdrawer;

import dtv.hardware.audio.AudioMgr;
import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.service.JposServiceFrame;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.CashDrawerService17;
import jpos.services.EventCallbacks;

import org.apache.log4j.Logger;

/**
 * Cash drawer service simulated by a Swing panel in the JPOS service frame.
 */
public class SwingCashDrawerService extends AbstractDeviceService implements CashDrawerService17 {

    private static final Logger logger_ = Logger.getLogger(SwingCashDrawerService.class);

    private static final boolean DEFAULT_ALARM_SOUND_ENABLED = true;

    private static final boolean DEFAULT_OPEN_SOUND_ENABLED = true;

    /**
     * Created anew on each claim and not cleared on release.
     */
    CashDrawerModel model_;

    private CashDrawerViewPanel panel_;

    private final JposServiceFrame frame_ = JposServiceFrame.getInstance();

    private boolean isAlarmSoundEnabled_ = DEFAULT_ALARM_SOUND_ENABLED;

    /**
     * Each model event becomes a JPOS status update whose status is the event type's JPOS
     * constant, sent through getEventCallbacks.
     */
    private final CashDrawerListener drawerListener_ = new CashDrawerListener() {
        @Override
        public void drawerStateChanged (final CashDrawerStatusEvent e) {
            getEventCallbacks().fireStatusUpdateEvent (
                    new StatusUpdateEvent(
                            this, // source
                            e.getType().toJposEnum())); // the status
        }
    };

    public SwingCashDrawerService(final DtvJposEntry argEntry) {
        super(argEntry);
    }

    /**
     * {@inheritDoc}
     * 
     * @see jpos.CashDrawerControl
     * @see jpos.services.CashDrawerService
     */
    @Override
    public boolean getCapStatus() {
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jpos.CashDrawerConst
     */
    @Override
    public boolean getCapStatusMultiDrawerDetect() {
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jpos.CashDrawerControl
     * @see jpos.services.CashDrawerService
     */
    @Override
    public boolean getDrawerOpened() throws JposException {
        verifyClaimed();
        return model_.isOpened();
    }

    /**
     * {@inheritDoc}
     * 
     * @see jpos.CashDrawerControl
     * @see jpos.services.CashDrawerService
     */
    @Override
    public void openDrawer() throws JposException {
        verifyClaimed();
        doOpenDrawer();
    }

    /**
     * {@inheritDoc}
     * 
     * @see jpos.CashDrawerControl
     * @see jpos.services.CashDrawerService
     */
    @Override
    public void waitForDrawerClose(int argBeepTimeout, int argBeepFrequency, int argBeepDuration, int argBeepDelay)
            throws JposException {
        // Waits up to argBeepTimeout ms in silence, then beeps (if alarm sound is enabled) and
        // waits argBeepDelay ms between beeps while the drawer stays open. For example, a timeout
        // of 5000 and a delay of 1000 on a drawer closed at 7.5 s gives beeps at about 5, 6 and 7
        // s.
        verifyClaimed();
        // The result is ignored, so an interrupt during this first wait does not stop the method;
        // only one during a beep delay ends the loop.
        sleepIfOpened(argBeepTimeout);
        while (getDrawerOpened()) {
            if (isAlarmSoundEnabled_) {
                AudioMgr.beep(argBeepFrequency, argBeepDuration);
            }

            if (!sleepIfOpened(argBeepDelay)) {
                break;
            }
        }
    }

    @Override
    protected void doClaim(final int timeout) {
        logger_.debug("entering claimed");

        // openSound stays null when open sound is disabled; otherwise it is the configured file,
        // or empty when the property is unset.
        boolean soundEnabled = getProp("openSoundEnabled", DEFAULT_OPEN_SOUND_ENABLED).booleanValue();
        
        String openSound = null;
        if (soundEnabled) {
            openSound = getProp("openSoundFile", "");
        }

        model_ = new CashDrawerModel(openSound);
        model_.addActionListener(drawerListener_);
        panel_ = new CashDrawerViewPanel(model_);
        frame_.addComponent (panel_);
        logger_.debug("exiting claimed");
    }

    @Override
    protected void doOpen (final String argLogicalDeviceName, final EventCallbacks argEventCallbacks) {
        // Read on open rather than on claim, and applied to every later waitForDrawerClose.
        isAlarmSoundEnabled_ = getProp("alarmSoundEnabled", DEFAULT_ALARM_SOUND_ENABLED).booleanValue();
    }

    @Override
    protected void doRelease() {
        // A later claim builds a fresh panel, so the old one is detached and its global key
        // dispatcher removed here.
        frame_.removeComponent (panel_);
        panel_.shutdown();
        panel_ = null;
    }

    @Override
    protected String getActualHardwareDescription() {
        return "Swing Cashdrawer";
    }

    @Override
    protected String getActualHardwareName() {
        return "SwingCashDrawer";
    }

    @Override
    protected String getActualServiceDescription() {
        return "MICROS Retail Swing CashDrawer Service";
    }

    @Override
    protected String getDeviceType() {
        return "cashdrawer";
    }

    @Override
    protected EventCallbacks getEventCallbacks() {
        return super.getEventCallbacks();
    }

    private void doOpenDrawer () {
       model_.open();
    }

    /**
     * Polls every 100 ms until the drawer closes or argTime ms pass; returns true in both cases
     * and false only when interrupted. Each poll goes through getDrawerOpened, so the claim is
     * checked again.
     */
    private boolean sleepIfOpened (final long argTime) throws JposException {
        try {
            long stopTime = System.currentTimeMillis() + argTime;

            while (getDrawerOpened() &&
                    stopTime > System.currentTimeMillis()) {
                Thread.sleep(100);
            }

            return true;
        } catch (final InterruptedException ex) {
            return false;
        }
    }

}
