package dtv.hardware.scale;

import dtv.hardware.scale.config.IScaleModuleConfig;

import java.math.BigDecimal;

import oracle.retail.xstore.util.measurement.IMeasurementHelper;

/**
 * Base interface for all scale modules
 */
public interface IScaleModule {

    /**
     * Name of the fallback entry used when no specific error matches.
     */
    String FALLBACK_ERROR = "DEFAULT";

    /** Gets the name of the certificate of this scale. */
    String getCertificateName();

    /** Returns the scale modules configuration. */
    IScaleModuleConfig getConfig();

    /** Gets the item description that was set on this scale. */
    String getCurrentItemDescription();

    /**
     * Gets the print item description that was set on this scale.
     */
    String getCurrentPrintItemDescription();

    /** Gets the current print item. */
    String getCurrentPrintLine();

    /** Gets the sale item type that was set on this scale. */
    String getCurrentSaleItemType();

    /** Gets the current scale state. */
    ScaleError getCurrentScaleState();

    /**
     * Tries to retrieve and computes the price of the current item on the scale.
     * @return The current selling price if available otherwise null is returned.
     */
    BigDecimal getCurrentSellingPrice();

    /** Gets the current tare weight applied to the last transaction. */
    BigDecimal getCurrentTare();

    /**
     * Some scales support the concept of different tare types though each tare type is handled exactly the same. This
     * method is intended to return the last tare type used. For example, the scale could have an internal tare used by
     * the scale operator and an external tare used by the register. This method can be used to communicate which tare
     * type was most recently used.
     */
    String getCurrentTareType();

    /** Gets the unit of measure code of the tare weight. */
    String getCurrentTareUnitOfMeasureCode();

    /** Gets the tax name that was set on this scale. */
    String getCurrentTaxName();

    /** Gets the unit of measure code of the weight. */
    String getCurrentUnitOfMeasureCode();

    /** Gets the unit price of the current item that was sent to the scale. */
    BigDecimal getCurrentUnitPrice();

    /**
     * Tries to retrieve and computes the weight of the current item on the scale.
     * @return The current weight if available otherwise null is returned.
     */
    BigDecimal getCurrentWeight();

    /**
     * Scale should print the following layout when printing dockets only positive weight
     */
    String getDefaultPrintLayout();

    /**
     * Scale should print the following layout when printing dockets only negative weight
     */
    String getNegativePrintLayout();

    /** Gets the software checksum. */
    String getSoftwareChecksum();

    /** Gets the software identification. */
    String getSoftwareIdentification();

    /**
     * Initializes this scale module.
     * @throws ScaleException An exception that is thrown if the initialization fails.
     */
    void init() throws ScaleException;

    /**
     * @return true if the module is open.
     */
    boolean isRunning();

    /** Terminates this scale module. */
    void release();

    /**
     * Sets a new config for this module
     * @param argConfig IScaleModuleConfig for this scale module
     */
    void setConfig(IScaleModuleConfig argConfig);

    /**
     * Registers the measurement helper object with this scale.
     */
    void setMeasurementHelper(IMeasurementHelper argMeasurementHelper);

    ScaleResponse writeAddPrintLayoutRequest(String argIndex, String argPrintLayout) throws ScaleException;

    ScaleResponse writeCheckTotalRequest(String argTotal) throws ScaleException;

    ScaleResponse writeClearRequest() throws ScaleException;

    ScaleResponse writeDisablePricingRequest() throws ScaleException;

    ScaleResponse writeEnablePricingRequest() throws ScaleException;

    ScaleResponse writeHideDisplayRequest() throws ScaleException;

    /**
     * Opens and prepares the device; must come before any item or weigh request.
     */
    ScaleResponse writeInitRequest() throws ScaleException;

    /**
     * Sends item data to the scale without reading a weight.
     */
    ScaleResponse writeItemData(BigDecimal argPricePerUnit,
            String argUnitOfMeasureCode,
            BigDecimal argTare,
            String argTareUnitOfMeasureCode,
            String argItemDescription,
            String argPrintItemDescription,
            String argTaxName,
            String argSaleItemType) throws ScaleException;

    ScaleResponse writeItemNonWeight(BigDecimal argPricePerUnit,
            BigDecimal argAmount,
            BigDecimal argQuantity,
            String argSign,
            String argUnit,
            String argScale,
            String argItemDescription) throws ScaleException;

    void writeResetRequest() throws ScaleException;

    ScaleResponse writeResetTotalRequest() throws ScaleException;

    ScaleResponse writeSetFixedTareRequest() throws ScaleException;

    ScaleResponse writeSetItemPrintDataRequest(String argIndex, String argItemDescription, String argTaxName, String argTare, String argTareType) throws ScaleException;

    ScaleResponse writeSetRemoteTareRequest() throws ScaleException;

    ScaleResponse writeSetZeroRequest() throws ScaleException;

    ScaleResponse writeShowDisplayRequest() throws ScaleException;

    ScaleResponse writeStatusRequest() throws ScaleException;

    void writeStopRequest() throws ScaleException;

    ScaleResponse writeTareRequest() throws ScaleException;

    ScaleResponse writeTareTypeRequest() throws ScaleException;

    ScaleResponse writeUpdateTotalRequest(String argMode, String argExtendedAmount) throws ScaleException;

    /**
     * Requests the weight of the current item from the scale.
     * @return The response containing the weight.
     */
    ScaleResponse writeWeighRequest(BigDecimal argPricePerUnit,
            String argUnitOfMeasureCode,
            BigDecimal argTare,
            String argTareUnitOfMeasureCode,
            String argItemDescription,
            String argPrintItemDescription,
            String argTaxName,
            String argSaleItemType) throws ScaleException;
}
