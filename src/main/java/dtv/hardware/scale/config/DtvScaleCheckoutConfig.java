/*
 * Holds settable timeout, decimal-place and unit-of-measure values for a scale in checkout mode.
 * Every capability query returns false, and the certificate, communication, polling, print layout
 * and scale type getters return fixed zero or null values. Per-code lookups fall back to general
 * values: decimal places fall back to the response amount setting, and units of measure fall back
 * to an empty string. All values are plain mutable fields changed only through the setters.
 */
package dtv.hardware.scale.config;

import dtv.hardware.scale.ScaleOperationMode;
import dtv.util.config.StringConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Scale module configuration for a checkout scale.
 */
public class DtvScaleCheckoutConfig implements IScaleModuleConfig {
    /**
     * Defaults to 10000 ms, which is 10 seconds, until setWeightTimeoutMs changes it.
     */
    protected int weightTimeoutMs_ = 10000;
    protected int inquiryAmountDecimalPlaces_ = 0;
    protected String inquiryAmountUnitOfMeasureCode_ = "";
    protected String tareUnitOfMeasureCode_ = "";
    protected int tareDecimalPlaces_ = 0;
    protected int responseAmountDecimalPlaces_ = 0;
    protected String responseAmountUnitOfMeasureCode_ = "";
    /**
     * Starts empty, so every code falls back to responseAmountDecimalPlaces_ until a map with
     * entries is set.
     */
    protected Map<String, Integer> responseDecimalPlacesMap_ = new HashMap<String, Integer>();
    /**
     * Starts empty, so every code maps to the empty string until setResponseUnitOfMeasureMap
     * supplies entries.
     */
    protected Map<String, String> responseUnitOfMeasureMap_ = new HashMap<String, String>();
    /**
     * Null until setErrorTranslationMap is called. The getter returns it as is, so callers get
     * null by default.
     */
    protected Map<String, String> errorTranslationMap_ = null;

    @Override
    public String getCertificateName() {
        return null;
    }

    @Override
    public int getCommTimeoutMs() {
        return 0;
    }

    @Override
    public String getDefaultPrintLayout() {
        return null;
    }

    @Override
    public Map<String, String> getErrorTranslationMap() {
        return this.errorTranslationMap_;
    }

    @Override
    public int getInquiryAmountDecimalPlaces() {
        return this.inquiryAmountDecimalPlaces_;
    }

    @Override
    public String getInquiryAmountUnitOfMeasure() {
        return this.inquiryAmountUnitOfMeasureCode_;
    }

    @Override
    public String getNegativePrintLayout() {
        return null;
    }

    @Override
    public ScaleOperationMode getOperationMode() {
        // Fixed to CHECKOUT_SCALE. The weigh-out subclass overrides only this method.
        return ScaleOperationMode.CHECKOUT_SCALE;
    }

    @Override
    public int getPollingIntervalMs() {
        return 0;
    }

    @Override
    public int getResponseAmountDecimalPlaces() {
        return this.responseAmountDecimalPlaces_;
    }

    @Override
    public String getResponseAmountUnitOfMeasure() {
        return this.responseAmountUnitOfMeasureCode_;
    }

    /**
     * responseDecimalPlacesMap_ is read here for a per-code value.
     */
    @Override
    public int getResponseDecimalPlacesForCode(final String argCode) {
        // A code without its own entry uses the general response decimal places.
        final Object value =
            this.responseDecimalPlacesMap_ != null ? this.responseDecimalPlacesMap_.get(argCode) : null;
        // The value is tested as any Number, so a null map, an absent code or a non-numeric value
        // all fall through. Example: with {"LB"=3} and general places 2, "LB" yields 3 and "KG"
        // yields 2.
        if (value instanceof Number) {
            return ((Number)value).intValue();
        }
        return this.getResponseAmountDecimalPlaces();
    }

    @Override
    public String getResponseUnitOfMeasureForCode(final String argCode) {
        // Requires a non-null map, since no null check is made before get.
        final Object value = this.responseUnitOfMeasureMap_.get(argCode);
        // A StringConfig value is unwrapped with getString(), and any other non-null value uses
        // toString(). An absent code yields the empty string, not
        // getResponseAmountUnitOfMeasure().
        if (value instanceof StringConfig) {
            return ((StringConfig)value).getString();
        }
        return value != null ? value.toString() : "";
    }

    @Override
    public byte getScaleType() {
        return 0;
    }

    @Override
    public int getTareDecimalPlaces() {
        return this.tareDecimalPlaces_;
    }

    @Override
    public String getTareUnitOfMeasure() {
        return this.tareUnitOfMeasureCode_;
    }

    @Override
    public int getWeightTimeoutMs() {
        return this.weightTimeoutMs_;
    }

    @Override
    public void setErrorTranslationMap(final Map<String, String> argErrorTranslationMap) {
        this.errorTranslationMap_ = argErrorTranslationMap;
    }

    @Override
    public void setInquiryAmountDecimalPlaces(final int argInquiryAmountDecimalPlaces) {
        this.inquiryAmountDecimalPlaces_ = argInquiryAmountDecimalPlaces;
    }

    @Override
    public void setInquiryAmountUnitOfMeasure(final String argInquiryAmountUnitOfMeasureCode) {
        this.inquiryAmountUnitOfMeasureCode_ = argInquiryAmountUnitOfMeasureCode;
    }

    @Override
    public void setResponseAmountDecimalPlaces(final int argResponseAmountDecimalPlaces) {
        this.responseAmountDecimalPlaces_ = argResponseAmountDecimalPlaces;
    }

    @Override
    public void setResponseAmountUnitOfMeasure(final String argResponseAmountUnitOfMeasureCode) {
        this.responseAmountUnitOfMeasureCode_ = argResponseAmountUnitOfMeasureCode;
    }

    /**
     * Not declared in IScaleModuleConfig, so it is reachable only through this class type. A null
     * map is tolerated by getResponseDecimalPlacesForCode.
     */
    public void setResponseDecimalPlacesMap(
        final Map<String, Integer> argResponseDecimalPlacesMap) {
        this.responseDecimalPlacesMap_ = argResponseDecimalPlacesMap;
    }

    @Override
    public void setResponseUnitOfMeasureMap(
        final Map<String, String> argResponseUnitOfMeasureMap) {
        this.responseUnitOfMeasureMap_ = argResponseUnitOfMeasureMap;
    }

    @Override
    public void setTareDecimalPlaces(final int argTareDecimalPlaces) {
        this.tareDecimalPlaces_ = argTareDecimalPlaces;
    }

    @Override
    public void setTareUnitOfMeasure(final String argTareUnitOfMeasureCode) {
        this.tareUnitOfMeasureCode_ = argTareUnitOfMeasureCode;
    }

    @Override
    public void setWeightTimeoutMs(final int argWeightTimeoutMs) {
        this.weightTimeoutMs_ = argWeightTimeoutMs;
    }

    /**
     * Every supports method from here to the end returns false, and the weigh-out subclass
     * overrides none of them.
     */
    @Override
    public boolean supportsCheckTotal() {
        return false;
    }

    @Override
    public boolean supportsClear() {
        return false;
    }

    @Override
    public boolean supportsFixedTare() {
        return false;
    }

    @Override
    public boolean supportsInit() {
        return false;
    }

    @Override
    public boolean supportsNonWeightDisplay() {
        return false;
    }

    @Override
    public boolean supportsPrintLine() {
        return false;
    }

    @Override
    public boolean supportsRemoteTare() {
        return false;
    }

    @Override
    public boolean supportsRequestTare() {
        return false;
    }

    @Override
    public boolean supportsRequestTareType() {
        return false;
    }

    @Override
    public boolean supportsResetTotal() {
        return false;
    }

    @Override
    public boolean supportsSetItemPrintData() {
        return false;
    }

    @Override
    public boolean supportsSetPrintLayout() {
        return false;
    }

    @Override
    public boolean supportsSharedDisplay() {
        return false;
    }

    @Override
    public boolean supportsStatus() {
        return false;
    }

    @Override
    public boolean supportsStop() {
        return false;
    }

    @Override
    public boolean supportsTogglePricing() {
        return false;
    }

    @Override
    public boolean supportsUpdateTotal() {
        return false;
    }

    @Override
    public boolean supportsZeroSet() {
        return false;
    }

}
