package dtv.hardware;

import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.statelevel.StateLevel;
import dtv.hardware.statelevel.StateStack;
import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.IValueContainer;
import dtv.util.StringUtils;
import dtv.util.common.CommonConstants;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract super class to help implement hardware components accessible through JavaPOS.<br>
 * <br>
 * Notice, there are several features configurable through property using the {@link
 * #getProperty(String, Object, boolean)}:<br>
 * <br>
 * <table border=1 cellpadding=3 cellspacing=3 summary="">
 * <tr>
 * <th>Property</th>
 * <th>Default Value</th>
 * <th>Options</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>dtvClaimTimeoutMillis</td>
 * <td><code>1000</code></td>
 * <td><code>nnnn</code></td>
 * <td>The maximum number of milliseconds to wait for the device to be claimed (when claiming the
 * device).</td>
 * </tr>
 * <tr>
 * <td>dtvClaimOnDemand</td>
 * <td><code>false</code></td>
 * <td><code>true</code> or <code>false</code></td>
 * <td>When <code>true</code>, the device is not claimed and enabled at startup but on demand.</td>
 * </tr>
 * <tr>
 * <td>dtvClaimOnDemandReleaseMillis</td>
 * <td>{@link #getDefaultClaimOnDemandReleaseMillis()}<i>(60000 by default)</i></td>
 * <td><code>nnnn</code></td>
 * <td>To only be used when <code>dtvClaimOnDemand</code> is set to <code>true</code>.<br>
 * This indicates the number of milliseconds of inactivity before the device is automatically
 * released.</td>
 * </tr>
 * <tr>
 * <td>dtvSkipHardwareEventsTimeoutMillis</td>
 * <td><code>20000</code></td>
 * <td><code>nnnn</code></td>
 * <td>The number of milliseconds during which hardware events are ignored by web server
 * applications after the device is opened, claimed or enabled.</td>
 * </tr>
 * <tr>
 * <td>dtvcert</td>
 * <td><code>false</code></td>
 * <td><code>true</code> or <code>false</code></td>
 * <td>Indicates whether the device is certified or not.<br>
 * <br>
 * When <code>false</code> and the {@link #getConfig()} method returns a {@link DtvJposEntry}, a
 * warning is logged notifying that this hardware component has not been certified.</td>
 * </tr>
 * </table>
 *
 * @param <S>
 *            The IStateLevelCallback to alter what happens in the StateStack changes states.
 */
public abstract class AbstractDtvJposDevice<S extends IStateLevelCallback> extends AbstractDtvDevice implements IDtvJposDevice, IStartableDevice {

    private static final Logger LOG = LogManager.getLogger();

    /**
     * Order matters: the device is opened, then claimed and enabled, then initialized; doStartup
     * walks these levels in sequence.
     */
    private static final StateLevel[] DEFAULT_STARTUP_LEVELS = { StateLevel.OPENED, StateLevel.CLAIMED_ENABLED, StateLevel.INITIALIZED };

    /**
     * Converts the supplied <code>argThrowable</code> into a JposException instance. If it already
     * is a JposException, it is returned as is.
     *
     * @param argErrorCode
     *            The JPOS error code of the new exception.
     * @param argMessage
     *            The error message of the new exception.
     * @param argThrowable
     *            The cause of the exception.
     * @return A JposException instance with the supplied Exception as its cause.
     */
    public static JposException toJposException(int argErrorCode, String argMessage, Throwable argThrowable) {
        // An existing JposException is returned unchanged, so its own error code wins over
        // argErrorCode.
        if (argThrowable instanceof JposException) {
            return (JposException)argThrowable;
        } else if (argThrowable instanceof Exception) {
            JposException jpex = new JposException(argErrorCode, argMessage, (Exception)argThrowable);
            // The cause is set explicitly so getCause() points at the throwable itself, not only
            // the wrapped exception held by the JPOS constructor.
            jpex.initCause(argThrowable);
            return jpex;
        }

        // A non-Exception throwable such as an Error is wrapped in a plain Exception because the
        // JposException constructor accepts only an Exception as its origin.
        JposException jpex = new JposException(argErrorCode, argMessage, new Exception(argThrowable));
        jpex.initCause(argThrowable);
        return jpex;
    }

    /**
     * Converts the supplied <code>argThrowable</code> into a JposException instance, using its
     * string form as the message. If it already is a JposException, it is returned as is.
     *
     * @param argErrorCode
     *            The JPOS error code of the new exception.
     * @param argThrowable
     *            The cause of the exception.
     * @return A JposException instance with the supplied Exception as its cause.
     * @see #toJposException(int, String, Throwable)
     */
    public static JposException toJposException(int argErrorCode, Throwable argThrowable) {
        // Checked here too so toString() is not called on an exception that would be returned as
        // is anyway; a null throwable fails on toString().
        if (argThrowable instanceof JposException) {
            return (JposException)argThrowable;
        }

        return toJposException(argErrorCode, argThrowable.toString(), argThrowable);
    }

    /**
     * Converts the supplied <code>argThrowable</code> into a JposException instance with the error
     * code 111.
     *
     * @param argThrowable
     *            The cause of the exception.
     * @return A JposException instance with the supplied Exception as its cause.
     * @see #toJposException(int, String, Throwable)
     */
    public static JposException toJposException(Throwable argThrowable) {
        // 111 is the JPOS generic failure code (JPOS_E_FAILURE).
        return toJposException(JposConst.JPOS_E_FAILURE, argThrowable);
    }

    //Time in milliseconds to delay start of hardware device events for web server apps
    private int skipHardwareEventsTimeoutMillis_ = 20000;
    //Time before which hardware events are ignored in web server apps
    private long hardwareEventsStartTime_ = 0L;
    //Used to indicate if onEnable is already calling afterStartup
    private final AtomicBoolean onEnableInProcess_ = new AtomicBoolean(false);

    private int claimTimeoutMillis_ = 1000;
    /**
     * Replaced with a fresh stack on shutdown so a later startup climbs every level again.
     */
    private StateStack stateStack_ = new StateStack();
    private DtvJposEntry jposEntry_;
    /**
     * Empty means not yet looked up; getJposEntryKey resolves it lazily from the hardware
     * configuration.
     */
    private String jposEntryKey_ = "";
    protected final JposListener jposListener_;
    private S defaultStateLevelCallback_;
    /**
     * Loaded in startUpClaimAndEnable; until then it is false, so on-demand claiming and error
     * suppression only take effect after that step.
     */
    private boolean claimOnDemand_;
    private int claimOnDemandReleaseMillis_;
    private final OnDemandClaimer claimer_;
    /**
     * Set only for the duration of doShutdown so claimOnDemand does not reclaim a device that is
     * being torn down.
     */
    private boolean _isShuttingDown;

    /**
     * Constructor.
     *
     * @param argHardwareType
     *            The type of hardware that is providing the events.
     * @param argName
     *            The name of this device.
     */
    public AbstractDtvJposDevice(HardwareType<?> argHardwareType, String argName) {
        super(argHardwareType, argName);
        jposListener_ = JposListener.makeDeviceNotifier(this);
        claimer_ = new OnDemandClaimer(this);
    }

    /**
     * Appends a message to the {@link IHardwareStartupMessages} accessed via {@link #getHardwareStartupMessages}.
     * @param contextMessage The context message.
     * @param ex The exception to be appended.
     */
    public final void appendMessage(String contextMessage, JposException ex) {
        IHardwareStartupMessages m = getHardwareStartupMessages();

        if (m != null) {
            m.appendMessage(this, contextMessage, ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void claimAndEnable() {
        // Enabling is attempted even when claiming fails; the results of both are ignored here.
        claimImpl();
        enableDeviceImpl();
    }

    /**
     * Called when a dataEvent occurs.
     *
     * @param argDataEvent
     *            The event.
     */
    @Override
    public void dataOccurred(DataEvent argDataEvent) {
    }

    /**
     * Called when a directIOEvent occurs.
     *
     * @param argDirectIOEvent
     *            The event.
     */
    @Override
    public void directIOOccurred(DirectIOEvent argDirectIOEvent) {
    }

    /**
     * Disables and releases the device.
     */
    @Override
    public final void disableAndRelease() {
        LOG.debug("disableAndRelease");
        // The device is disabled before it is released, the reverse of claim then enable.
        disableDevice();
        release();
    }

    /**
     * Called when an errorEvent occurs.
     *
     * @param argErrorEvent
     *            The event.
     */
    @Override
    public void errorOccurred(ErrorEvent argErrorEvent) {
    }

    /**
     * Gets the JPOS service configuration details.
     *
     * @return The config.
     */
    @Override
    public IValueContainer getConfig() {
        if (jposEntry_ == null) {
            // The entry is built once and cached; doShutdown clears the key but not this cached
            // entry.
            jposEntry_ = DtvJposEntry.make(getJposEntryKey());
        }
        return jposEntry_;
    }

    /**
     * {@inheritDoc} When no key is set yet, it is looked up in the hardware configuration.
     */
    @Override
    public final String getJposEntryKey() {
        // A null key, as set by doShutdown, is treated the same as empty and triggers a new
        // lookup.
        if (jposEntryKey_ == null || jposEntryKey_.length() == 0) {
            jposEntryKey_ = getHardwareMgr().getHardwareConfig().getJposEntryKey(getHardwareFamilyType(), getHardwareType(), "");
        }
        return jposEntryKey_;
    }

    /**
     * Gets the {@link JposListener} for the device.
     *
     * @return The listener.
     */
    public final JposListener getJposListener() {
        return jposListener_;
    }

    /**
     * @param <V>
     *            The type of the property.
     * @param argName
     *            The name of the property to check for.
     * @param argDefault
     *            The default value for the property.
     * @param argRequired
     *            Whether or not the value must be included in the
     *            configuration, if false: argDefault is returned if the key is  missing from
     *            the properties file, if true: a MissingValueException will be thrown if the key
     *            is missing from the properties file
     * @return The property value if it exists, otherwise the <code>argDefault</code> value. May be
     *         <code>null</code> if the property value is <code>null</code> and supplied default
     *         was not specified.
     */
    public final <V> V getProperty(String argName, V argDefault, boolean argRequired) {
        IValueContainer jposEntry = getConfig();

        // Without a configuration entry every property falls back to its default, even when
        // argRequired is true.
        if (jposEntry == null) {
            return argDefault;
        }

        return jposEntry.get(argName, argDefault, argRequired);
    }

    /**
     * Bridges the state stack to this device: each state transition calls back into the matching
     * *Impl method.
     */
    protected class DefaultStateChangeCallback implements IStateLevelCallback {
        @Override
        public final boolean claimAndEnable() {
            return startUpClaimAndEnable();
        }

        @Override
        public final IHardwareType getHardwareType() {
            return AbstractDtvJposDevice.this.getHardwareType();
        }

        @Override
        public final <V> V getProp(String argName, V argDefault, boolean argRequired) {
            return getProperty(argName, argDefault, argRequired);
        }

        @Override
        public final boolean initialize() {
            return initializeImpl();
        }

        @Override
        public void logJposException(JposException argException) {
            getHardwareMgr().logJposException(AbstractDtvJposDevice.this, argException);
        }

        @Override
        public void logJposException(String argMessage, JposException argException) {
            getHardwareMgr().logJposException(argMessage, AbstractDtvJposDevice.this, argException);
        }

        @Override
        public final boolean open() {
            return openImpl();
        }
    }

    /**
     * Gets the callback to use when the state of this device changes. The <code>default</code> implementation returns the result
     * of calling {@link #makeStateLevelCallback()}.
     *
     * @return The callback.
     */
    public final S getStateLevelCallback() {
        // Created lazily on first use and then reused for the device's lifetime.
        if (defaultStateLevelCallback_ == null) {
            defaultStateLevelCallback_ = makeStateLevelCallback();
        }
        return defaultStateLevelCallback_;
    }

    /**
     * Gets the StateStack for the device.
     *
     * @return The StateStack.
     */
    public final StateStack getStateStack() {
        return stateStack_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getStatusString(int argStatus) {
        return "" + argStatus;
    }

    /**
     * Indicates if the device is present and available.
     *
     * @return <code>true</code> if present.
     */
    @Override
    public boolean isPresent() {
        return initialized();
    }

    /**
     * Called when an outputCompleteEvent occurs.
     *
     * @param argOutputCompleteEvent
     *            The event.
     */
    @Override
    public void outputCompleteOccurred(OutputCompleteEvent argOutputCompleteEvent) {
    }

    /**
     * Stops the hardware from generating any events.
     */
    @Override
    public final void shutdown() {
        // Shutdown is skipped entirely for a disabled device, so beforeShutdown and afterShutdown
        // are not called then.
        if (!isDisabled()) {
            doShutdown();
        }
    }

    /**
     * Called when an statusUpdateEvent occurs.
     *
     * @param argStatusUpdateEvent
     *            The event.
     */
    @Override
    public void statusUpdateOccurred(StatusUpdateEvent argStatusUpdateEvent) {
    }

    /**
     * Adds listeners to the underlying controller.
     */
    protected void addListeners() {
        if (!_NO__HARDWARE()) {
            jposListener_.addTo(getJposControl());
        }
    }

    /**
     * Used to perform instructions ending this shutdown() method.<br>
     * <br>
     * <b>NOTE: </b>the default implementation does nothing.
     */
    protected void afterShutdown() {
        // Default implementation does nothing
    }

    /**
     * Used to perform instructions before performing a shutdown.
     */
    protected void beforeShutdown() {
        // Default implementation does nothing
    }

    /**
     * Certify that the device has been tested
     */
    @Override
    protected boolean checkDtvCertification() {
        // Missing property counts as not certified; the warning is logged only when the config is
        // a DtvJposEntry.
        boolean certified = getProperty("dtvcert", false, false);
        if (!certified) {
            IValueContainer e = getConfig();
            if (e instanceof DtvJposEntry) {
                LOG.warn("The " + getType() + " '" + ((DtvJposEntry)e).getLogicalName() + "' has not been certified!!");
            }
        }
        return certified;
    }

    /**
     * Ensures that the device is claimed (if it supports be claimed on-demand).
     * @see #claimOnDemand(int)
     */
    protected void claimOnDemand() {
        claimOnDemand(claimOnDemandReleaseMillis_);
    }

    /**
     * Ensures that the device is claimed (if it supports be claimed on-demand).
     *
     * @param argMilliseconds
     *            The number of milliseconds to elapse before the device is
     *            released (due to inactivity).
     */
    protected void claimOnDemand(int argMilliseconds) {
        // Devices claimed at startup are never touched here; only on-demand devices are claimed
        // lazily.
        if (!claimOnDemand_) {
            return;
        }

        if (!_isShuttingDown) {
            claimer_.ensureClaimed(argMilliseconds);
        }
    }

    /**
     * Called to close the device connection.
     */
    protected final void close() {
        try {
            getJposControl().close();
            onClose();
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            // Close failures are logged only once the device reached INITIALIZED, so failures on a
            // half-started device stay quiet.
            if (initialized()) {
                getHardwareMgr().logJposException("problem closing " + getName(), this, ex);
            }
        }
    }

    /**
     * Invokes the <code>setDataEventEnabled</code> method with a value of <code>false</code> if
     * the specified method exists on the device's JPOS class.
     */
    protected final void disableDataEvents() {
        if (!_NO__HARDWARE()) {
            invokeSet("setDataEventEnabled", false);
        }
    }

    /**
     * Called to disable the device.
     */
    protected final void disableDevice() {
        LOG.debug("disableDevice()");

        try {
            if (!_NO__HARDWARE()) {
                getJposControl().setDeviceEnabled(false);
            }
            onDisable();
        } catch (Throwable t) {
            JposException ex = toJposException(t);

            // On-demand devices are often already released, so disable failures are not logged for
            // them.
            if (initialized() && !claimOnDemand_) {
                getHardwareMgr().logJposException("problem disabling " + getName(), this, ex);
            }
        }
    }

    /**
     * Stops the hardware from generating any events.
     */
    protected final void doShutdown() {
        // Order: listeners go first so no events arrive during teardown, then data events,
        // disable, release and close, mirroring startup in reverse.
        _isShuttingDown = true;
        try {
            beforeShutdown();

            removeListeners();
            // Zero lets the next open or claim compute a fresh event start time.
            hardwareEventsStartTime_ = 0L;
            disableDataEvents();
            disableDevice();
            release();
            close();
            // Clearing the key forces a new lookup on the next startup.
            setJposEntryKey(null);
            stateStack_ = new StateStack();

            afterShutdown();
        } finally {
            // Reset in finally so an exception in a shutdown hook does not leave claimOnDemand
            // blocked forever.
            _isShuttingDown = false;
        }
    }

    /**
     * The default implementation is<br>
     * <code>go to {@link #getStartupLevels()}</code>
     *
     * @return <code>true</code> if startup was successful.
     */
    @Override
    protected final boolean doStartup() {
        StateLevel[] startupLevels = getStartupLevels();
        for (StateLevel level: startupLevels) {
            // Levels the stack has already reached are skipped, so a repeated startup resumes
            // where it stopped.
            if (getStateStack().lessThan(level)) {
                boolean res = getStateStack().setLevel(getStateLevelCallback(), level);
                // A failed level stops the climb, but startup still reports success.
                if (!res) {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Called to enable the device, setting the value to <code>true</code>.
     *
     * @return <code>true</code> if enabling was successful.
     */
    protected final boolean enableDeviceImpl() {
        LOG.debug("enableDeviceImpl()");
        // Set before enabling so events raised while enabling fall inside the skip window.
        setHardwareEventsStartTime();

        try {
            if (!_NO__HARDWARE()) {
                // Waits at most 1000 ms for a busy service before enabling.
                waitForNotBusy(1000);
                getJposControl().setDeviceEnabled(true);
            }
            onEnable();
            // Called again after enabling; it only moves the start time when the previous one has
            // not yet passed.
            setHardwareEventsStartTime();
        } catch (Throwable t) {
            onEnableFailed(t);
            JposException ex = toJposException(t);
            appendMessage("_errorEnabling", ex);
            getHardwareMgr().logJposException("problem enabling " + getName(), this, ex);
            return false;
        }
        return true;
    }

    /**
     * @return The default number of milliseconds to elapse before release.
     *         The default value is 1 minute (60000 ms). Sub-classes should
     *         override this method to change the value.
     */
    protected int getDefaultClaimOnDemandReleaseMillis() {
        return 60000;
    }

    /**
     * Gets the JPOS controller for this device, or <code>null</code> if the device hasn't been opened yet.
     *
     * @return The controller.
     */
    protected abstract BaseControl getJposControl();

    /**
     * The default implementation returns {@link #DEFAULT_STARTUP_LEVELS}.
     *
     * @return The startup levels (not <code>null</code>).
     */
    protected StateLevel[] getStartupLevels() {
        return DEFAULT_STARTUP_LEVELS;
    }

    /**
     * Determines if the JPOS service has been initialized (configured).
     *
     * @return <code>true</code> if it has.
     */
    protected final boolean initialized() {
        // True for INITIALIZED and any higher level.
        return !getStateStack().lessThan(StateLevel.INITIALIZED);
    }

    /**
     * The default implementation returns true.
     *
     * @return <code>true</code> if initialization was successful.
     */
    protected boolean initializeImpl() {
        return true;
    }

    /**
     * Determines if the device is "busy".
     *
     * @return <code>true</code> if it is.
     */
    protected final boolean isBusy() {
        BaseControl jposControl = getJposControl();
        if (jposControl == null) {
            return false;
        }

        return jposControl.getState() == JposConst.JPOS_S_BUSY;
    }

    /**
     * Returns whether hardware events are allowed to be processed now.
     *
     * @return <code>true</code> if it is.
     */
    protected boolean isHardwareEventsAllowed() {
        // Outside web server applications events are always allowed; otherwise only after
        // hardwareEventsStartTime_ has passed.
        return (!CommonConstants.getApplicationType().isWebServer()) || hardwareEventsStartTime_ < System.currentTimeMillis();
    }

    /**
     * Called, in {@link #openImpl()} before {@link #getJposControl()} is used to open the device and used to set the
     * {@link #jposEntryKey_}. The default implmentation does:<br>
     * <code>setJposEntryKey(getHardwareMgr().getHardwareConfig().getJposEntryKey(getHardwareFamilyType(), getHardwareType(), ""));</code>
     */
    protected void lookupJposEntryKey() {
        setJposEntryKey(getHardwareMgr().getHardwareConfig().getJposEntryKey(getHardwareFamilyType(), getHardwareType(), ""));
    }

    /**
     * Gets a new {@link IStateLevelCallback} instance for the new device. The default implementation returns <code>new {@link
     * DefaultStateChangeCallback DefaultStateChangeCallback&lt;S&gt;}()</code>
     *
     * @return the instance (not <code>null</code>).
     */
    protected S makeStateLevelCallback() {
        // Unchecked cast: subclasses whose S is not satisfied by DefaultStateChangeCallback must
        // override this.
        return (S)new DefaultStateChangeCallback();
    }

    /**
     * Convenient method used to perform instructions when the device has been claimed.<br>
     * <br>
     * <b>NOTE: </b>the default implementation does nothing.
     *
     * @throws Exception on any error.
     */
    protected void onClaim() throws Exception {
        // Default implementation does nothing
    }

    /**
     * Convenient method used to perform instructions when the device has not been successfully claimed.
     *
     * @param t
     *            The exception.
     */
    protected void onClaimFailed(Throwable t) {
        // Default implementation does nothing
    }

    /**
     * Convenient method used to perform instructions when the device has been closed.<br>
     * <br>
     * <b>NOTE: </b>the default implementation does nothing.
     */
    protected void onClose() {
        // Default implementation does nothing
    }

    /**
     * Convenient method used to perform instructions when the device has been disabled.<br>
     * <br>
     * <b>NOTE: </b>the default implementation does nothing.
     */
    protected void onDisable() {
        // Default implementation does nothing
    }

    /**
     * Convenient method used to perform instructions when the device enabling has been successful.
     * Default implementation calls the {@link #afterStartup} method, for all devices that are enabled on-demand.
     *
     * @throws Exception on any error.
     */
    protected void onEnable() throws Exception {
        // Startup devices get afterStartup from the normal startup path; this path only serves
        // on-demand enabling.
        if (!claimOnDemand_) {
            return;
        }

        //Skip while the startup messages are being collected
        if (getHardwareStartupMessages() != null) {
            return;
        }
        //Prevent recursion when the device is enabled from afterStartup
        if (onEnableInProcess_.get()) {
            return;
        }
        onEnableInProcess_.set(true);

        try {
            afterStartup();
        } finally {
            onEnableInProcess_.set(false);
        }
    }

    /**
     * Convenient method used to perform instructions when the device enabling was not successful.<br>
     * <br>
     * <b>NOTE: </b>the default implementation does nothing.
     *
     * @param t
     *            The exception.
     */
    protected void onEnableFailed(Throwable t) {
        // Default implementation does nothing
    }

    /**
     * Convenient method used to perform instructions when the device has been opened.<br>
     * <br>
     * <b>NOTE: </b>the default implementation does nothing.
     *
     * @throws Exception on any error.
     */
    protected void onOpen() throws Exception {
        // Default implementation does nothing
    }

    /**
     * Convenient method used to perform instructions when the JPOS device cannot be opened.<br>
     * <br>
     * <b>NOTE: </b>the default implementation does nothing.
     *
     * @param t
     *            The exception.
     */
    protected void onOpenFailed(Throwable t) {
        // Default implementation does nothing
    }

    /**
     * Convenient method used to perform instructions when the device has been released.<br>
     * <br>
     * <b>NOTE: </b>the default implementation does nothing.
     */
    protected void onRelease() {
        // Default implementation does nothing
    }

    /**
     * Releases the device.
     */
    protected final void release() {
        LOG.debug("release()");

        try {
            if (!_NO__HARDWARE()) {
                getJposControl().release();
            }
            onRelease();
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            // Release failures are hidden for on-demand devices and before initialization, as with
            // disable.
            if (initialized() && !claimOnDemand_) {
                getHardwareMgr().logJposException("problem releasing " + getName(), this, ex);
            }
        }
    }

    /**
     * Removes listeners.
     */
    protected final void removeListeners() {
        if (!_NO__HARDWARE()) {
            jposListener_.removeFrom(getJposControl());
        }
    }

    protected void setHardwareEventsStartTime() {
        // An existing start time that has already passed is kept; a zero or future one is reset to
        // now plus the skip window. Example: now 1000 and window 20000 give 21000.
        if ((hardwareEventsStartTime_ != 0L) && (hardwareEventsStartTime_ <= System.currentTimeMillis())) {
            LOG.debug("Skip to set Hardware Events Start Time:" + hardwareEventsStartTime_);
        } else {
            hardwareEventsStartTime_ = System.currentTimeMillis() + skipHardwareEventsTimeoutMillis_;
            LOG.debug("Hardware Events Start Time:" + hardwareEventsStartTime_);
        }
    }

    /**
     * Sets the {@link #jposEntryKey_}. By default this is used in {@link #lookupJposEntryKey()}.
     * The default implementation does:<br>
     * <code>jposEntryKey_ = argValue;</code>
     *
     * @param argValue
     *            The value.
     */
    protected void setJposEntryKey(String argValue) {
        jposEntryKey_ = argValue;
    }

    /**
     * The default implementation is<br>
     * {@link #claimImpl()}; {@link #enableDeviceImpl()}
     *
     * @return <code>true</code> if both operations were successful.
     */
    protected final boolean startUpClaimAndEnable() {
        // Properties are read here, at the CLAIMED_ENABLED level, so a changed configuration
        // applies on the next startup.
        claimTimeoutMillis_ = getProperty("dtvClaimTimeoutMillis", 1000, false);
        claimOnDemand_ = getProperty("dtvClaimOnDemand", false, false);
        claimOnDemandReleaseMillis_ =
                getProperty("dtvClaimOnDemandReleaseMillis", getDefaultClaimOnDemandReleaseMillis(), false);
        skipHardwareEventsTimeoutMillis_ = getProperty("dtvSkipHardwareEventsTimeoutMillis", 20000, false);


        // On-demand devices skip claiming and enabling here; claimOnDemand does it on first use.
        if (!claimOnDemand_) {
            if (!(claimImpl())) {
                LOG.warn(getName() + " could not be claimed");
                return false;
            }
            if (!(enableDeviceImpl())) {
                LOG.warn(getName() + " could not be enabled");
                return false;
            }
        }

        return true;
    }

    /**
     * Waits until {@link #isBusy()} is <code>false</code>.
     *
     * @param argMillis
     *            The max millis to wait.
     */
    protected final void waitForNotBusy(final int argMillis) {
        if (!isBusy()) {
            return;
        }
        // Example: argMillis 1000 at time 5000 gives waitEnd 6000; with a one-second sleep the
        // wait checks about twice before giving up.
        final long waitEnd = System.currentTimeMillis() + argMillis;
        LOG.debug(()->"waiting from " + System.currentTimeMillis() + " until " + waitEnd);
        try {
            while (isBusy()) {
                if (waitEnd <= System.currentTimeMillis()) {
                    LOG.warn("still busy at " + System.currentTimeMillis() + " after " + argMillis + "ms");
                    return;
                }
                Thread.sleep(1000L);
            }
        } catch (InterruptedException ex) {
            LOG.debug("CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * Claims the device.
     *
     * @return <code>true</code> if successful.
     */
    final boolean claimImpl() {
        LOG.debug("claimImpl()");
        boolean claimSuccess = false;
        try {
            // Claim starts the event skip window too, so events raised while claiming are ignored
            // by web server applications.
            setHardwareEventsStartTime();
            if (!_NO__HARDWARE()) {
                getJposControl().claim(claimTimeoutMillis_);
            }
            onClaim();
            claimSuccess = true;
        } catch (Throwable thr) {
            onClaimFailed(thr);
            JposException ex = toJposException(thr);
            appendMessage("_errorClaiming", ex);
            getHardwareMgr().logJposException("problem claiming " + getType().getName() + " (" + getType().getName() + ")", this,
                    ex);
        }
        return claimSuccess;
    }

    /**
     * Turns power notification off when the service supports power reporting.
     */
    final void disablePowerNotify() {
        if (_NO__HARDWARE()) {
            return;
        }

        try {
            // Reflection is used because getDeviceServiceVersion and getCapPowerReporting are not
            // declared on BaseControl. A null result unboxes here and is caught below.
            Integer deviceServiceVersion = invokeGet("getDeviceServiceVersion", int.class);
            // 1003000 encodes JavaPOS 1.3, the version that introduced power reporting.
            if (deviceServiceVersion >= 1003000) {
                Integer capPowerReporting = invokeGet("getCapPowerReporting", int.class);
                if (capPowerReporting != null && capPowerReporting != 0) {
                    invokeSet("setPowerNotify", 0);
                }
            }
        } catch (Throwable ex) {
            LOG.warn("CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * Opens the device.
     *
     * @return <code>true</code> if successful.
     */
    final boolean openImpl() {
        // The key is looked up again on every open, overriding any cached value.
        lookupJposEntryKey();
        String jposEntryKey = getJposEntryKey();

        try {
            // An unconfigured device returns false without logging an error, as a normal case.
            if (StringUtils.isEmpty(jposEntryKey)) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("no " + getHardwareType() + " configured");
                }
                return false;
            }

            // Listeners are attached before opening so events raised during open are not lost.
            addListeners();

            if (!_NO__HARDWARE()) {
                // Reset to zero so setHardwareEventsStartTime always starts a fresh window on
                // open.
                hardwareEventsStartTime_ = 0L;
                setHardwareEventsStartTime();
                getJposControl().open(jposEntryKey);
            }
            // Runs even without hardware; it returns early itself in that case.
            disablePowerNotify();
            onOpen();
        } catch (Throwable t) {
            onOpenFailed(t);
            JposException ex = toJposException(t);
            appendMessage("_errorOpening", ex);
            getHardwareMgr().logJposException("problem opening " + getType().getName() + " using key '" + jposEntryKey + "'", this,
                    ex);
            return false;
        }
        return true;
    }

    //Calls the named getter on the JPOS control through reflection; returns null on any failure
    private <V> V invokeGet(final String argMethod, final Class<V> argResultClass) {
        Object result = null;
        try {
            BaseControl jposControl = getJposControl();
            Class<?> cls = jposControl.getClass();
            Method method = cls.getMethod(argMethod);
            result = method.invoke(jposControl);
        } catch (Throwable ex) {
            LOG.debug("CAUGHT EXCEPTION", ex);
        }
        // Unchecked cast: argResultClass is never checked, so a wrong type fails only when the
        // caller uses it.
        return (V)result;
    }

    private void invokeSet(final String argMethod, final boolean argParam) {
        try {
            BaseControl jposControl = getJposControl();

            Class<?>[] paramTypes = new Class<?>[] {boolean.class};
            Class<?> cls = jposControl.getClass();
            Method method = cls.getMethod(argMethod, paramTypes);
            Object[] params = new Object[] {argParam};
            method.invoke(jposControl, params);
        } catch (NoSuchMethodException ex) {
            LOG.debug("CAUGHT EXCEPTION", ex);
        } catch (Throwable ex) {
            LOG.error("CAUGHT EXCEPTION", ex);
        }
    }

    private void invokeSet(final String argMethod, final int argParam) {
        try {
            BaseControl jposControl = getJposControl();
            Class<?> cls = jposControl.getClass();
            Class<?>[] paramTypes = new Class<?>[] {int.class};
            Method method = cls.getMethod(argMethod, paramTypes);

            Object[] params = new Object[] {argParam};
            method.invoke(jposControl, params);
        } catch (NoSuchMethodException ex) {
            LOG.debug("CAUGHT EXCEPTION", ex);
        } catch (Throwable ex) {
            LOG.error("CAUGHT EXCEPTION", ex);
        }
    }
}
