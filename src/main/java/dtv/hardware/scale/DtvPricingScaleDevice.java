package dtv.hardware.scale;

import dtv.event.EventDescriptor;
import dtv.event.EventEnum;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.IHardwareConfig;
import dtv.hardware.IStartableDevice;
import dtv.hardware.config.DeviceConfig;
import dtv.hardware.scale.config.DtvScaleCheckoutConfig;
import dtv.hardware.scale.config.DtvScaleWeighOutConfig;
import dtv.hardware.scale.config.IScaleModuleConfig;
import dtv.hardware.scale.event.ScaleErrorInputEvent;
import dtv.hardware.scale.event.ScaleInterimWeightInputEvent;
import dtv.hardware.scale.event.ScalePricingInputEvent;
import dtv.hardware.scale.event.ScaleTareInputEvent;
import dtv.hardware.types.HardwareType;
import dtv.util.IValueContainer;

import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xstore.util.measurement.IMeasurementHelper;

/**
 * <p>
 * Pricing scale device. It builds the scale module from the device configuration and posts the scale responses as
 * input events to its Eventor.
 * </p>
 * 
 * @see AbstractPricingScale
 */
public class DtvPricingScaleDevice
    extends AbstractPricingScale
    implements IDtvPricingScaleDevice, IStartableDevice
{

  /** Constant for device events that need to be processed. */
  public static final EventEnum DEVICE_DATA = new EventEnum("deviceData");

  /** Constants for device related errors. */
  public static final EventEnum DEVICE_ERROR = new EventEnum("deviceError");

  /**
   * Injected separately from the module's own helper field; beforeStartup passes it on to the
   * scale module.
   */
  @Inject
  protected IMeasurementHelper _measurementHelper;

  /** The Eventor for this scale, where events will be posted. */
  private Eventor events_;

  /** Device configuration data set */
  private DeviceConfig deviceConfig_;

  /** The source description string that is exposed with the pricing scale events. */
  protected String sourceDescription_ = "<UNKNOWN>";

  /** These formatting options are for the display messages. */
  protected String formatString_ = "${P0}";

  /** These formatting options are for the print messages. */
  protected String formatPrintString_ = "${P0}";

  /** The delay in milliseconds after starting the scale before it is marked initialized. */
  protected int initDelayMs_ = 0;

  /** Whether the scale has been started. */
  private boolean initialized_ = false;

  /**
   * Instantiates a DtvPricingScaleDevice object using the given hardware type.
   * 
   * @param argHardwareType the hardware type
   * 
   */
  public DtvPricingScaleDevice(HardwareType<?> argHardwareType)
  {
    super(argHardwareType, "pricing scale");
  }

  /**
   * Instantiates a DtvPricingScaleDevice object using the given hardware type and name.
   * 
   * @param argHardwareType
   * @param argName
   */
  public DtvPricingScaleDevice(HardwareType<?> argHardwareType, String argName)
  {
    super(argHardwareType, argName);
  }

  /**
   * Load the scale configuration data.
   */
  @Override
  public void addScaleModuleConfig()
  {
    // When no "weighMode" setting is present, the checkout configuration is used.
    IScaleModuleConfig dtvScaleModuleConfig = null;

    if (getConfig().get("weighMode", null) != null)
    {
      // Only the exact weigh-out mode name selects weigh-out; any other value gives the checkout
      // configuration.
      if (getConfig().get("weighMode", null).equals(ScaleOperationMode.WEIGHOUT_SCALE.getName()))
      {
        dtvScaleModuleConfig = new DtvScaleWeighOutConfig();
      }
      else
      {
        dtvScaleModuleConfig = new DtvScaleCheckoutConfig();
      }
    }
    else
    {
      dtvScaleModuleConfig = new DtvScaleCheckoutConfig();
    }

    dtvScaleModuleConfig.setInquiryAmountUnitOfMeasure(deviceConfig_.<String> get("inquiryAmountUnitOfMeasure", null));
    dtvScaleModuleConfig.setTareUnitOfMeasure(deviceConfig_.<String> get("tareUnitOfMeasure", null));
    dtvScaleModuleConfig.setTareDecimalPlaces(deviceConfig_.<Integer> get("tareDecimalPlaces", null));
    dtvScaleModuleConfig.setWeightTimeoutMs(deviceConfig_.<Integer> get("weightTimeoutMs", null));
    dtvScaleModuleConfig.setResponseAmountUnitOfMeasure(deviceConfig_.<String> get("responseAmountUnitOfMeasure", null));
    dtvScaleModuleConfig.setResponseAmountDecimalPlaces(deviceConfig_.<Integer> get("responseAmountDecimalPlaces", null));
    dtvScaleModuleConfig.setResponseUnitOfMeasureMap(deviceConfig_.<Map<String, String>> get("responseUnitOfMeasureMap", null));
    dtvScaleModuleConfig.setErrorTranslationMap(deviceConfig_.<Map<String, String>> get("errorTranslationMap", null));

    // Defaults to 1000 ms when the setting is absent.
    setInitDelayMs(deviceConfig_.<Integer> get("initDelayMs", 1000));

    DtvScaleModule dtvScaleModule = new DtvScaleModule();
    dtvScaleModule.setConfig(dtvScaleModuleConfig);
    dtvScaleModule.setJposDeviceName(deviceConfig_.getName());

    setScaleModule(dtvScaleModule);
  }

  @Override
  public IValueContainer getConfig()
  {
    return deviceConfig_;
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.scale.IDtvPricingScaleDevice#getEventor()
   */
  @Override
  public Eventor getEventor()
  {
    return events_;
  }

  /**
   * Returns the formatPrintString.
   * 
   * @return the formatPrintString
   */
  public String getFormatPrintString()
  {
    return formatPrintString_;
  }

  /**
   * Returns the formatString.
   * 
   * @return the formatString
   */
  public String getFormatString()
  {
    return formatString_;
  }

  /**
   * Returns the sourceDescription.
   * 
   * @return the sourceDescription
   */
  @Override
  public String getSourceDescription()
  {
    return sourceDescription_;
  }

  public boolean isInitialized()
  {
    return initialized_;
  }

  @Override
  public boolean isPresent()
  {
    // Presence is reported as the initialized flag, so the device counts as absent until doStartup
    // completes and again after shutdown.
    return initialized_;
  }

  /**
   * Sets the formatPrintString.
   * 
   * @param argFormatPrintString the formatPrintString to set
   */
  public void setFormatPrintString(String argFormatPrintString)
  {
    formatPrintString_ = argFormatPrintString;
  }

  /**
   * Sets the formatString.
   * 
   * @param argFormatString the formatString to set
   */
  public void setFormatString(String argFormatString)
  {
    formatString_ = argFormatString;
  }

  /**
   * @param argInitDelayMs delay after startup in milliseconds
   */
  public void setInitDelayMs(int argInitDelayMs)
  {
    initDelayMs_ = argInitDelayMs;
  }

  /**
   * Sets the initialized_ field.
   * 
   * @param argInitialized the initialized_ field to set
   */
  public void setInitialized(boolean argInitialized)
  {
    initialized_ = argInitialized;
  }

  @Override
  public void shutdown()
  {
    super.stop();

    // Cleared after stopping so a later doStartup runs the start sequence again.
    initialized_ = false;
  }

  @Override
  public String toString()
  {
    return getClass().getName() + " {" + getName() + "}";
  }

  @Override
  protected void beforeStartup()
  {
    super.beforeStartup();

    // The Eventor is created before the configuration is read, so getEventor is non-null even when
    // no device config exists.
    events_ = new DefaultEventor(new EventDescriptor("dtv.hardware.input.PricingScale", this));

    IHardwareConfig hardwareConfig = getHardwareMgr().getHardwareConfig();
    deviceConfig_ = hardwareConfig.getHardwareRoot().getDeviceConfig(getHardwareType());

    if (deviceConfig_ != null)
    {
      // The scale module is built only when a device config exists.
      addScaleModuleConfig();

      // scaleModule_ is only set by addScaleModuleConfig, so the helper is passed on here.
      scaleModule_.setMeasurementHelper(_measurementHelper);
    }
  }

  @Override
  protected boolean doStartup()
  {
    // Start is skipped when already initialized, so repeated startup calls do not restart the
    // scale.
    if (!initialized_)
    {
      try
      {
        super.startImpl();

        // Waits so the scale can settle before it is marked initialized and reported as present.
        Thread.sleep(initDelayMs_);

        initialized_ = true;
      }
      catch (InterruptedException ex)
      {
        // The interrupt flag is restored so callers further up the stack can still see the
        // interruption.
        Thread.currentThread().interrupt();
        return false;
      }
      catch (ScaleException ex)
      {
        // A scale start failure is recorded as a message but still returns true. initialized_
        // stays false, so isPresent reports the scale as absent.
        appendMessage(ex.getError().getTranslationKey());
      }
    }
    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.scale.AbstractPricingScale#evaluatePrintString(java.lang.String)
   */
  @Override
  protected String evaluatePrintString(String argParameter)
  {
    return argParameter;
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.scale.AbstractPricingScale#evaluateString(java.lang.String)
   */
  @Override
  protected String evaluateString(String argParameter)
  {
    return argParameter;
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.scale.AbstractPricingScale#getHardwareFamilyType()
   */
  @Override
  protected String getHardwareFamilyType()
  {
    return getType().getFamily();
  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.scale.AbstractPricingScale#handleResponse(dtv.hardware.scale.ScaleResponse)
   */
  @Override
  protected void handleResponse(ScaleResponse argResponse)
  {

  }

  /*
   * (non-Javadoc)
   * 
   * @see dtv.hardware.scale.AbstractPricingScale#triggerWeightEvent(dtv.hardware.scale.ScaleResponse)
   */
  @Override
  protected void triggerWeightEvent(ScaleResponse argResponse)
  {
    // Each response type becomes its own input event. Errors go out under DEVICE_ERROR and
    // everything else under DEVICE_DATA. Types not listed here are dropped.
    switch (argResponse.type())
    {
      case WEIGHTINFO:
        getEventor().post(DEVICE_DATA, new ScalePricingInputEvent(argResponse.getExtendedPrice(), argResponse.getWeight(), argResponse.getUnitOfMeasureCode(),
            argResponse.getTare(), argResponse.getTareUnitOfMeasureCode(), argResponse.getTareType(), argResponse.getPrintLine(),
            this));
        break;
      case TAREINFO:
        getEventor().post(DEVICE_DATA, new ScaleTareInputEvent(argResponse.getTare(), argResponse.getTareUnitOfMeasureCode(), this));
        break;
      case POLLINFO:
        getEventor().post(DEVICE_DATA, new ScaleInterimWeightInputEvent(argResponse.getWeight(), argResponse.getUnitOfMeasureCode(), this));
        break;
      case ERROR:
        getEventor().post(DEVICE_ERROR, new ScaleErrorInputEvent(argResponse.getScaleError(), this));
        break;
      default:
        break;
    }
  }

}
