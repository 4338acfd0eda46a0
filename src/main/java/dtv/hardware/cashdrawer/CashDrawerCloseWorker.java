package dtv.hardware.cashdrawer;

import dtv.event.Eventor;
import dtv.hardware.DtvHardwareEvent;
import dtv.hardware.IDtvInputDevice;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.util.IValueContainer;

/**
 * This class is intended to run as seperate thread which will utilize
 * the cash drawer's waitForDrawerClose method to wait for the user to shut the cashdrawer
 * that was opened. Upon a return from the waitForDrawerClose method,
 * this class will proceed to fire the DRAWER_CLOSED event.
 */
public class CashDrawerCloseWorker implements Runnable {
    private final IDtvCashDrawer cashDrawer_;
    private final int beepTimeout_;
    private final int beepFrequency_;
    private final int beepDuration_;
    private final int beepDelay_;
    private Eventor events_;

    /**
     * Constructor.
     * @param argCashDrawer
     * @param argEventor
     */
    public CashDrawerCloseWorker(IDtvCashDrawer argCashDrawer, Eventor argEventor) {
        super();
        cashDrawer_ = argCashDrawer;
        events_ = argEventor;

        IValueContainer config = cashDrawer_.getConfig();
        // The values are in milliseconds; the defaults give a 60-second beep timeout and 1000 for
        // frequency, duration and delay. waitForDrawerClose rejects any value that is zero or
        // below.
        beepTimeout_ = config.get("dtvBeepTimeout", 60000, false);
        beepFrequency_ = config.get("dtvBeepFrequency", 1000, false);
        beepDuration_ = config.get("dtvBeepDuration", 1000, false);
        beepDelay_ = config.get("dtvBeepDelay", 1000, false);
    }

    /**
     * The one-time entry point into the Runnable object. This
     * method is required by the Runnable interface.
     */
    @Override
    public void run() {
        // wait for the drawer to be closed by the user.
        cashDrawer_.waitForDrawerClose(beepTimeout_, beepFrequency_,
                beepDuration_, beepDelay_);

        // And now we will send the drawer closed event down to the state level.
        events_.post(IDtvInputDevice.EVENT_ROUTED_EVENT, new DtvHardwareEvent(
                cashDrawer_.getType(), DtvHardwareEventType.DRAWER_CLOSED,
                "DRAWER_CLOSED", null));
    }

}
