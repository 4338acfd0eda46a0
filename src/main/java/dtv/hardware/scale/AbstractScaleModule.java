package dtv.hardware.scale;

import dtv.util.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import oracle.retail.xstore.util.measurement.IMeasurementHelper;
import oracle.retail.xstore.util.measurement.UnitOfMeasureConversionException;

/**
 * Base class for scale modules. Keeps the state of the current scale transaction and converts prices, tares and
 * weights between the register's units and the units and decimal places configured for the scale.
 */
public abstract class AbstractScaleModule implements IScaleModule
{

  /**
   * Assigned through setMeasurementHelper; every unit conversion below goes through it, so it must
   * be set before any price, tare or weight is converted.
   */
  protected IMeasurementHelper _measurementHelper;

  /**
   * Left pads the amount with zeros to the given length.
   * 
   * @param argAmount - The amount to left pad
   * @param length - The length to pad to
   * @return padded string
   * @throws ScaleException if the amount is longer than the given length
   */
  protected static String formatPrice(String argAmount, int length)
      throws ScaleException
  {
    // The padding only adds characters, so a result longer than length means the amount itself had
    // too many digits for the scale field.
    String s = StringUtils.leftPadZeros(argAmount, length);
    if (s.length() > length)
    {
      throw new ScaleException(ScaleError.INVALID_PRICE);
    }
    return s;
  }

  /**
   * Left pads the amount with zeros to the given length.
   * 
   * @param argAmount - The amount to left pad
   * @param length - The length to pad to
   * @return padded string
   * @throws ScaleException if the amount is longer than the given length
   */
  protected static String formatTare(String argAmount, int length)
      throws ScaleException
  {
    // Same length rule as formatPrice, but an overlong tare is reported as INVALID_TARE.
    String s = StringUtils.leftPadZeros(argAmount, length);
    if (s.length() > length)
    {
      throw new ScaleException(ScaleError.INVALID_TARE);
    }
    return s;
  }

  protected String currentItemDescription_ = null;

  protected BigDecimal currentUnitPrice_ = null;

  protected String currentUnitOfMeasureCode_ = null;

  protected BigDecimal currentTare_ = null;

  protected String currentTareUnitOfMeasureCode_ = null;

  protected String currentTareType_ = null;

  protected BigDecimal currentWeight_ = null;

  protected BigDecimal currentSellingPrice_ = null;

  protected String currentPrintItemDescription_ = null;

  protected String currentTaxName_ = null;

  protected String currentPrintLine_ = null;

  protected String currentSaleItemType_ = null;

  protected ScaleResponse lastResponse_ = null;

  /**
   * Atomic so a flag set by the thread reading scale responses is seen by the thread waiting for
   * them.
   */
  protected AtomicBoolean hasReceivedResponse_ = new AtomicBoolean(false);

  protected ScaleError currentScaleState_ = ScaleError.NO_ERROR;

  protected String softwareIdentification_ = null;

  protected String softwareChecksum_ = null;

  @Override
  public String getCertificateName()
  {
    return this.getConfig().getCertificateName();
  }

  @Override
  public String getCurrentItemDescription()
  {
    return this.currentItemDescription_;
  }

  @Override
  public String getCurrentPrintItemDescription()
  {
    return this.currentPrintItemDescription_;
  }

  @Override
  public String getCurrentPrintLine()
  {
    return this.currentPrintLine_;
  }

  @Override
  public String getCurrentSaleItemType()
  {
    return this.currentSaleItemType_;
  }

  @Override
  public ScaleError getCurrentScaleState()
  {
    return this.currentScaleState_;
  }

  @Override
  public BigDecimal getCurrentSellingPrice()
  {
    return this.currentSellingPrice_;
  }

  @Override
  public BigDecimal getCurrentTare()
  {
    return this.currentTare_;
  }

  @Override
  public String getCurrentTareType()
  {
    return this.currentTareType_;
  }

  @Override
  public String getCurrentTareUnitOfMeasureCode()
  {
    return this.currentTareUnitOfMeasureCode_;
  }

  @Override
  public String getCurrentTaxName()
  {
    return this.currentTaxName_;
  }

  @Override
  public String getCurrentUnitOfMeasureCode()
  {
    return this.currentUnitOfMeasureCode_;
  }

  @Override
  public BigDecimal getCurrentUnitPrice()
  {
    return this.currentUnitPrice_;
  }

  @Override
  public BigDecimal getCurrentWeight()
  {
    return this.currentWeight_;
  }

  @Override
  public String getDefaultPrintLayout()
  {
    return this.getConfig().getDefaultPrintLayout();
  }

  public IMeasurementHelper getMeasurementHelper()
  {
    return _measurementHelper;
  }

  @Override
  public String getNegativePrintLayout()
  {
    return this.getConfig().getNegativePrintLayout();
  }

  @Override
  public String getSoftwareChecksum()
  {
    return this.softwareChecksum_;
  }

  @Override
  public String getSoftwareIdentification()
  {
    return this.softwareIdentification_;
  }

  @Override
  public void setMeasurementHelper(IMeasurementHelper argMeasurementHelper)
  {
    this._measurementHelper = argMeasurementHelper;
  }

  /**
   * Only "RETURN" selects the negative print layout; any other value, including an unknown one,
   * falls back to the default layout. A null argument throws, since a switch on a null string
   * throws NullPointerException.
   */
  protected String convertSaleItemTypeToScale(String argSaleItemType)
  {
    switch (argSaleItemType)
    {
      case "RETURN":
        return PrintLayoutMode.NEGATIVE.getValue();
      case "SALE":
      default:
        return PrintLayoutMode.DEFAULT.getValue();
    }
  }

  /**
   * Only shifts the decimal point, without any unit conversion: with 2 response decimal places,
   * 1234 becomes 12.34.
   */
  protected BigDecimal convertSellingPriceRegisterToScale(BigDecimal argPrice)
  {
    return argPrice.movePointLeft(this.getConfig().getResponseAmountDecimalPlaces());
  }

  protected BigDecimal convertTareRegisterToScale(BigDecimal argTare, String argUnitOfMeasureCode)
      throws ScaleException
  {
    try
    {
      // Order matters: convert to the tare unit first, then scale to an integer count of tare
      // steps. With 3 tare decimal places, 0.0125 kg becomes 12.5 and then 12, because HALF_DOWN
      // rounds an exact half toward zero.
      return this._measurementHelper.convert(argTare, argUnitOfMeasureCode, this.getConfig().getTareUnitOfMeasure()).movePointRight(this.getConfig().getTareDecimalPlaces()).setScale(0, RoundingMode.HALF_DOWN);
    }
    catch (UnitOfMeasureConversionException ex)
    {
      throw ScaleException.toScaleException(ex, ScaleError.TARE_CONVERSION);
    }
  }

  protected BigDecimal convertTareScaleToRegister(BigDecimal argTare, String argUnitOfMeasureCode)
      throws ScaleException
  {
    try
    {
      // Reverses the register-to-scale tare step: the integer from the scale is shifted back to a
      // decimal in the configured tare unit before conversion. The same tare unit is used in the
      // outbound direction.
      return this._measurementHelper.convert(argTare.movePointLeft(this.getConfig().getTareDecimalPlaces()), this.getConfig().getTareUnitOfMeasure(), argUnitOfMeasureCode);
    }
    catch (UnitOfMeasureConversionException ex)
    {
      throw ScaleException.toScaleException(ex, ScaleError.TARE_CONVERSION);
    }
  }

  protected BigDecimal convertTareScaleToRegister(String argTare, String argUnitOfMeasureCode)
      throws ScaleException
  {
    // Non-numeric tare text, such as blanks, is treated as a zero tare rather than an error.
    return StringUtils.isNumber(argTare) ? convertTareScaleToRegister(new BigDecimal(argTare), argUnitOfMeasureCode) : BigDecimal.ZERO;
  }

  protected String convertTareTypeScaleToRegister(String argTareType)
  {
    // Scale codes "1" and "2" map to weighed and preset tare; "0" and any unrecognised code mean
    // no tare. Null input throws.
    switch (argTareType)
    {
      case "1":
        return TareTypeCode.TARE_WEIGHED.name();
      case "2":
        return TareTypeCode.TARE_PRESET.name();
      case "0":
      default:
        return TareTypeCode.NO_TARE.name();
    }
  }

  protected BigDecimal convertUnitPriceRegisterToScale(BigDecimal argUnitPrice, String argUnitOfMeasureCode)
      throws ScaleException
  {
    try
    {
      // convertPerUnit is used because this is a price per unit of measure, which scales inversely
      // to the unit size. The price is then sent as an integer with the inquiry decimal places:
      // 2.995 with 2 places becomes 299.5, then 299 after HALF_DOWN.
      return this._measurementHelper.convertPerUnit(argUnitPrice, argUnitOfMeasureCode, this.getConfig().getInquiryAmountUnitOfMeasure()).movePointRight(this.getConfig().getInquiryAmountDecimalPlaces()).setScale(0, RoundingMode.HALF_DOWN);
    }
    catch (UnitOfMeasureConversionException ex)
    {
      throw ScaleException.toScaleException(ex, ScaleError.PRICE_CONVERSION);
    }
  }

  protected BigDecimal convertUnitPriceScaleToRegister(BigDecimal argUnitPrice, String argUnitOfMeasureCode)
      throws ScaleException
  {
    try
    {
      // The amount from the scale uses the response decimal places and unit, which can differ from
      // those used for inquiries.
      return this._measurementHelper.convertPerUnit(argUnitPrice.movePointLeft(this.getConfig().getResponseAmountDecimalPlaces()), this.getConfig().getResponseAmountUnitOfMeasure(), argUnitOfMeasureCode);
    }
    catch (UnitOfMeasureConversionException ex)
    {
      throw ScaleException.toScaleException(ex, ScaleError.PRICE_CONVERSION);
    }
  }

  protected BigDecimal convertWeightScaleToRegister(BigDecimal argWeight, String argUnitOfMeasureCodeID, String argUnitOfMeasureCode)
      throws ScaleException
  {
    try
    {
      // Both the decimal places and the unit depend on the unit code ID that the scale reports, so
      // each weight response is decoded by its own code.
      return this._measurementHelper.convert(argWeight.movePointLeft(this.getConfig().getResponseDecimalPlacesForCode(argUnitOfMeasureCodeID)), this.getConfig().getResponseUnitOfMeasureForCode(argUnitOfMeasureCodeID), argUnitOfMeasureCode);
    }
    catch (UnitOfMeasureConversionException ex)
    {
      throw ScaleException.toScaleException(ex, ScaleError.WEIGHT_CONVERSION);
    }
  }

  protected BigDecimal convertWeightScaleToRegister(String argWeight, String argUnitOfMeasureCodeID, String argUnitOfMeasureCode)
      throws ScaleException
  {
    // Unlike the tare variant, non-numeric weight text yields null, not zero, so callers must
    // handle a missing weight.
    return !StringUtils.isNumber(argWeight) ? null : convertWeightScaleToRegister(new BigDecimal(argWeight), argUnitOfMeasureCodeID, argUnitOfMeasureCode);
  }

  protected ScaleResponse getLastResponse()
  {
    return this.lastResponse_;
  }

  protected boolean hasReceivedResponse()
  {
    return this.hasReceivedResponse_.get();
  }

  /**
   * @param argCurrentItemDescription new value for description
   */
  protected void setCurrentItemDescription(String argCurrentItemDescription)
  {
    this.currentItemDescription_ = argCurrentItemDescription;
  }

  /**
   * @param argPrintItemDescription new value for currentPrintItemDescription.
   */
  protected void setCurrentPrintItemDescription(String argPrintItemDescription)
  {
    this.currentPrintItemDescription_ = argPrintItemDescription;
  }

  /**
   * @param argCurrentPrintLine new value for currentPrintLine.
   */
  protected void setCurrentPrintLine(String argCurrentPrintLine)
  {
    this.currentPrintLine_ = argCurrentPrintLine;
  }

  /**
   * @param argSaleItemType new value for currentSaleItemType.
   */
  protected void setCurrentSaleItemType(String argSaleItemType)
  {
    this.currentSaleItemType_ = argSaleItemType;
  }

  /**
   * @param argScaleState the currentScaleState to set
   */
  protected void setCurrentScaleState(ScaleError argScaleState)
  {
    this.currentScaleState_ = argScaleState;
  }

  /**
   * @param argCurrentSellingPrice new value for selling price.
   */
  protected void setCurrentSellingPrice(BigDecimal argCurrentSellingPrice)
  {
    this.currentSellingPrice_ = argCurrentSellingPrice;
  }

  /**
   * @param argCurrentTare new value for tare.
   */
  protected void setCurrentTare(BigDecimal argCurrentTare)
  {
    this.currentTare_ = argCurrentTare;
  }

  /**
   * @param argCurrentTareType new value for currentTareType.
   */
  protected void setCurrentTareType(String argCurrentTareType)
  {
    this.currentTareType_ = argCurrentTareType;
  }

  /**
   * @param argCurrentTareUnitOfMeasureCode new value for currentTareUnitOfMeasureCode.
   */
  protected void setCurrentTareUnitOfMeasureCode(String argCurrentTareUnitOfMeasureCode)
  {
    this.currentTareUnitOfMeasureCode_ = argCurrentTareUnitOfMeasureCode;
  }

  /**
   * @param argTaxName new value for currentTaxName.
   */
  protected void setCurrentTaxName(String argTaxName)
  {
    this.currentTaxName_ = argTaxName;
  }

  /**
   * @param argCurrentUnitOfMeasureCode new value for currentUnitOfMeasureCode.
   */
  protected void setCurrentUnitOfMeasureCode(String argCurrentUnitOfMeasureCode)
  {
    this.currentUnitOfMeasureCode_ = argCurrentUnitOfMeasureCode;
  }

  /**
   * @param argCurrentUnitPrice new value for unitPrice.
   */
  protected void setCurrentUnitPrice(BigDecimal argCurrentUnitPrice)
  {
    this.currentUnitPrice_ = argCurrentUnitPrice;
  }

  /**
   * @param argCurrentWeight new value for currentWeight.
   */
  protected void setCurrentWeight(BigDecimal argCurrentWeight)
  {
    this.currentWeight_ = argCurrentWeight;
  }

  /**
   * @param argLastResponse new value for lastResponse.
   */
  protected void setLastResponse(ScaleResponse argLastResponse)
  {
    this.lastResponse_ = argLastResponse;
  }

  protected void setReceivedResponse(boolean argValue)
  {
    this.hasReceivedResponse_.set(argValue);
  }

  /**
   * Numeric error codes are looked up by their decimal string. A missing code falls back to the
   * "DEFAULT" entry, and if neither entry exists, GENERAL_ERROR is returned.
   */
  protected ScaleError translateError(int argKey)
  {
    ScaleError error = null;
    Object errName = null;
    Map<String, String> translationMap = this.getConfig().getErrorTranslationMap();
    if (translationMap != null)
    {
      errName = translationMap.get(Integer.toString(argKey));
      if (errName == null)
      {
        errName = translationMap.get("DEFAULT");
      }
    }
    if (errName != null)
    {
      // ScaleError.valueOf throws IllegalArgumentException when the mapped name is not a constant,
      // so the map values must match enum names exactly.
      error = ScaleError.valueOf(errName != null ? errName.toString() : "");
    }
    return error == null ? ScaleError.GENERAL_ERROR : error;
  }

  /**
   * Same lookup as the numeric variant. A null error string skips the map and returns
   * GENERAL_ERROR.
   */
  protected ScaleError translateError(String argError)
  {
    ScaleError error = null;
    String errName = null;
    Map<String, String> translationMap = this.getConfig().getErrorTranslationMap();
    if (translationMap != null && argError != null)
    {
      errName = translationMap.get(argError);
      if (errName == null)
      {
        errName = translationMap.get("DEFAULT");
      }
    }
    if (errName != null)
    {
      error = ScaleError.valueOf(errName);
    }
    return error == null ? ScaleError.GENERAL_ERROR : error;
  }
}
