/*
 * Prices items on two pricing scales of the "scale" context through HardwareMgr: the checkout
 * scale (use PRICING_SCALE) and the WEIGHOUT scale, both driven by ScaleStandIn.
 * ScaleStandIn.place sets the gross weight the next reading sees. priceItemSync returns a
 * ScaleResponse; priceItem answers through events on the PricingScale channel, which one
 * class-wide listener gathers and await consumes. The tests check net weight, price, unit
 * conversion, and how scale and conversion errors are translated.
 */
package dtv.hardware.scale;

import static org.junit.jupiter.api.Assertions.*;

import dtv.hardware.TestHardware;
import dtv.hardware.scale.event.ScaleErrorInputEvent;
import dtv.hardware.scale.event.ScalePricingInputEvent;
import dtv.hardware.types.HardwareType;
import dtv.util.TypeSafeMapKey;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.scale.ScaleStandIn;

/**
 * Pricing scale: the shipped checkout scale and the weigh-out scale of config/scale, both on
 * the scale stand-in, started by HardwareMgr from the Spring context.
 */
class PricingScaleTest extends TestHardware {
  /**
   * The list is static because the listener is registered once for the whole class; await removes
   * each event it returns, so a later await of the same type gets the next one.
   */
  private static final List<Object> events_ = new CopyOnWriteArrayList<>();

  @BeforeAll
  static void start() {
    start("scale");
    listen("dtv.hardware.input.PricingScale", e -> events_.add(e.getPayload()));
  }

  @Test
  void checkoutScaleWeighsAndPrices() {
    assertTrue(mgr_.isScalePresent());
    assertNotNull(mgr_.getActiveScale());
    ScaleStandIn.place(1250); // 1.250 kg gross, less 50 g tare
    ScaleResponse response = checkout().priceItemSync(item("4.99", "KG", "50", "G"));
    // 1250 g gross less 50 g tare leaves 1200 g, reported as 1.2 kg; 4.99 × 1.2 = 5.988.
    assertEquals(0, new BigDecimal("1.2").compareTo(response.getWeight()), response.toString());
    assertEquals(0, new BigDecimal("5.988").compareTo(response.getExtendedPrice()));
    assertEquals(0, new BigDecimal("1200").compareTo( // in the item's unit
        checkout().priceItemSync(item("4.99", "G", "50", "G")).getWeight()));

    checkout().priceItem(item("2.00", "KG", "0", "KG"));
    ScalePricingInputEvent event = await(ScalePricingInputEvent.class);
    // The platter still holds 1250 g and the tare is zero: 1.25 kg × 2.00 gives 2.5, delivered
    // asynchronously as an event.
    assertEquals(0, new BigDecimal("2.5").compareTo(event.getPrice()));
  }

  @Test
  void pricePerPoundIsSentPerKilogram() {
    ScaleStandIn.place(850); // 0.850 kg less 40 g tare: 1.7857 lb
    ScaleResponse response = checkout().priceItemSync(item("12.00", "LB", "40", "G"));
    // 12.00 × 1.7857 = 21.43 after rounding, so the extended price matches a per-pound price
    // applied to the weight in pounds.
    assertEquals(0, new BigDecimal("1.786").compareTo(response.getWeight().setScale(3, RoundingMode.HALF_UP)));
    assertEquals(0, new BigDecimal("21.43").compareTo(response.getExtendedPrice().setScale(2, RoundingMode.HALF_UP)),
        response.toString());
  }

  @Test
  void scaleErrorsAreTranslatedAndWeighOutOnlySendsTheItem() {
    ScaleStandIn.place(16000); // over the 15 kg capacity
    checkout().priceItem(item("4.99", "KG", "0", "KG"));
    assertEquals(ScaleError.OVERLOAD, await(ScaleErrorInputEvent.class).getError());
    // 20 g gross less the 50 g tare gives −30, which the scale rejects as under zero.
    ScaleStandIn.place(20);
    assertEquals(ScaleError.WEIGHT_UNDER_ZERO,
        checkout().priceItemSync(item("4.99", "KG", "50", "G")).getScaleError());
    ScaleStandIn.place(1000); // a tare the scale refuses gives no weight
    // A 20 kg tare is 20000, above the 15000 maximum, so setTareWeight throws JPOS_E_ILLEGAL and
    // the response is an error.
    assertTrue(checkout().priceItemSync(item("4.99", "KG", "20", "KG")).isError());

    ScaleResponse response = scale("WEIGHOUT").priceItemSync(item("3.50", "KG", "0.1", "KG"));
    assertTrue(response.isOk(), response.toString());
    // The weigh-out scale answers OK but reports no weight.
    assertNull(response.getWeight());
  }

  @Test
  void unknownUnitGivesTheConversionError() {
    ScaleStandIn.place(1000);
    // An unknown tare unit fails as TARE_CONVERSION, and an unknown price unit fails as
    // PRICE_CONVERSION.
    assertEquals(ScaleError.TARE_CONVERSION,
        checkout().priceItemSync(item("4.99", "KG", "50", "CUP")).getScaleError());
    assertEquals(ScaleError.PRICE_CONVERSION,
        checkout().priceItemSync(item("4.99", "BUSHEL", "0", "KG")).getScaleError());
  }

  private static IDtvPricingScaleDevice scale(String argUse) {
    return mgr_.getDevice(HardwareType.forUse("PRICING_SCALE", argUse), IDtvPricingScaleDevice.class);
  }

  private static IDtvPricingScaleDevice checkout() {
    return scale("PRICING_SCALE");
  }

  private static Map<TypeSafeMapKey<?>, Object> item(String argPrice, String argUnit, String argTare,
      String argTareUnit) {
    Map<TypeSafeMapKey<?>, Object> item = new HashMap<>();
    item.put(IDtvPricingScaleDevice.KEY_ITEM_UNIT_PRICE, new BigDecimal(argPrice));
    item.put(IDtvPricingScaleDevice.KEY_ITEM_UNIT_OF_MEASURE_CODE, argUnit);
    item.put(IDtvPricingScaleDevice.KEY_TARE, new BigDecimal(argTare));
    item.put(IDtvPricingScaleDevice.KEY_TARE_UNIT_OF_MEASURE_CODE, argTareUnit);
    item.put(IDtvPricingScaleDevice.KEY_ITEM_DESCRIPTION, "Apples");
    return item;
  }

  /** Takes the next scale event of the type. */
  private static <T> T await(Class<T> argType) {
    // This polls until some gathered event is an instance of the type, then takes the first one in
    // arrival order.
    T event = waitUntil(
        () -> events_.stream().filter(argType::isInstance).map(argType::cast).findFirst().orElse(null));
    events_.remove(event);
    return event;
  }
}
