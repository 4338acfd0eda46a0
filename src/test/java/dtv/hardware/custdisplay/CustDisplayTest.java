package dtv.hardware.custdisplay;

import static org.junit.jupiter.api.Assertions.*;

import dtv.event.Event;
import dtv.event.EventDescriptor;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.TestHardware;
import dtv.hardware.events.EftLinkSaleNotificationEvent;
import dtv.hardware.types.HardwareType;
import dtv.hardware.types.InputType;
import dtv.i18n.FormattableFactory;
import dtv.pos.framework.scope.TransactionScope;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.ITenderLineItem;
import dtv.xst.daocommon.IRetailTransactionManager;

import java.awt.Frame;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Customer displays (issue 8): the shipped Swing pole display and, from config/issue8, the EFTLink sale
 * notifier, both fed by TransactionScope.
 */
class CustDisplayTest extends TestHardware {
  private static final String EFTLINK_NO_HW = "dtv.hardware.eftlink.custdisplay.EftLinkCustDisplay._NO__HARDWARE";
  private static TransactionScope scope_;

  @BeforeAll
  static void start() {
    System.setProperty(EFTLINK_NO_HW, "true");
    start("issue8");
    scope_ = context_.getBean(TransactionScope.class);
  }

  @AfterAll
  protected static void stop() throws Exception {
    TestHardware.stop();
    System.clearProperty(EFTLINK_NO_HW);
  }

  @Test
  void saleShowsItemAmountDueAndChangeOnThePole() {
    IDtvCustDisplay display = mgr_.getCustDisplay();
    assertTrue(display instanceof DtvMultiCustDisplay, "two displays are configured");
    List<Object> lines = new ArrayList<>();
    BigDecimal[] due = {new BigDecimal("5.00")};
    IRetailTransaction sale = sale(lines, due);
    Eventor saleEvents = new DefaultEventor(new EventDescriptor("transaction", sale));

    scope_.setValue(TransactionScope.CURRENT_TRANSACTION, sale);
    lines.add(model(ISaleReturnLineItem.class, Map.of("getItemDescription", "Widget", "getLineItemSequence", 1,
        "getQuantity", new BigDecimal(2), "getUnitPrice", new BigDecimal("2.50"), "getExtendedAmount", due[0])));
    saleEvents.post(IPosTransaction.ADD_RETAILTRANSACTIONLINEITEMS, lines.get(0));
    waitForPole("Widget              |2 @ $2.50 $5.00");

    display.subtotalMode(true);
    waitForPole("Amount Due          |  $5.00");
    display.setAmountDue(new BigDecimal("4.00")); // an amount set by the POS wins over the transaction's
    waitForPole("Amount Due          |  $4.00");

    ITender cash = model(ITender.class, Map.of("getCurrencyId", "USD"));
    lines.add(model(ITenderLineItem.class, Map.of("getTenderStatusCode", "CHANGE", "getTender", cash,
        "getAmount", new BigDecimal("-5.00"))));
    due[0] = new BigDecimal("-5.00");
    saleEvents.post(IPosTransaction.ADD_RETAILTRANSACTIONLINEITEMS, lines.get(1));
    display.setAmountDue(null);
    waitForPole("Change Due          |  $5.00");

    display.displayText(FormattableFactory.getInstance().getLiteral("Thank you"));
    waitForPole("Thank you");
    display.idleDisplay();
    waitForPole("Welcome");
    scope_.setValue(TransactionScope.CURRENT_TRANSACTION, null);
  }

  @Test
  void eftLinkPostsSaleStartUpdateAndEnd() {
    List<EftLinkSaleNotificationEvent> posted = new CopyOnWriteArrayList<>();
    context_.getBean(EventManager.class).registerEventHandler(new EventHandler() {
      @Override
      protected void handle(Event argEvent) {
        if ("EftLinkCustDisplay".equals(String.valueOf(argEvent.getName()))) {
          posted.add((EftLinkSaleNotificationEvent) argEvent.getPayload());
        }
      }
    }, new EventDescriptor(EftLinkSaleNotificationEvent.class));
    IRetailTransaction sale = sale(new ArrayList<>(), new BigDecimal[] {BigDecimal.ONE});

    scope_.setValue(TransactionScope.CURRENT_TRANSACTION, sale);
    new DefaultEventor(new EventDescriptor("transaction", sale)).post(IRetailTransactionManager.TRANSACTION_UPDATED);
    scope_.setValue(TransactionScope.CURRENT_TRANSACTION, null);

    waitFor(() -> posted.size() >= 3);
    assertEquals(List.of(InputType.SALE_START_EVENT_TYPE, InputType.SALE_IN_PROGRESS_EVENT_TYPE,
        InputType.SALE_END_EVENT_TYPE), posted.stream().map(e -> e.getType()).collect(Collectors.toList()));
    assertTrue(posted.stream().allMatch(e -> e.getTransaction() == sale));
  }

  @Test
  void multiDisplayPassesEachCallToThePresentDisplaysOnly() {
    List<String> calls = new CopyOnWriteArrayList<>();
    DtvMultiCustDisplay multi = new DtvMultiCustDisplay(HardwareType.forUse("CustomerDisplay", "ALL"));
    for (String name : List.of("a", "absent", "b")) {
      multi.addDevice((IDtvCustDisplay) Proxy.newProxyInstance(getClass().getClassLoader(),
          new Class<?>[] {IDtvCustDisplay.class}, (p, m, a) -> {
            if (m.getReturnType() == void.class) {
              calls.add(name + "." + m.getName());
            }
            return m.getName().equals("equals") ? p == a[0] : !name.equals("absent");
          }));
    }
    multi.clearDisplay();
    multi.displayText(null);
    multi.idleDisplay();
    multi.setAmountDue(BigDecimal.ONE);
    multi.setChangeDue(BigDecimal.ONE);
    multi.subtotalMode(true);
    List<String> each = List.of("clearDisplay", "displayText", "idleDisplay", "setAmountDue", "setChangeDue",
        "subtotalMode");
    assertEquals(each.stream().flatMap(m -> List.of("a." + m, "b." + m).stream()).collect(Collectors.toList()),
        calls);
  }

  /** A retail sale whose line items are argLines and whose amount due is argDue[0]. */
  private static IRetailTransaction sale(List<Object> argLines, BigDecimal[] argDue) {
    return model(IRetailTransaction.class, Map.of("getTransactionTypeCode", "RETAIL_SALE",
        "getAmountDue", (Function<Object[], Object>) a -> argDue[0],
        "getLineItems", (Function<Object[], Object>) a -> argLines.stream().filter(((Class<?>) a[0])::isInstance)
            .collect(Collectors.toCollection(ArrayList::new))));
  }

  /** A data model of the POS application answering the getters in argValues (functions of the arguments). */
  @SuppressWarnings("unchecked")
  private static <T> T model(Class<T> argType, Map<String, Object> argValues) {
    return (T) Proxy.newProxyInstance(argType.getClassLoader(), new Class<?>[] {argType}, (p, m, a) -> {
      Object v = argValues.get(m.getName());
      if (m.getName().equals("equals")) {
        return p == a[0];
      } else if (m.getName().equals("hashCode")) {
        return System.identityHashCode(p);
      } else if (v instanceof Function) {
        return ((Function<Object[], Object>) v).apply(a);
      }
      return (v != null || !m.getReturnType().isPrimitive()) ? v : (m.getReturnType() == boolean.class) ? false : 0;
    });
  }

  /** Waits until the pole display (its text is the title of the Hardware window) starts with the text. */
  private static void waitForPole(String argText) {
    waitFor(() -> List.of(Frame.getFrames()).stream().anyMatch(f -> f.getTitle().startsWith(argText)));
  }

  private static void waitFor(BooleanSupplier argCondition) {
    long end = System.currentTimeMillis() + 10_000;
    while (!argCondition.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < end, () -> "timed out; window titles "
          + List.of(Frame.getFrames()).stream().map(Frame::getTitle).collect(Collectors.toList()));
      try {
        Thread.sleep(50);
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
      }
    }
  }
}
