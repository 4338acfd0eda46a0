package dtv.hardware.scale;

import dtv.hardware.IDtvDevice;
import dtv.util.TypeSafeMapKey;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Pricing Scale Device
 */
public interface IDtvPricingScaleDevice extends IDtvDevice {

    /**
     * Name of the event channel for pricing scale input.
     */
    String PRICING_SCALE_EVENTS = "dtv.hardware.input.PricingScale";

    /** For the scale interface, contains the item's unit price. */
    TypeSafeMapKey<BigDecimal> KEY_ITEM_UNIT_PRICE = new TypeSafeMapKey<BigDecimal>("UNIT_PRICE", BigDecimal.class);

    /** For the scale interface, contains the item's unit of measure code. */
    TypeSafeMapKey<String> KEY_ITEM_UNIT_OF_MEASURE_CODE = new TypeSafeMapKey<String>("ITEM_UNIT_OF_MEASURE_CODE",
            String.class);

    /** For the scale interface, contains the item's description. */
    TypeSafeMapKey<String> KEY_ITEM_DESCRIPTION = new TypeSafeMapKey<String>("ITEM_DESCRIPTION", String.class);

    /** The tare weight. */
    TypeSafeMapKey<BigDecimal> KEY_TARE = new TypeSafeMapKey<BigDecimal>("TARE", BigDecimal.class);

    /** For the scale interface, contains the tare's unit of measure code. */
    TypeSafeMapKey<String> KEY_TARE_UNIT_OF_MEASURE_CODE = new TypeSafeMapKey<String>("TARE_UNIT_OF_MEASURE_CODE",
            String.class);

    /** For the scale interface, contains the item's tax name. */
    TypeSafeMapKey<String> KEY_ITEM_TAX_NAME = new TypeSafeMapKey<String>("ITEM_TAX_NAME", String.class);
    
    /** For the scale interface, contains the item's sale type. */
    TypeSafeMapKey<String> KEY_ITEM_SALE_TYPE = new TypeSafeMapKey<String>("ITEM_SALE_TYPE", String.class);


    /** Adds the scale module configuration. */
    void addScaleModuleConfig();

    /** Cancels the current item pricing being performed. */
    void cancelItemPricing();

    /**
     * Cancel the item pricing operation, and obtain a synchronous response. This request should be used in rare cases
     * where an immediate response is necessary.
     * @return the scale response
     */
    ScaleResponse cancelItemPricingSync();

    /**
     * Gets the name of the certificate of this scale.
     */
    String getCertificateName();

    /** Gets the current print item. */
    String getCurrentPrintLine();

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

    /** Gets the default print layout. */
    String getDefaultPrintLayout();

    /** Gets the print layout for negative weights. */
    String getNegativePrintLayout();

    /** Gets the operation mode for pricing (internal/external). */
    ScaleOperationMode getOperationMode();

    /** Gets the software checksum. */
    String getSoftwareChecksum();

    /** Gets the software identification. */
    String getSoftwareIdentification();

    /**
     * Prices an item without invoking a callback (see priceItem(Map<TypeSafeMapKey<?>, Object> argParameters).
     */
    void priceItem();

    /**
     * Priced an item with the given parameters.
     * 
     * <p>
     * The map may contain any of the following entries.
     * <ul>
     * <li>KEY_ITEM_UNIT_PRICE - BigDecimal</li>
     * <li>KEY_ITEM_UNIT_OF_MEASURE_CODE - String</li>
     * <li>KEY_TARE - BigDecimal</li>
     * <li>KEY_TARE_UNIT_OF_MEASURE_CODE - String</li>
     * </ul>
     * 
     * @param argParameters a map of the parameters
     */
    void priceItem(Map<TypeSafeMapKey<?>, Object> argParameters);

    /**
     * Prices the current item on the scale and synchronously returns a response containing the current weight from the
     * scale.
     * @return the scale response
     */
    ScaleResponse priceItemSync();

    /**
     * Priced the current item with the given parameters and synchronously returns a response containing the current weight from the
     * scale.
     * 
     * <p>
     * The map may contain any of the following entries.
     * <ul>
     * <li>KEY_ITEM_UNIT_PRICE - BigDecimal</li>
     * <li>KEY_ITEM_UNIT_OF_MEASURE_CODE - String</li>
     * <li>KEY_TARE - BigDecimal</li>
     * <li>KEY_TARE_UNIT_OF_MEASURE_CODE - String</li>
     * </ul>
     * 
     * @param argParameters a map of the parameters
     * @return the scale response
     */
    ScaleResponse priceItemSync(Map<TypeSafeMapKey<?>, Object> argParameters);

    /**
     * Requests the tare that was set on the scale.
     */
    void requestRemoteTare();

    /**
     * Requests the tare that was set on the scale and obtains a synchronous response containing the tare. This request
     * should be used in rare cases where an immediate response is necessary.
     * @return the scale response
     */
    ScaleResponse requestRemoteTareSync();

    /**
     * Requests the tare type that was set on the scale.
     * 
     * <p>
     * Some scales support the concept of different tare types though each tare type is handled exactly the same. This
     * method is intended communicate which tare type is currently active on the scale. For example, the scale could
     * have an internal tare used by the scale operator and an external tare used by the register. This method can be
     * used to determine which tare type is active on the scale.
     */
    void requestRemoteTareType();

    /**
     * Requests the tare type that was set on the scale and obtains a synchronous response containing the tare.
     * 
     * <p>
     * Some scales support the concept of different tare types though each tare type is handled exactly the same. This
     * method is intended communicate which tare type is currently active on the scale. For example, the scale could
     * have an internal tare used by the scale operator and an external tare used by the register. This method can be
     * used to determine which tare type is active on the scale.
     * 
     * This request should be used in rare cases where an immediate response is necessary.
     * @return the scale response
     */
    ScaleResponse requestRemoteTareTypeSync();

    /**
     * Forces the currently selected remote tare to be set as the current tare.
     */
    void setRemoteTare();

    /**
     * Forces the currently selected remote tare to be set as the current tare. Obtain a synchronous response from the
     * scale with the results of the operation. This request should be used in rare cases where an immediate response is
     * necessary.
     * @return the scale response
     */
    ScaleResponse setRemoteTareSync();

    /**
     * Requests the scale to set the item to zero weight.
     */
    void setZero();

    /**
     * Requests the scale to set the item to zero weight and obtains a synchronous response.
     * @return the scale response
     */
    ScaleResponse setZeroSync();

    /**
     * True if the scale supports the concept of clear, where clear implies to remove all values from the scale's display.
     */
    boolean supportsClear();

    /**
     * True if the scale supports the concept of setting a fixed tare.
     * @return scale supports fixed tare
     */
    boolean supportsFixedTare();

    /** True if the scale supports the concept of disabling the pricing display. */
    boolean supportsNonWeightDisplay();

    /**
     * True if the scale supports the concept of remote tare where a tare weight can be removed from the weight and used
     * for pricing.
     */
    boolean supportsRemoteTare();

    /** Return true if the scale supports requesting a tare weight. */
    boolean supportsRequestTare();

    /** Return true if the scale supports requesting a tare type. */
    boolean supportsRequestTareType();

    /**
     * Returns true if the scale display may become in use by another party.
     */
    boolean supportsSharedDisplay();

    /**
     * True if the scale supports the concept of toggling weight visibility on and off.
     */
    boolean supportsTogglePricing();

    /** Return true if the scale supports setting a starting point of zero weight. */
    boolean supportsZeroSet();
}
