package dtv.hardware;

import static org.junit.jupiter.api.Assertions.*;

import dtv.hardware.barcode.BarcodeTranslator;
import dtv.hardware.events.AbstractInputEvent;
import dtv.hardware.events.CreditCardEvent;
import dtv.hardware.events.EncodedPriceScanEvent;
import dtv.hardware.events.ItemScanEvent;
import dtv.hardware.events.MsrErrorEvent;
import dtv.hardware.events.MsrSwipeEvent;
import dtv.hardware.events.TransactionScanEvent;
import dtv.hardware.keyboard.GatedMainKeyEventDispatcher;
import dtv.hardware.service.JposServiceFrame;
import dtv.hardware.types.HardwareType;
import dtv.hardware.types.InputType;
import dtv.pos.iframework.IEventRouter;
import dtv.pos.iframework.IModeController;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.ui.UIResponsivenessMgr;
import dtv.util.crypto.EncString;
import dtv.xst.dao.trn.PosTransactionId;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Input devices: the shipped wedge scanner and Swing MSR, and config/inputdevices's wedge MSR and, on socat pty
 * pairs, serial MSR and serial scanner. Their input reaches the mode controller's event router as InputConfig's events.
 */
class InputDevicesTest extends TestHardware {
  private static final String MSR_PTY = "/tmp/inputdevices-msr", SCANNER_PTY = "/tmp/inputdevices-scanner";
  private static final String TRACK1 = "B4111111111111111^DOE/JOHN^25121010000000000000";
  private static final String TRACK2 = "4111111111111111=25121010000000000";
  private static final BlockingQueue<IXstEvent> events_ = new LinkedBlockingQueue<>();

  @BeforeAll
  static void start() throws Exception {
    ptys("-peer", MSR_PTY, SCANNER_PTY);
    start("inputdevices", () -> {
      IEventRouter router = context_.getBean(IModeController.class).getEventRouter();
      for (InputType t : new InputType[] {InputType.INPUT_ITEM, InputType.INPUT_ENCODED_PRICE,
          InputType.INPUT_TRANSACTION, InputType.INPUT_CREDIT_CARD, InputType.INPUT_MSR_OTHER,
          InputType.INPUT_MSR_ERROR}) {
        router.addListener(events_::add, t);
      }
    });
    JposServiceFrame.makeVisible();
  }

  @Test
  void wedgeScannerGivesItemPriceAndTransactionEventsAndHoldsScansWhileTheUiIsBusy() throws Exception {
    type("\u0002012345678905\u0003");
    ItemScanEvent item = next(ItemScanEvent.class, "Scanner", "BARCODE_SCANNER");
    assertEquals("012345678905", item.getItemId());

    type("\u0002" + BarcodeTranslator.getInstance().encode(new BigDecimal("12.34")) + "\u0003");
    assertEquals(new BigDecimal("12.34"), next(EncodedPriceScanEvent.class, "Scanner", "BARCODE_SCANNER").getPrice());

    PosTransactionId id = new PosTransactionId();
    id.setOrganizationId(101L);
    id.setRetailLocationId(12345L);
    id.setWorkstationId(12L);
    id.setTransactionSequence(45678L);
    id.setBusinessDate(new GregorianCalendar(2024, 1, 29).getTime());
    type("\u0002" + BarcodeTranslator.getInstance().encode(id) + "\u0003");
    assertEquals(id, next(TransactionScanEvent.class, "Scanner", "BARCODE_SCANNER").getTransactionId());

    // busy: the scan is routed to the gate but held there until the UI is responsive again
    List<Object> routed = new CopyOnWriteArrayList<>();
    listen("dtv.hardware.input.BarcodeScanner", e -> routed.add(e.getPayload()));
    UIResponsivenessMgr ui = context_.getBean(UIResponsivenessMgr.class);
    ui.setResponsive(false);
    SwingUtilities.invokeAndWait(() -> { }); // the gate closes on the event thread
    type("\u00024006381333931\u0003");
    waitUntil(() -> routed.stream().anyMatch(e -> e instanceof ItemScanEvent));
    assertNull(events_.poll(300, TimeUnit.MILLISECONDS));
    ui.setResponsive(true);
    assertEquals("4006381333931", next(ItemScanEvent.class, "Scanner", "BARCODE_SCANNER").getItemId());
  }

  @Test
  void swingMsrSwipeGivesTheCardEventAndErrorTheErrorEvent() throws Exception {
    swipe("Visa|" + TRACK1 + "|" + TRACK2);
    CreditCardEvent card = next(CreditCardEvent.class, "MSR", "MSR");
    assertEquals("4111111111111111", EncString.getSensitiveData(card.getAccountNumber()));
    assertEquals("JOHN", card.getFirstName());
    assertEquals("DOE", card.getSurname());
    assertEquals("2512", card.getExpirationDateString());

    swipe("Gift|B6000123^GIFT/CARD^2512101");
    assertEquals("6000123", EncString.getSensitiveData(next(MsrSwipeEvent.class, "MSR", "MSR").getAccountNumber()));

    swipe("Bad swipe|ERROR");
    next(MsrErrorEvent.class, "MSR", "MSR");
  }

  @Test
  void wedgeAndSerialMsrAndSerialScannerGiveTheSameEvents() throws Exception {
    type("%" + TRACK1 + "?;" + TRACK2 + "?");
    CreditCardEvent card = next(CreditCardEvent.class, "MSR", "WEDGE_MSR");
    assertEquals("4111111111111111", EncString.getSensitiveData(card.getAccountNumber()));
    assertEquals("DOE", card.getSurname());

    write(MSR_PTY, ";4111111111111111=2512101?\r");
    card = next(CreditCardEvent.class, "MSR", "SERIAL_MSR");
    assertEquals("4111111111111111", EncString.getSensitiveData(card.getAccountNumber()));
    assertEquals("2512", card.getExpirationDateString());

    write(SCANNER_PTY, "\u0002012345678905\u0003");
    assertEquals("012345678905", next(ItemScanEvent.class, "Scanner", "SERIAL_SCANNER").getItemId());
  }

  @Test
  void serialMsrTakesASwipeWithBothTracks() throws Exception {
    write(MSR_PTY, "%" + TRACK1 + "?;" + TRACK2 + "?\r");
    CreditCardEvent card = next(CreditCardEvent.class, "MSR", "SERIAL_MSR");
    assertEquals("4111111111111111", EncString.getSensitiveData(card.getAccountNumber()));
  }

  @Test
  void swipeWithNoAccountNumberGivesTheErrorEvent() throws Exception {
    swipe("Unreadable|NOACCOUNT");
    next(MsrErrorEvent.class, "MSR", "MSR");
  }

  /** The next event the router got: of the class, from the device. */
  private static <T extends AbstractInputEvent<?>> T next(Class<T> argClass, String argFamily, String argUse)
      throws InterruptedException {
    IXstEvent event = events_.poll(10, TimeUnit.SECONDS);
    assertInstanceOf(argClass, event);
    assertSame(HardwareType.forUse(argFamily, argUse), argClass.cast(event).getSourceType());
    return argClass.cast(event);
  }

  /** Keys typed on the keyboard wedge. */
  private static void type(String argText) throws Exception {
    GatedMainKeyEventDispatcher dispatcher = context_.getBean(GatedMainKeyEventDispatcher.class);
    Component source = new JLabel();
    SwingUtilities.invokeAndWait(() -> {
      for (char c : argText.toCharArray()) {
        dispatcher.dispatchEvent(
            new KeyEvent(source, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
      }
    });
  }

  /** Bytes from the device end of a serial pty pair. */
  private static void write(String argPty, String argBytes) throws Exception {
    try (OutputStream out = new FileOutputStream(argPty + "-peer")) {
      out.write(argBytes.getBytes(StandardCharsets.ISO_8859_1));
    }
  }

  /** Types the text into the Swing MSR's card box in the Hardware window and presses swipe. */
  private static void swipe(String argText) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (Frame f : Frame.getFrames()) {
        JButton swipe = find(f, JButton.class, "swipe");
        if (swipe != null) {
          find(swipe.getParent(), JComboBox.class, null).setSelectedItem(argText);
          swipe.doClick();
          return;
        }
      }
      fail("no swipe button");
    });
  }

  private static <T extends Component> T find(Container argParent, Class<T> argClass, String argText) {
    for (Component c : argParent.getComponents()) {
      if (argClass.isInstance(c) && (argText == null || argText.equals(((JButton) c).getText()))) {
        return argClass.cast(c);
      }
      T found = (c instanceof Container) ? find((Container) c, argClass, argText) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
