package dtv.hardware.cashdrawer;

import dtv.hardware.IJposMasterDevice;

/**
 * A cash drawer device that reports its state and can block until the drawer is closed.
 */
public interface IDtvCashDrawer
extends IJposMasterDevice {
    /**
     * Events class variable.
     */
    public static final String CASHDRAWER_EVENTS = "dtv.hardware.input.CashDrawer";

    /**
     * Whether the cash drawer can report its status.
     *
     * @return boolean True if supported else false.
     */
    public boolean getCapStatus();

    /**
     * Supports the ability to detect more than one cash drawer.
     *
     * @return boolean True if support else false.
     */
    public boolean getCapStatusMultiDrawerDetect();

    /**
     * Returns the 'drawer description'
     *
     * @return String
     */
    public String getDrawerDescription();

    /**
     * Returns the drawer id.
     *
     * @return String
     */
    public String getDrawerId();

    /**
     * Returns true if drawer opened.
     *
     * @return boolean True if opened else false.
     */
    public boolean isDrawerOpened();

    /**
     * Returns true if the background waitForDrawerClose thread is still active.
     *
     * @return boolean True if active else false.
     */
    public boolean isWaitingForClose();

    /**
     * Opens the cash drawer.
     */
    public void openDrawer();

    /**
     * Sets the cashdrawer to the expected closed state.
     */
    public void setExpectedClosed();

    /**
     * Starts the background thread that waits for the drawer to close.
     */
    public void startCashDrawerCloseThread();

    /**
     * Makes sure that the given notification thread is stopped.
     */
    public void stopNotificationThreads();

    /**
     * Wait for the drawer to close.
     *
     * @param argBeepTimeout
     * @param argBeepFrequency
     * @param argBeepDuration
     * @param argBeepDelay
     */
    public void waitForDrawerClose(int argBeepTimeout,
                                   int argBeepFrequency,
                                   int argBeepDuration,
                                   int argBeepDelay);

}
