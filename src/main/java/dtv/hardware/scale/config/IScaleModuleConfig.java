/*
 * Declares what a scale module configuration provides. This covers timeouts, decimal places and
 * units of measure for inquiry, response and tare amounts, per-code response overrides, an error
 * translation map and the operation mode. It also includes true-or-false capability flags for
 * optional scale commands. Several getters, including certificate name, communication timeout,
 * polling interval, print layouts and scale type, have no setter in this interface.
 */
package dtv.hardware.scale.config;

import dtv.hardware.scale.ScaleOperationMode;

import java.util.Map;

public interface IScaleModuleConfig {

    public String getCertificateName();

    public int getCommTimeoutMs();

    public String getDefaultPrintLayout();

    public Map<String, String> getErrorTranslationMap();

    public int getInquiryAmountDecimalPlaces();

    public String getInquiryAmountUnitOfMeasure();

    public String getNegativePrintLayout();

    public ScaleOperationMode getOperationMode();

    public int getPollingIntervalMs();

    public int getResponseAmountDecimalPlaces();

    public String getResponseAmountUnitOfMeasure();

    /**
     * Takes a code and returns its decimal places. The implementation shown falls back to
     * getResponseAmountDecimalPlaces for codes without their own entry.
     */
    public int getResponseDecimalPlacesForCode(String argCode);

    public String getResponseUnitOfMeasureForCode(String argCode);

    public byte getScaleType();

    public int getTareDecimalPlaces();

    public String getTareUnitOfMeasure();

    public int getWeightTimeoutMs();

    public void setErrorTranslationMap(Map<String, String> argErrorTranslationMap);

    public void setInquiryAmountDecimalPlaces(int argInquiryAmountDecimalPlaces);

    public void setInquiryAmountUnitOfMeasure(String argInquiryAmountUnitOfMeasureCode);

    public void setResponseAmountDecimalPlaces(int argResponseAmountDecimalPlaces);

    public void setResponseAmountUnitOfMeasure(String argResponseAmountUnitOfMeasureCode);

    /**
     * No setter for the per-code decimal places map is declared, so that map can be set only
     * through an implementing type.
     */
    public void setResponseUnitOfMeasureMap(Map<String, String> argResponseUnitOfMeasureMap);

    public void setTareDecimalPlaces(int argTareDecimalPlaces);

    public void setTareUnitOfMeasure(String argTareUnitOfMeasureCode);

    public void setWeightTimeoutMs(int argWeightTimeoutMs);

    public boolean supportsCheckTotal();

    public boolean supportsClear();

    public boolean supportsFixedTare();

    public boolean supportsInit();

    public boolean supportsNonWeightDisplay();

    public boolean supportsPrintLine();

    public boolean supportsRemoteTare();

    public boolean supportsRequestTare();

    public boolean supportsRequestTareType();

    public boolean supportsResetTotal();

    public boolean supportsSetItemPrintData();

    public boolean supportsSetPrintLayout();

    public boolean supportsSharedDisplay();

    public boolean supportsStatus();

    public boolean supportsStop();

    public boolean supportsTogglePricing();

    public boolean supportsUpdateTotal();

    public boolean supportsZeroSet();

}
