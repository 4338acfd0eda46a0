/*
 * Runs a fixed sequence of jobs against IngenicoRbaDevice, which HardwareMgr returns as signature
 * capture, question device and PIN pad, with RbaTerminalStandIn answering on the other end of a
 * pseudo-terminal pair. Setup removes the saved state file, opens the pty pair, starts the
 * terminal, and then starts the hardware with a listener that collects every input payload into
 * inputs_. Tests read the frames the device sent through terminal_ and the inputs it raised
 * through await. The @Order numbers, not the source order, fix the run order, and the device,
 * terminal and inputs_ keep their state from one test to the next.
 */
package dtv.hardware.ingenico.rba;

import static org.junit.jupiter.api.Assertions.*;

import dtv.data2.access.DataFactory;
import dtv.event.EventDescriptor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.TestHardware;
import dtv.hardware.msr.MsrSwipe;
import dtv.hardware.ppad.PinEntry;
import dtv.hardware.question.IAnswer;
import dtv.hardware.question.QuestionEnum;
import dtv.hardware.sigcap.ISignature;
import dtv.pos.framework.scope.TransactionScope;
import dtv.util.crypto.EncString;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.awt.Point;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.ingenico.RbaTerminalStandIn;

/**
 * The RBA terminal: HardwareMgr joins IngenicoRbaDevice under the five families of config/rba; it
 * talks to the terminal stand-in over a socat pty pair. Input arrives on the "dtv.hardware.input" eventors. The jobs
 * run in the order of a sale (a PIN entry blocks the terminal; display updates run in the background).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IngenicoRbaTest extends TestHardware {
  /**
   * Base path of the pty pair; the terminal is opened on this path with the -terminal suffix.
   */
  private static final String PTY = "/tmp/rba-rba";
  /**
   * State file the device writes after startup; it is deleted first, so test 1 sees only what this
   * run saved.
   */
  private static final File STATE = new File("/tmp/rba-rba.ste");
  /**
   * Every payload from dtv.hardware.input in arrival order; a CopyOnWriteArrayList, so adds by the
   * listener and reads by the tests don't interfere.
   */
  private static final List<Object> inputs_ = new CopyOnWriteArrayList<>();
  private static RbaTerminalStandIn terminal_;
  private static IngenicoRbaDevice device_;

  @BeforeAll
  static void start() throws Exception {
    Files.deleteIfExists(STATE.toPath());
    ptys("-terminal", PTY);
    terminal_ = new RbaTerminalStandIn(PTY + "-terminal");
    // The listener is handed to start rather than registered afterwards.
    start("rba", () -> listen("dtv.hardware.input", e -> inputs_.add(e.getPayload())));
    // The same object also serves as question device and PIN pad, as test 1 checks, so one
    // reference covers every job.
    device_ = (IngenicoRbaDevice) mgr_.getSigCap();
  }

  @AfterAll
  protected static void stop() throws Exception {
    // Hardware is stopped before the terminal is closed.
    TestHardware.stop();
    terminal_.close();
  }

  @Test
  @Order(1)
  void startupProbesSetsParametersReadsTheAppIdAndSavesTheState() throws Exception {
    assertTrue(device_.isPresent());
    assertSame(device_, mgr_.getQuestionDevice());
    assertSame(device_, mgr_.getPinPad());
    List<String> got = terminal_.received();
    // got.get(0) requires this to be the very first frame the terminal received.
    assertEquals("99.00015\u001c32769\u001c010\u001c001\u001c115200\u001c", got.get(0), "baud rate");
    assertTrue(got.contains("99.00001\u001c00059\u001c001\u001c000\u001c0\u001c"), got.toString());
    // These three frames only need to appear, in any order.
    assertTrue(got.containsAll(List.of("22.", "07.", "11.")), got.toString());
    String state = Files.readString(STATE.toPath());
    // The saved state holds the app identifier the terminal reported, here RBA-STANDIN.
    assertTrue(state.contains("RBA-STANDIN"), state);
  }

  @Test
  @Order(2)
  void saleLinesGoToTheDisplay() throws Exception {
    ISaleReturnLineItem line = DataFactory.createObject(ISaleReturnLineItem.class, Map.of("ItemDescription", "WIDGET",
        "Quantity", BigDecimal.ONE, "ExtendedAmount", new BigDecimal("9.99")));
    IPosTransaction sale = DataFactory.createObject(IPosTransaction.class, Map.of("RetailTransactionLineItems",
        List.of(line), "Subtotal", new BigDecimal("9.99"), "Total", new BigDecimal("9.99"), "ObjectIdAsString", "1"));
    // The sale is made current first; the line event posted next drives the display update.
    context_.getBean(TransactionScope.class).setValue(TransactionScope.CURRENT_TRANSACTION, sale);
    new DefaultEventor(new EventDescriptor("sale", sale)).post(IPosTransaction.ADD_RETAILTRANSACTIONLINEITEMS, line);
    // awaitFrame gives the first frame with this prefix within 10000 ms, and null if none arrives.
    String first = terminal_.awaitFrame("28.11000200", 10_000);
    assertTrue(first != null && first.contains("WIDGET"), terminal_.received().toString());
    device_.executor_.submit(() -> null).get(10, TimeUnit.SECONDS); // the display update is done
    // Several frames can carry this prefix; only the last one must end with the total $9.99.
    List<String> totals = terminal_.received().stream().filter(f -> f.startsWith("28.11000209"))
        .collect(Collectors.toList()); // the new sale's blank state comes first
    assertTrue(totals.get(totals.size() - 1).endsWith("$9.99"), totals.toString());
    context_.getBean(TransactionScope.class).setValue(TransactionScope.CURRENT_TRANSACTION, null);
  }

  @Test
  @Order(4)
  void signatureSignedOnTheTerminalArrives() throws Exception {
    device_.beginCapture(Collections.emptyMap());
    assertNotNull(terminal_.awaitFrame("20.", 10_000));
    // The filter below keeps points with x >= 0, so (-1, -1) is dropped and the other three must
    // arrive in the order signed.
    terminal_.sign(new Point(10, 20), new Point(100, 40), new Point(-1, -1), new Point(300, 100));
    ISignature sig = await(ISignature.class);
    assertFalse(sig.isError());
    assertEquals(List.of(new Point(10, 20), new Point(100, 40), new Point(300, 100)),
        Stream.of(sig.getPoints()).filter(p -> p.x >= 0).collect(Collectors.toList()));
  }

  @Test
  @Order(3)
  void debitOrCreditAndCashbackAreAnswered() throws Exception {
    terminal_.setState("02");
    device_.askQuestion(QuestionEnum.DEBIT_OR_CREDIT, Collections.emptyMap());
    // The terminal answers with choice B, which the device reports as the credit answer.
    terminal_.choosePayment("B");
    assertEquals(IAnswer.ANSWER_CREDIT, EncString.getSensitiveData(await(IAnswer.class).getData()));
    // Cleared so that await returns the next answer, not the credit answer that would still be
    // first in the list.
    inputs_.clear();
    device_.askQuestion(QuestionEnum.CASHBACK_AMOUNT, Collections.emptyMap()); // before any PIN entry: none
    assertEquals("0", EncString.getSensitiveData(await(IAnswer.class).getData()));
  }

  @Test
  @Order(5)
  void swipeGivesTheMsrEventAfterTheBinLookup() throws Exception {
    device_.enable();
    terminal_.swipe("B4111111111111111^DOE/JOHN^25121010000000000000", "4111111111111111=25121010000000000");
    MsrSwipe swipe = await(MsrSwipe.class);
    assertEquals("4111111111111111", EncString.getSensitiveData(swipe.getAccountNumber()));
    assertNotNull(terminal_.awaitFrame("04.0B", 1000), "a credit card: the payment type is credit");
  }

  @Test
  @Order(6)
  void pinBlockGivesThePinEntry() throws Exception {
    // The tender is for 40.00, yet the PinEntry below reports 60.00, matching the "6000" the
    // terminal sends back with the PIN.
    ICreditDebitTenderLineItem tender = DataFactory.createObject(ICreditDebitTenderLineItem.class, Map.of("Amount",
        new BigDecimal("40.00"), "AccountNumber", "4111111111111111", "Track2",
        EncString.valueOf("4111111111111111=2512".toCharArray())));
    device_.startPinEntry(tender);
    // The PIN request frame carries the tender's track 2 data.
    assertNotNull(terminal_.awaitFrame("12.4111111111111111=2512", 10_000));
    terminal_.enterPin("4111111111111111=2512", "6000", "0123456789ABCDEF", "FFFF9876543210E00001");
    PinEntry pin = await(PinEntry.class);
    assertEquals("0123456789ABCDEF", EncString.getSensitiveData(pin.getEncryptedPin()));
    assertEquals(new BigDecimal("60.00"), pin.getAmount());
    assertNotNull(terminal_.awaitFrame("24.2", 10_000), "entry blocked");
  }

  @Test
  @Order(7)
  void aNewSaleClearsTheLastSalesLines() throws Exception {
    // Counts the "15.8" frames sent so far, so the wait below needs one more than earlier sales
    // produced.
    long clears = terminal_.received().stream().filter("15.8"::equals).count();
    IPosTransaction next = DataFactory.createObject(IPosTransaction.class,
        Map.of("RetailTransactionLineItems", List.of(), "ObjectIdAsString", "2"));
    context_.getBean(TransactionScope.class).setValue(TransactionScope.CURRENT_TRANSACTION, next);
    waitUntil(() -> terminal_.received().stream().filter("15.8"::equals).count() > clears);
    device_.executor_.submit(() -> null).get(10, TimeUnit.SECONDS); // the display update is done
    context_.getBean(TransactionScope.class).setValue(TransactionScope.CURRENT_TRANSACTION, null);
  }

  private static <T> T await(Class<T> argType) {
    // Polls for the first collected input of the type; null keeps waitUntil waiting. The first
    // match always wins, so older inputs of the same type must be cleared before a newer one can
    // be seen.
    return waitUntil(() -> inputs_.stream().filter(argType::isInstance).map(argType::cast).findFirst().orElse(null));
  }
}
