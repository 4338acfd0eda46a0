/*
 * Drives the configured customer displays through transaction events and TransactionScope and
 * checks what they show or post. start sets a system property named under the EftLinkCustDisplay
 * class before the shared TestHardware start loads the custdisplay configuration, and stop clears
 * it only after shutdown. The pole test reads the displayed text from the titles of open AWT
 * frames, and the EFTLink test collects notifications from the EventManager. Both poll with
 * waitUntil instead of asserting at once.
 */
package dtv.hardware.custdisplay;

import static org.junit.jupiter.api.Assertions.*;

import dtv.data2.access.DataFactory;
import dtv.event.Event;
import dtv.event.EventDescriptor;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.TestHardware;
import dtv.hardware.events.EftLinkSaleNotificationEvent;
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
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Customer displays: the shipped Swing pole display and, from config/custdisplay, the EFTLink sale
 * notifier, both fed by TransactionScope.
 */
class CustDisplayTest extends TestHardware {
  /**
   * The property is set before start("custdisplay") builds the devices, so the EFTLink display
   * sees it from the moment it is created.
   */
  private static final String EFTLINK_NO_HW = "dtv.hardware.eftlink.custdisplay.EftLinkCustDisplay._NO__HARDWARE";
  /**
   * The TransactionScope bean of the started context; setting CURRENT_TRANSACTION on it is how
   * both tests hand a sale to the displays, and each test sets it back to null at its end.
   */
  private static TransactionScope scope_;

  @BeforeAll
  static void start() {
    System.setProperty(EFTLINK_NO_HW, "true");
    start("custdisplay");
    scope_ = context_.getBean(TransactionScope.class);
  }

  @AfterAll
  protected static void stop() throws Exception {
    // Hardware is stopped first and the property is cleared afterwards, so it stays set for the
    // whole lifetime of the devices.
    TestHardware.stop();
    System.clearProperty(EFTLINK_NO_HW);
  }

  @Test
  void saleShowsItemAmountDueAndChangeOnThePole() {
    IDtvCustDisplay display = mgr_.getCustDisplay();
    assertTrue(display instanceof DtvMultiCustDisplay, "two displays are configured");
    // This list is the very object placed in the sale's values, so lines added to it later are
    // seen through the transaction.
    List<Object> lines = new ArrayList<>();
    // The values map is kept so AmountDue can be changed further down.
    Map<String, Object> values = sale(lines);
    IRetailTransaction sale = DataFactory.createObject(IRetailTransaction.class, values);
    Eventor saleEvents = new DefaultEventor(new EventDescriptor("transaction", sale));

    // The sale is made current before its first line event is posted.
    scope_.setValue(TransactionScope.CURRENT_TRANSACTION, sale);
    lines.add(DataFactory.createObject(ISaleReturnLineItem.class, Map.of("ItemDescription", "Widget",
        "LineItemSequence", 1, "Quantity", new BigDecimal(2), "UnitPrice", new BigDecimal("2.50"), "ExtendedAmount",
        new BigDecimal("5.00"))));
    saleEvents.post(IPosTransaction.ADD_RETAILTRANSACTIONLINEITEMS, lines.get(0));
    // Expected title: the description padded to 20 columns, a separator, then quantity @ unit
    // price and the extended amount; 2 at $2.50 gives $5.00.
    waitForPole("Widget              |2 @ $2.50 $5.00");

    // Subtotal mode shows the amount due, first the sale's own 5.00.
    display.subtotalMode(true);
    waitForPole("Amount Due          |  $5.00");
    display.setAmountDue(new BigDecimal("4.00")); // an amount set by the POS wins over the transaction's
    waitForPole("Amount Due          |  $4.00");

    ITender cash = DataFactory.createObject(ITender.class, Map.of("CurrencyId", "USD"));
    lines.add(DataFactory.createObject(ITenderLineItem.class, Map.of("TenderStatusCode", "CHANGE", "Tender", cash,
        "Amount", new BigDecimal("-5.00"))));
    // The transaction's AmountDue becomes -5.00 before the change line is posted; once the POS
    // amount is cleared to null, that negative amount due shows as change due of $5.00.
    values.put("AmountDue", new BigDecimal("-5.00"));
    saleEvents.post(IPosTransaction.ADD_RETAILTRANSACTIONLINEITEMS, lines.get(1));
    display.setAmountDue(null);
    waitForPole("Change Due          |  $5.00");

    display.displayText(FormattableFactory.getInstance().getLiteral("Thank you"));
    waitForPole("Thank you");
    display.idleDisplay();
    waitForPole("Welcome");
    // Clearing the current transaction leaves the scope empty for the next test.
    scope_.setValue(TransactionScope.CURRENT_TRANSACTION, null);
  }

  @Test
  void eftLinkPostsSaleStartUpdateAndEnd() {
    List<EftLinkSaleNotificationEvent> posted = new CopyOnWriteArrayList<>();
    // The handler is registered before the sale becomes current, so no notification is missed; it
    // keeps only events named EftLinkCustDisplay and casts their payload.
    context_.getBean(EventManager.class).registerEventHandler(new EventHandler() {
      @Override
      protected void handle(Event argEvent) {
        if ("EftLinkCustDisplay".equals(String.valueOf(argEvent.getName()))) {
          posted.add((EftLinkSaleNotificationEvent) argEvent.getPayload());
        }
      }
    }, new EventDescriptor(EftLinkSaleNotificationEvent.class));
    // A fresh empty line list is enough, since only the start, update and end of the sale are
    // checked.
    IRetailTransaction sale = DataFactory.createObject(IRetailTransaction.class, sale(new ArrayList<>()));

    // Making the sale current, posting one TRANSACTION_UPDATED and clearing the scope give the
    // three notifications expected below, in that order.
    scope_.setValue(TransactionScope.CURRENT_TRANSACTION, sale);
    new DefaultEventor(new EventDescriptor("transaction", sale)).post(IRetailTransactionManager.TRANSACTION_UPDATED);
    scope_.setValue(TransactionScope.CURRENT_TRANSACTION, null);

    // The list is a CopyOnWriteArrayList, and the test waits until it holds at least three entries
    // before comparing.
    waitUntil(() -> posted.size() >= 3);
    assertEquals(List.of(InputType.SALE_START_EVENT_TYPE, InputType.SALE_IN_PROGRESS_EVENT_TYPE,
        InputType.SALE_END_EVENT_TYPE), posted.stream().map(e -> e.getType()).collect(Collectors.toList()));
    // Identity comparison: each notification must carry the very sale object that was made
    // current.
    assertTrue(posted.stream().allMatch(e -> e.getTransaction() == sale));
  }

  /** The values of a retail sale whose line items are argLines, amount due 5.00. */
  private static Map<String, Object> sale(List<Object> argLines) {
    // A mutable HashMap copy, so a test can change AmountDue later; the line list is shared, not
    // copied.
    return new HashMap<>(Map.of("TransactionTypeCode", "RETAIL_SALE", "AmountDue", new BigDecimal("5.00"),
        "RetailTransactionLineItems", argLines));
  }

  /** Waits until the pole display (its text is the title of the Hardware window) starts with the text. */
  private static void waitForPole(String argText) {
    // Every open AWT frame is checked, and startsWith lets a title carry more text after the
    // expected part.
    waitUntil(() -> List.of(Frame.getFrames()).stream().anyMatch(f -> f.getTitle().startsWith(argText)));
  }
}
