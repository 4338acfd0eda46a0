package dtv.hardware.biometric;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.HardwareStartupMessages;
import dtv.hardware.IDtvDevice;
import dtv.hardware.IDtvInputDevice;
import dtv.hardware.IHardwareConfig;
import dtv.hardware.IHardwareMgr;
import dtv.hardware.IHardwareStartupMessages;
import dtv.hardware.config.DeviceConfig;
import dtv.hardware.types.HardwareType;
import dtv.util.IValueContainer;
import dtv.xst.dao.hrs.IEmployeeFingerprint;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Default biometric device implementation that does nothing in response to client calls to biometric-specific device
 * methods.
 */
public class DefaultBiometricDevice
    implements IDtvBiometricDevice {
    /**
     * Used only to report calls this device does not support, at debug level.
     */
    private static final Logger logger_ = LogManager.getLogger(DefaultBiometricDevice.class);

    @Inject
    protected IHardwareMgr hardwareMgr_;
    protected final HardwareType<?> hardwareType_;
    protected final String name_;

    /**
     * Events are posted under the shared BIOMETRIC_EVENTS descriptor with this device as source.
     */
    private final Eventor events_ = new DefaultEventor(new EventDescriptor(BIOMETRIC_EVENTS, this));
    private DeviceConfig deviceConfig_;
    /**
     * A list rather than a set, so addListener checks for duplicates itself and listeners fire in
     * registration order.
     */
    private final List<IDtvBiometricListener> listeners_ = new ArrayList<IDtvBiometricListener>();
    private boolean isDisabled_ = false;
    private String sourceDescription_ = null;
    private int priority_;

    /**
     * Constructor
     */
    public DefaultBiometricDevice(HardwareType<?> argHardwareType) {
        this(argHardwareType, "DEFAULT BIOMETRIC");
    }

    /**
     * Constructor.
     * 
     * @param argUse the hardware type of this device
     * @param argName human-readable name for this device
     */
    public DefaultBiometricDevice(HardwareType<?> argUse, String argName) {
        super();
        hardwareType_ = argUse;
        name_ = argName;
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.biometric.IDtvBiometricDevice#abortEnroll()
     */
    @Override
    public void abortEnroll() {
        logUnsupportedOperation("abortEnroll()"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.biometric.IDtvBiometricDevice#abortIdentify()
     */
    @Override
    public void abortIdentify() {
        logUnsupportedOperation("abortIdentify()"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.biometric.IDtvBiometricDevice#addListener(dtv.hardware.biometric.IDtvBiometricListener)
     */
    @Override
    public final void addListener(IDtvBiometricListener argListener) {
        // Adding the same listener twice is ignored, so it receives each event once.
        if (!listeners_.contains(argListener)) {
            listeners_.add(argListener);
        }
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.IDtvDevice#addSourceDescription(java.lang.String)
     */
    @Override
    public void addSourceDescription(String argDescription) {
        // Descriptions accumulate: "A" then "B" gives "A and B"; nothing is ever dropped.
        if (sourceDescription_ == null) {
            sourceDescription_ = argDescription;
        } else {
            sourceDescription_ = sourceDescription_ + " and " + argDescription;
        }
    }

    @Override
    public void appendTimeoutMessage(HardwareStartupMessages argMessages) {
        // A null message collection is tolerated and nothing is appended.
        if (argMessages != null) {
            argMessages.appendMessage(this, "_deviceStartTimeout");
        }
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.IDtvDevice#compareTo(dtv.hardware.IDtvDevice)
     */
    @Override
    public int compareTo(IDtvDevice argOther) {
        // Orders devices by ascending priority; the plain subtraction assumes priorities stay
        // small enough not to overflow int.
        return priority_ - argOther.getPriority();
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.IDtvDevice#getConfig()
     */
    @Override
    public IValueContainer getConfig() {
        return deviceConfig_;
    }

    @Override
    public Eventor getEventor() {
        return events_;
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.IDtvDevice#getName()
     */
    @Override
    public String getName() {
        return name_;
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.IDtvDevice#getPriority()
     */
    @Override
    public int getPriority() {
        return priority_;
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.IDtvDevice#getSourceDescription()
     */
    @Override
    public String getSourceDescription() {
        return sourceDescription_;
    }

    @Override
    public int getStartupTimeoutMillis() {
        // Sixty seconds are allowed for startup before the timeout message applies.
        return 60000;
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.IDtvDevice#getType()
     */
    @Override
    public HardwareType<?> getType() {
        return hardwareType_;
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.biometric.IDtvBiometricDevice#isInEnrollmentMode()
     */
    @Override
    public boolean isInEnrollmentMode() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.IDtvDevice#isPresent()
     */
    @Override
    public boolean isPresent() {
        // This device always reports itself absent, so setDisabled never throws here.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.biometric.IDtvBiometricDevice#log(java.lang.String)
     */
    @Override
    public void log(String argMessage) {
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.biometric.IDtvBiometricDevice#removeListener(dtv.hardware.biometric.IDtvBiometricListener)
     */
    @Override
    public final void removeListener(IDtvBiometricListener argListener) {
        listeners_.remove(argListener);
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.IDtvDevice#setDisabled()
     */
    @Override
    public void setDisabled() throws IllegalStateException {
        // Disabling is one-way and repeat calls are no-ops; a device that reports itself present
        // cannot be disabled.
        if (!isDisabled()) {
            if (isPresent()) {
                throw new IllegalStateException("already started");
            }
            this.isDisabled_ = true;
        }
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.IDtvDevice#setPriority(int)
     */
    @Override
    public void setPriority(int argPriority) {
        // Priority only ever rises; a lower value than the current one is ignored.
        if (argPriority > priority_) {
            priority_ = argPriority;
        }
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.IDtvDevice#shutdown()
     */
    @Override
    public void shutdown() {
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.biometric.IDtvBiometricDevice#startEnroll()
     */
    @Override
    public void startEnroll() {
        logUnsupportedOperation("startEnroll()"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.biometric.IDtvBiometricDevice#startIdentify(java.util.List)
     */
    @Override
    public void startIdentify(List<IEmployeeFingerprint> argTemplates) {
        logUnsupportedOperation("startIdentify(IEmployeeFingerprint[])"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.IDtvDevice#startup()
     */
    @Override
    public boolean startup(IHardwareStartupMessages argMessages) {
        // The configuration is looked up even when disabled, so getConfig returns it either way;
        // hardwareMgr_ must already be injected or this call fails.
        IHardwareConfig hardwareConfig = hardwareMgr_.getHardwareConfig();
        deviceConfig_ = hardwareConfig.getHardwareRoot().getDeviceConfig(hardwareType_);

        // Startup reports success whether or not the device is disabled.
        if (isDisabled()) {
            return true;
        }
        return true;
    }

    /**
     * Routes an event to all registered {@link IDtvBiometricListener listeners} and posts it through this device's
     * eventor.
     * 
     * @param argEvent the event to be fired; ignored if <tt>null</tt>
     */
    protected final void fireEvent(IDtvBiometricEvent argEvent) {
        // A null event reaches neither the listeners nor the eventor.
        if (argEvent != null) {
            for (IDtvBiometricListener l : new ArrayList<IDtvBiometricListener>(listeners_)) {
                l.handleEvent(argEvent);
            }
            // Listeners are called first, synchronously, before the event is posted to the
            // eventor.
            getEventor().post(IDtvInputDevice.EVENT_ROUTED_EVENT, argEvent);
        }
    }

    /**
     * @return whether this device has been disabled
     */
    protected final boolean isDisabled() {
        return isDisabled_;
    }

    /**
     * Logs a debug-level message describing the invocation of an unsupported device operation.
     * 
     * @param argMethodName the method name
     */
    private void logUnsupportedOperation(String argMethodName) {
        logger_.debug(argMethodName + " is not supported on this device [" + getClass().getName() + "] !!!"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

}
