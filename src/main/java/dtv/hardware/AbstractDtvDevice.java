package dtv.hardware;

import dtv.hardware.startup.StartupMessageType;
import dtv.hardware.types.HardwareType;
import dtv.hardware.types.JposErrorType;
import dtv.i18n.IFormattable;
import dtv.util.DtvThreadFactory;
import dtv.util.temp.InjectionHammer;

import java.awt.Component;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import jpos.JposException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.BeanCurrentlyInCreationException;
import org.springframework.beans.factory.UnsatisfiedDependencyException;

/**
 * Abstract base class for hardware devices that provides standard methods and values.
 */
public abstract class AbstractDtvDevice implements IDtvDevice {
  private static final Logger LOG = LogManager.getLogger(AbstractDtvDevice.class);

  /**
   * Read once per instance from the system property named after the concrete class, so subclasses
   * are switched separately.
   */
  private final boolean _NO__HARDWARE =
      Boolean.getBoolean(getClass().getName() + "._NO__HARDWARE");
  private final ExecutorService inputNotificationExecutor_;
  private final String name_;
  @Inject
  private IHardwareMgr _hardwareMgr;
  @Inject
  private IJposErrorTypeMgr _jposErrorTypeMgr;
  private HardwareType<?> hardwareType_;
  private IHardwareStartupMessages hardwareStartupMessages_;
  private boolean isDisabled_ = false;
  private int priority_;
  private String sourceDescription_;

  /**
   * Creates an instance of AbstractDtvDevice.
   * 
   * @param argHardwareType
   *          hardware use
   * @param argName
   *          device name
   */
  public AbstractDtvDevice(HardwareType<?> argHardwareType, String argName) {
    hardwareStartupMessages_ = null;
    sourceDescription_ = null;

    // Field injection is forced here because instances may be created outside the container; a
    // circular-creation failure is only traced and leaves the injected managers null.
    try {
      InjectionHammer.forceAtInjectProcessing(this);
    } catch (UnsatisfiedDependencyException ex) {

      if (ex.getCause() instanceof BeanCurrentlyInCreationException) {
        LOG.catching(Level.TRACE, ex);
      } else {
        throw ex;
      }
    }

    hardwareType_ = argHardwareType;
    name_ = argName;
    // getType() reads hardwareType_, so this must stay after that assignment; one daemon thread
    // keeps input notifications in submission order.
    inputNotificationExecutor_ =
        Executors.newSingleThreadExecutor(DtvThreadFactory.makeForDaemons(getType().getUse()
            + "-InputNotificationThread"));
  }

  /**
   * Returns the value of the system property <code>{className}._NO__HARDWARE</code>; set it to
   * <code>true</code> to enable the flag.
   */
  public boolean _NO__HARDWARE() {
    return _NO__HARDWARE;
  }

  /**
   * Adds a message to be displayed in the hardware startup dialog.
   * 
   * @param argMessage
   *          message to show
   * @param argType
   *          message type
   */
  public void addDialogMessage(String argMessage, StartupMessageType argType) {
    // Messages are only recorded while startup() is running; at other times they are dropped.
    if (hardwareStartupMessages_ != null) {
      hardwareStartupMessages_.addDialogMessage(argMessage, argType);
    }
  }

  /**
   * Adds a description of the source of this device instance.
   * 
   * @see dtv.hardware.IDtvDevice#addSourceDescription(java.lang.String)
   */
  @Override
  public void addSourceDescription(String argDescription) {
    // Multiple sources are joined with " and ", e.g. "a" then "b" gives "a and b".
    if (sourceDescription_ == null) {
      sourceDescription_ = argDescription;
    } else {
      sourceDescription_ += " and " + argDescription;
    }
  }

  /**
   * Appends an IFormattable message to the hardware startup message list.
   * 
   * @param argMessage
   *          message to append
   */
  public final void appendMessage(IFormattable argMessage) {
    if (hardwareStartupMessages_ != null) {
      hardwareStartupMessages_.appendMessage(argMessage);
    }
  }

  /**
   * Appends a message for this device to the hardware startup message list.
   * 
   * @param argMessageKey
   *          message to append
   */
  public final void appendMessage(String argMessageKey) {
    if (hardwareStartupMessages_ != null) {
      hardwareStartupMessages_.appendMessage(this, argMessageKey);
    }
  }

  /**
   * Appends timeout message to the provided startup message list.
   * 
   * @param argMessages
   *          message list
   */
  public void appendTimeoutMessage(HardwareStartupMessages argMessages) {
    if (argMessages != null) {
      argMessages.appendMessage(this, "_deviceStartTimeout");
    }
  }

  /**
   * Compares by priority value: negative if this device's priority is lower than the other's,
   * positive if higher and 0 if the same.
   */
  @Override
  public final int compareTo(final IDtvDevice argOther) {
    // Subtraction can overflow when priorities are far apart in sign, e.g. Integer.MAX_VALUE minus
    // -1, giving the wrong order.
    return (priority_ - argOther.getPriority());
  }

  /**
   * Gets hardware mgr.
   * 
   * @return Injected IHardwareMgr
   */
  public final IHardwareMgr getHardwareMgr() {
    return _hardwareMgr;
  }

  /**
   * Returns the supported hardware type.
   * 
   * @return the assigned hardware type.
   */
  public final HardwareType<?> getHardwareType() {
    return hardwareType_;
  }

  /**
   * Retrieves the JPOS error type for a raw integer error code.
   * 
   * @param argValue
   *          basic error code
   * @param argExtendedValue
   *          extended error code
   * @return an error type
   * @see IJposErrorTypeMgr#forJposEnum(IDtvDevice, int, int) for more details.
   */
  public JposErrorType getJposErrorType(int argValue, int argExtendedValue) {
    return _jposErrorTypeMgr.forJposEnum(this, argValue, argExtendedValue);
  }

  /**
   * Retrieves the JPOS error type for a JPOS exception.
   * 
   * @param argException
   *          jpos exception to search for a matching type
   * @return an error type
   * @see IJposErrorTypeMgr#forJposEnum(IDtvDevice, JposException) for more details.
   */
  public JposErrorType getJposErrorType(JposException argException) {
    return _jposErrorTypeMgr.forJposEnum(this, argException);
  }

  @Override
  public final String getName() {
    return name_;
  }

  /**
   * Returns the priority of this device.
   * 
   * @return the priority
   */
  @Override
  public final int getPriority() {
    return priority_;
  }

  /**
   * gets the description of the source of this device instance.
   * 
   * @see dtv.hardware.IDtvDevice#getSourceDescription()
   */
  @Override
  public String getSourceDescription() {
    return sourceDescription_;
  }

  /**
   * Returns the startup timeout override.
   * 
   * @return default: 60000
   */
  public final int getStartupTimeoutMillis() {
    String prop = getClass().getName() + ".startupTimeoutMillis";
    // The per-class system property overrides the default, e.g.
    // -D{className}.startupTimeoutMillis=5000; a missing or non-numeric value falls back.
    return Integer.getInteger(prop, getDefaultStartupTimeoutMillis());
  }

  @Override
  public final HardwareType<?> getType() {
    return hardwareType_;
  }

  /**
   * Creates an 'inner part' that can be included in a dialog. Not used by default.
   */
  public Component makeTestComponent() {
    return null;
  }

  /**
   * Sets this device to disabled if not already disabled.
   */
  public final void setDisabled() throws IllegalStateException {
    // Disabling is only allowed before the device reports itself present; disabling twice is a
    // no-op.
    if (!isDisabled()) {
      if (isPresent()) {
        throw new IllegalStateException("already started");
      }

      isDisabled_ = true;
    }
  }

  /**
   * Sets the priority of this device.
   * 
   * @param argPriority
   *          priority
   */
  @Override
  public final void setPriority(int argPriority) {
    // We need to get the largest priority. If the value is greater than what was previously
    // set, then we can override it.
    if (argPriority > priority_) {
      priority_ = argPriority;
    }
  }

  /**
   * Performs startup of the underlying implementation. Exceptions thrown during startup are
   * logged.
   * 
   * @param argMessages
   *          messages
   * 
   * @return true if completed, false if startup processing was cancelled.
   */
  public final boolean startup(IHardwareStartupMessages argMessages) {
    // A disabled device counts as started so callers do not treat it as cancelled.
    if (isDisabled()) {
      return true;
    }

    boolean complete = false;
    // beforeStartup runs outside the try, so an exception there propagates and doStartup is
    // skipped.
    beforeStartup();

    try {
      // The message list is only held for the duration of doStartup so messages added later are
      // ignored.
      hardwareStartupMessages_ = argMessages;
      complete = doStartup();
    } catch (Throwable t) {
      LOG.error("CAUGHT EXCEPTION", t);
    } finally {
      // afterStartup runs even when doStartup throws.
      afterStartup();
      hardwareStartupMessages_ = null;
    }

    if (isPresent()) {
      // Uses argMessages directly because the field has already been cleared; a restart without
      // messages (null) reports nothing.
      if (!checkDtvCertification() && (argMessages != null)) {
        argMessages.appendMessage(this, "_devicenotcertified");
      }
    }

    // Gives other threads a chance to run between device startups.
    Thread.yield();

    return complete;
  }

  /**
   * Method intended to be overridden in order to do some work immediately after doStartup.
   */
  protected void afterStartup() {
  }

  /**
   * Method intended to be overridden in order to do some work immediately before doStartup.
   */
  protected void beforeStartup() {
  }

  /**
   * Provides an implementation-specific DTV certification check.
   * 
   * @return false if the device is not certified, true otherwise
   */
  protected boolean checkDtvCertification() {
    // Default implementation always has certification is true.
    return true;
  }

  /**
   * Perform implementation-specific startup. See {@link #startup(IHardwareStartupMessages)}.
   * 
   * @return true if startup completed, false if it was canceled
   */
  protected boolean doStartup() {
    return true;
  }

  /**
   * Gets the supported hardware family type. This is not necessarily the same as the type of
   * hardware being started.
   * 
   * @return a key into the hardware bundle that contains a description of the hardware.
   */
  protected abstract String getHardwareFamilyType();

  /**
   * Returns a message list for the startup messages.
   * 
   * @return {@link IHardwareStartupMessages} instance
   */
  protected IHardwareStartupMessages getHardwareStartupMessages() {
    return hardwareStartupMessages_;
  }

  /**
   * Gets the default timeout for starting this device.
   * 
   * @return 60000
   */
  protected int getDefaultStartupTimeoutMillis() {
    return 60_000;
  }

  /**
   * Returns true if this device has been set DISABLED.
   * 
   * @return the isDisabled_
   */
  protected final boolean isDisabled() {
    return isDisabled_;
  }

  /**
   * Lets the input notification queue handle the runnable object.
   * 
   * @param argR
   *          runnable object to handle
   */
  protected final void processInputNotificationWorker(Runnable argR) {
    // Runs asynchronously on the single notification thread; exceptions from the runnable are held
    // in the discarded Future and never logged.
    inputNotificationExecutor_.submit(argR);
  }

}
