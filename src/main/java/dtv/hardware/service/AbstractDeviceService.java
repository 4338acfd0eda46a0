package dtv.hardware.service;

import dtv.hardware.AbstractDtvJposDevice;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* This is the root class for all the top level device services and defines the general behavior of device services
* following the JavaPOS specification. <B>Note:</B> there is a distinction between device service and device: device
* services "talk" to physical devices.
* <p>Basic Usage:</p>
* 
* <pre>
* // in jpos.xml
* 
* &lt;JposEntry logicalName="Scanner"&gt;
*   &lt;creation factoryClass="dtv.hardware.service.DtvServiceFactory"&gt;
*   &lt;jpos version="1.12" category="Scanner"/&gt;
*   &lt;property name="serviceClass" type="java.lang.String" value="dtv.hardware.service2d.Symbol4107ScannerService"/&gt;
*   &lt;property name="deviceServiceVersion" type="java.lang.Integer" value="1012006"/&gt;
*   &lt;property name="dtvcert" type="java.lang.Boolean" value="true"/&gt;
* &lt;/JposEntry&gt;
* 
* @see jpos.JposConst
*      
*/
public abstract class AbstractDeviceService
    implements BaseService, JposServiceInstance, JposConst {

    private static final Logger logger_ =
        LogManager.getLogger(AbstractDeviceService.class);

    private String checkHealthText_ = "";
    private boolean claimed_ = false;
    private boolean deviceEnabled_ = false;
    private String deviceServiceDescription_ = "";
    /**
     * Fixed at 1007000. JavaPOS encodes versions as major*1000000 + minor*1000 + build, so this
     * reads 1.7.0. The getter is not final, so subclasses can report a different version.
     */
    private final int deviceServiceVersion_ = 1007000;
    private boolean freezeEvents_ = false;
    private String physicalDeviceDescription_ = "";
    private String physicalDeviceName_ = "";
    /**
     * Only open moves this to JPOS_S_IDLE and only a completed close moves it back. A failed open
     * or close leaves the state where it was.
     */
    private int state_ = JPOS_S_CLOSED;
    private EventCallbacks eventCallbacks_ = null;

    /**
     * Holds the configuration the service was created from. getProp reads from it, and open dumps
     * it at debug level.
     */
    protected final DtvJposEntry entry_;

    /**
     * Constructor.
     * 
     * @param argEntry
     *            JposEntry
     */
    public AbstractDeviceService(DtvJposEntry argEntry) {
        entry_ = argEntry;
    }

    /**
     * This is not gated on claim or enable, and it is not wrapped. Whatever doCheckHealth throws
     * reaches the caller as is, and the default throws JPOS_E_ILLEGAL.
     */
    @Override
    public final void checkHealth(int argLevel) throws JposException {
        doCheckHealth(argLevel);
    }

    /**
     * claimed_ becomes true only after doClaim returns normally. A JposException propagates
     * unchanged, and any other exception is logged and rethrown as JPOS_E_FAILURE. There is no
     * already-claimed check, so a second claim runs doClaim again.
     */
    @Override
    public final void claim(int argTimeout) throws JposException {
        try {
            doClaim(argTimeout);
            claimed_ = true;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            throw new JposException(JPOS_E_FAILURE, "CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * Teardown runs in reverse order: disable, then release, then doClose. The first failure stops
     * the sequence, and state_ keeps its previous value.
     */
    @Override
    public final void close() throws JposException {
        try {
            if (deviceEnabled_) {
                doDeviceEnabled(false);
                deviceEnabled_ = false;
            }

            if (claimed_) {
                doRelease();
                claimed_ = false;
            }

            doClose();

            state_ = JPOS_S_CLOSED;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            throw new JposException(JPOS_E_FAILURE, "CAUGHT EXCEPTION", ex);
        }
    }

    @Override
    public final void deleteInstance() {
        // AbstractDeviceService - The DeviceService is being deleted
    }

    /**
     * The claim check comes before the enable check, so an unclaimed device reports
     * JPOS_E_NOTCLAIMED even when it is also disabled. Both checks sit outside the try, so they
     * are not logged as caught exceptions.
     */
    @Override
    public final void directIO(int argCommand, int[] argData,
            Object argObject) throws JposException {
        if (!claimed_) {
            throw new JposException(JPOS_E_NOTCLAIMED, "The " + getDeviceType()
                    + " is not claimed.");
        }

        if (!deviceEnabled_) {
            throw new JposException(JPOS_E_DISABLED, "The " + getDeviceType()
                    + " is not enabled.");
        }

        try {
            doDirectIO(argCommand, argData, argObject);
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            throw new JposException(JPOS_E_FAILURE, "CAUGHT EXCEPTION", ex);
        }
    }

    public final int getCapPowerReporting() {
        return JPOS_PR_NONE; // PowerReporting type is NONE
    }

    @Override
    public final String getCheckHealthText() {
        return checkHealthText_;
    }

    @Override
    public final boolean getClaimed() {
        return claimed_;
    }

    @Override
    public final boolean getDeviceEnabled() {
        return deviceEnabled_;
    }

    @Override
    public final String getDeviceServiceDescription() {
        return deviceServiceDescription_;
    }

    @Override
    public int getDeviceServiceVersion() {
        return deviceServiceVersion_;
    }

    @Override
    public final boolean getFreezeEvents() {
        return freezeEvents_;
    }

    @Override
    public final String getPhysicalDeviceDescription() {
        return physicalDeviceDescription_;
    }

    @Override
    public final String getPhysicalDeviceName() {
        return physicalDeviceName_;
    }

    public final int getPowerNotify() {
        return JPOS_PN_DISABLED; // PowerReporting type is NONE
    }

    public final int getPowerState() {
        return JPOS_PS_UNKNOWN; // PowerReporting type is NONE
    }

    @Override
    public final int getState() {
        return state_;
    }

    /**
     * Hardware names and descriptions are read only after doOpen, so subclasses can query the
     * opened device. The callbacks are stored and the state becomes IDLE only when every step
     * succeeds. Until then getEventCallbacks returns null.
     */
    @Override
    public final void open(String argLogicalDeviceName,
            EventCallbacks argEventCallbacks) throws JposException {
        try {
            // A missing dtvcert property counts as false and produces the warning. The warning is
            // informational only: opening continues.
            if (!getProp("dtvcert", Boolean.valueOf(false)).booleanValue()) {
                logger_.warn("---THE DEVICE SERVICE '" + argLogicalDeviceName
                        + "' IS NOT DTV CERTIFIED!!!!----");
            }

            if (logger_.isDebugEnabled()) {
                // The property dump runs only at debug level, to avoid walking the entry
                // otherwise.
                for (JposEntry.Prop item : getJposEntry()) {
                    logger_.debug(
                            " -> " + item.getName() + "(" + item.getType().getName() + ")="
                                    + item.getValueAsString());
                }
            }

            doOpen(argLogicalDeviceName, argEventCallbacks);

            checkHealthText_ = "device opened";
            deviceServiceDescription_ = getActualServiceDescription();
            physicalDeviceDescription_ = getActualHardwareDescription();
            physicalDeviceName_ = getActualHardwareName();
            eventCallbacks_ = argEventCallbacks;

            state_ = JPOS_S_IDLE;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            throw new JposException(JPOS_E_FAILURE, "CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * verifyClaimed runs inside the try, and its JposException is rethrown unchanged rather than
     * wrapped. The device is disabled before doRelease so the subclass never releases an enabled
     * device.
     */
    @Override
    public final void release() throws JposException {
        try {
            verifyClaimed();

            if (deviceEnabled_) {
                doDeviceEnabled(false);
                deviceEnabled_ = false;
            }

            doRelease();

            claimed_ = false;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            throw new JposException(JPOS_E_FAILURE, "CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * deviceEnabled_ changes only if doDeviceEnabled succeeds. Setting the current value again
     * still calls doDeviceEnabled.
     */
    @Override
    public final void setDeviceEnabled(boolean argEnabled) throws JposException {
        try {
            if (!claimed_) {
                throw new JposException(JPOS_E_NOTCLAIMED, "The "
                        + getDeviceType() + " is not claimed.");
            }

            doDeviceEnabled(argEnabled);

            deviceEnabled_ = argEnabled;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            throw new JposException(JPOS_E_FAILURE, "CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * The flag is cleared before doUnfreezeEvents runs, so areEventsFrozen already returns false
     * while deferred events are dispatched. Passing false when events are not frozen still calls
     * doUnfreezeEvents.
     */
    @Override
    public final void setFreezeEvents(boolean argValue) {
        freezeEvents_ = argValue;

        if (!freezeEvents_) {
            doUnfreezeEvents();
        }
    }

    public final void setPowerNotify(int powerNotify) {
        // AbstractDeviceService - power notification not supported on setter
    }

    /**
     * Checks if events are frozen (use doUnfreezeEvents after unfreezing to do
     * a "deferred dispatch" of events)
     * 
     * @return true if events are frozen
     * 
     * @see #doUnfreezeEvents()
     */
    protected final boolean areEventsFrozen() {
        return freezeEvents_;
    }

    /**
     * Performs actual checkHealth.
     * 
     * @param argLevel
     *            health level
     * @throws JposException
     *             JposException
     */
    protected void doCheckHealth(int argLevel) throws JposException {
        // The default rejects every level. Subclasses that support health checks must override
        // this.
        throw new JposException(JPOS_E_ILLEGAL, "CheckHealth not supported");
    }

    /**
     * Performs actual claim.
     * 
     * @param argTimeout
     *            timeout
     * @throws Exception
     *             Exception
     */
    protected void doClaim(int argTimeout) throws Exception {
        // Ok by default
    }

    /**
     * Performs actual close.
     * 
     * @throws Exception
     *             Exception
     */
    protected void doClose() throws Exception {
        // Ok by default
    }

    /**
     * Performs actual device enabled.
     * 
     * @param argNewValue
     *            new value
     * @throws Exception
     *             Exception
     */
    protected void doDeviceEnabled(boolean argNewValue) throws Exception {
        // Ok by default
    }

    /**
     * Performs actual directIO.
     * 
     * @param argCommand
     *            command
     * @param argData
     *            data
     * @param argObject
     *            object
     * @throws Exception
     *             Exception
     */
    protected void doDirectIO(int argCommand, int[] argData,
            Object argObject) throws Exception {
        // The default rejects every command. It runs only after the claim and enable checks in
        // directIO have passed.
        throw new JposException(JPOS_E_ILLEGAL, "DirectIO not supported");
    }

    /**
     * Performs actual open.
     * 
     * @param argLogicalDeviceName
     *            logical device name
     * @param argEventCallbacks
     *            EventCallbacks
     * @throws Exception
     *             Exception
     */
    protected void doOpen(String argLogicalDeviceName,
            EventCallbacks argEventCallbacks) throws Exception {
        // Ok by default
    }

    /**
     * Performs actual release.
     * 
     * @throws Exception
     *             Exception
     */
    protected void doRelease() throws Exception {
        // Ok by default
    }

    /**
     * Performs device-specific unfreeze of events. Subclasses that dispatch
     * events but support freezing must override this method to send events they
     * dispatch and arrived while events were frozen.
     * 
     * @see #areEventsFrozen()
     */
    protected void doUnfreezeEvents() {
        // Ok by default
    }

    /**
     * Gets the actual hardware description.
     * 
     * @return actual hardware description
     */
    protected abstract String getActualHardwareDescription();

    /**
     * Gets the actual hardware name.
     * 
     * @return actual hardware name
     */
    protected abstract String getActualHardwareName();

    /**
     * Gets the actual service description.
     * 
     * @return actual service description
     */
    protected abstract String getActualServiceDescription();

    /**
     * Gets the device type.
     * 
     * @return device type
     */
    protected abstract String getDeviceType();

    /**
     * Gets the event callbacks
     * 
     * @return EventCallbacks; <code>null</code> if the device has not been opened
     */
    protected EventCallbacks getEventCallbacks() {
        return eventCallbacks_;
    }

    /**
     * Gets the JPOS entry.
     * 
     * @return JPOS entry
     */
    protected final DtvJposEntry getJposEntry() {
        return entry_;
    }

    /**
     * Gets property with the specified name; or <code>defaultValue</code> if no
     * such property exists.
     * 
     * @param <V>
     *            default value type
     * @param argName
     *            property name
     * @param argDefault
     *            default value
     * @return property value; or <code>defaultValue</code> if no such property
     *         exists
     */
    protected final <V> V getProp(String argName, V argDefault) {
        return entry_.get(argName, argDefault);
    }

    /**
     * Gets property with the specified name.
     * 
     * @param <V>
     *            default value type
     * @param argName
     *            property name
     * @param argDefault
     *            default value
     * @param argRequired
     *            <code>true</code> if property is required
     * @return property value; or <code>defaultValue</code> if no such property
     *         exists
     */
    protected final <V> V getProp(String argName, V argDefault,
            boolean argRequired) {
        return entry_.get(argName, argDefault, argRequired);
    }

    /**
     * Checks if device is claimed.
     * 
     * @return <code>true</code> if device is claimed
     */
    protected final boolean isClaimed() {
        return claimed_;
    }

    /**
     * Checks if device is enabled.
     * 
     * @return <code>true</code> if device is enabled
     */
    protected final boolean isDeviceEnabled() {
        return deviceEnabled_;
    }

    /**
     * Creates faithful JposException for the given throwable. Capability to
     * preserve detailed exception (either by setting cause or alternative).
     * 
     * @param ex
     *            Throwable
     * @return JposException
     */
    protected final JposException makeFailedException(Throwable ex) {
        // Delegates the conversion so every service maps throwables to JposException the same way.
        return AbstractDtvJposDevice.toJposException(ex);
    }

    /**
     * Creates a generic JPOS_E_ILLEGAL exception.
     * 
     * @return JposException
     */
    protected final JposException makeNotSupportedException() {
        // The extended error code is 0, meaning no device-specific reason is given.
        return new JposException(JPOS_E_ILLEGAL, 0, "operation not supported");
    }

    /**
     * Creates a JPOS_E_ILLEGAL exception for the specified <tt>operation
     * </tt>.
     * 
     * @param argOperationName
     *            name of the unsupported operation
     * @return JposException
     */
    protected final JposException makeNotSupportedException(String argOperationName) {
        return new JposException(JPOS_E_ILLEGAL, 0, "The " + argOperationName + " operation is not supported");
    }

    /**
     * Verifies device is claimed.
     * 
     * @throws JposException
     *             thrown if the device is not claimed
     */
    protected final void verifyClaimed()
        throws JposException {
        // Shares its message format with directIO and setDeviceEnabled, so callers see the same
        // text whichever path fails.
        if (!claimed_) {
            throw new JposException(JPOS_E_NOTCLAIMED, "The " + getDeviceType()
                    + " is not claimed.");
        }
    }

    /**
     * Verifies device is enabled.
     * 
     * @throws JposException
     *             thrown if the device is not enabled
     */
    protected final void verifyEnabled()
        throws JposException {
        if (!deviceEnabled_) {
            throw new JposException(JPOS_E_DISABLED, "The " + getDeviceType()
                    + " is not enabled.");
        }
    }

}
