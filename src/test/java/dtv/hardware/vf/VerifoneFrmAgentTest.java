package dtv.hardware.vf;

import static org.junit.jupiter.api.Assertions.*;

import dtv.data2.access.DataFactory;
import dtv.event.EventDescriptor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.TestHardware;
import dtv.hardware.events.AnswerEvent;
import dtv.hardware.events.SignatureEvent;
import dtv.hardware.question.QuestionEnum;
import dtv.hardware.sigcap.ISignature;
import dtv.hardware.types.HardwareType;
import dtv.hardware.vf.storefile.DefaultDeviceUpdateStrategy;
import dtv.hardware.vf.storefile.FileAsPair;
import dtv.pos.framework.scope.TransactionScope;
import dtv.util.FileUtils;
import dtv.util.crypto.EncString;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.awt.Point;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.vf.FrmAgentStandIn;

/**
 * The Verifone FRM agent terminal on its stand-in: the forms it shows, the answers it gives
 * and the file store.
 */
class VerifoneFrmAgentTest extends TestHardware {
  private static VerifoneFrmAgentDevice device_;
  private static final Path STATE = Path.of("target/verifone/verifone.ste");
  /**
   * A copy-on-write list, so the listener can add payloads while a test streams over it.
   */
  private static final List<Object> events_ = new CopyOnWriteArrayList<>();

  @BeforeAll
  static void start() throws Exception {
    // The state file must be gone before start, or a file recorded by an earlier run would count
    // as already stored and be skipped.
    Files.deleteIfExists(STATE);
    start("verifone");
    device_ = mgr_.getDevice(HardwareType.forUse("CustomerDisplay", "VERIFONE"), VerifoneFrmAgentDevice.class);
    listen("dtv.hardware.input", e -> events_.add(e.getPayload()));
  }

  @Test
  void formsFollowTheSale() throws Exception {
    // The same device must also serve as the signature capture and question device of the manager.
    assertTrue(device_.isPresent());
    assertSame(device_, mgr_.getSigCap());
    assertSame(device_, mgr_.getQuestionDevice());
    waitUntil(() -> sent("Q12|IDLE"));
    assertTrue(sent("XSPV|1|CAPTION|STRING|Welcome"));

    // a sale: the current transaction gets a line
    ISaleReturnLineItem line = DataFactory.createObject(ISaleReturnLineItem.class, Map.of("ItemDescription", "WIDGET",
        "Quantity", BigDecimal.ONE, "ExtendedAmount", new BigDecimal("9.99")));
    IPosTransaction sale = DataFactory.createObject(IPosTransaction.class, Map.of("RetailTransactionLineItems",
        List.of(line), "Subtotal", new BigDecimal("9.99"), "Total", new BigDecimal("9.99"), "ObjectIdAsString", "1"));
    // The sale is made current before the add-line event is posted; the expected XALI line shows
    // the quantity 1, WIDGET and $9.99 given here.
    context_.getBean(TransactionScope.class).setValue(TransactionScope.CURRENT_TRANSACTION, sale);
    new DefaultEventor(new EventDescriptor("sale", sale)).post(IPosTransaction.ADD_RETAILTRANSACTIONLINEITEMS, line);
    waitUntil(() -> sent("XALI|2|0| 1 WIDGET                          $9.99|0"));
    assertTrue(sent("XIFM|TRANINFO"));

    // credit or debit: control 13 is the debit button
    device_.askQuestion(QuestionEnum.DEBIT_OR_CREDIT, Collections.emptyMap());
    waitUntil(device_::isHandlingQuestion);
    assertTrue(sent("XSPV|13|VISIBLE|BOOL|1"));
    // Pressing control 13 on the TRANINFO form must produce a DEBIT answer, and the question must
    // end.
    FrmAgentStandIn.press("TRANINFO", 13);
    AnswerEvent answer = (AnswerEvent) waitUntil(() -> find(AnswerEvent.class));
    assertEquals(QuestionEnum.DEBIT_OR_CREDIT, answer.getAnswer().getQuestion());
    // The answer data is an encrypted value, so getSensitiveData reads it back as plain text.
    assertEquals("DEBIT", EncString.getSensitiveData(answer.getAnswer().getData()));
    assertFalse(device_.isHandlingQuestion());

    device_.beginCapture(Collections.emptyMap());
    waitUntil(() -> sent("Q12|SIGCAP"));
    FrmAgentStandIn.sign();
    waitUntil(() -> find(SignatureEvent.class));
    ISignature signature = (ISignature) find(ISignature.class);
    assertEquals(List.of(new Point(-1, -1), new Point(16, 16), new Point(24, 24), new Point(32, 32), new Point(-1, -1)),
        List.of(signature.getPoints()));

    device_.startPinEntry(DataFactory.createObject(ICreditDebitTenderLineItem.class));
    waitUntil(() -> sent("Q12|PINE"));
    assertTrue(sent("72"));
    device_.abortPinEntry();
    // The abort is complete once a TRANINFO form command is logged later than the "72" command
    // sent for the PIN entry.
    waitUntil(() -> FrmAgentStandIn.COMMANDS.lastIndexOf("Q12\u001cTRANINFO") > FrmAgentStandIn.COMMANDS.indexOf("72"));
  }

  @Test
  void storedFileGoesInBlocksOnceAndIsRecorded(@TempDir Path argDir) throws Exception {
    File file = argDir.resolve("form.dat").toFile();
    // 1000 zero bytes, enough to need three blocks.
    Files.write(file.toPath(), new byte[1000]);
    store(file.getPath(), "FORM.DAT");
    // Only the first 14 characters are kept, which is all of "XDAT", the separator and a
    // 9-character block header. Separators become '|' for the comparison.
    List<String> sent = FrmAgentStandIn.COMMANDS.stream().filter(c -> c.startsWith("SFL") || c.startsWith("XDAT"))
        .map(c -> c.substring(0, Math.min(c.length(), 14)).replace('\u001c', '|')).collect(Collectors.toList());
    assertEquals(List.of("SFL|FORM.DAT|1", "XDAT|Y04800001", "XDAT|Y04800002", "XDAT|N00400003"), sent);
    String md5 = FileUtils.calculateMd5(file);
    // The state file records the stored name together with the MD5 of the content, which is what
    // lets the next store be skipped.
    assertTrue(Files.readString(STATE).contains("name=\"FORM.DAT\" md5=\"" + md5 + "\""), Files.readString(STATE));

    store(file.getPath(), "FORM.DAT"); // unchanged: skipped
    // The count is still 1, so the unchanged file sent no second SFL.
    assertEquals(1, FrmAgentStandIn.COMMANDS.stream().filter(c -> c.startsWith("SFL")).count());
    Files.write(file.toPath(), new byte[10]);
    store(file.getPath(), "FORM.DAT"); // changed: sent again
    assertTrue(sent("SFL|FORM.DAT|10|0480|1"));
    store("-delete", "FORM.DAT");
    assertTrue(sent("XRFL|FORM.DAT"));
    // After the delete the device state no longer holds the file, so it is reported as needed
    // again.
    assertTrue(device_.getDeviceState().fileNeeded("FORM.DAT", file));
  }

  /**
   * Builds a strategy for one file pair and runs call() on the test thread; the checks after each
   * store do not wait for anything.
   */
  private static void store(String argFile, String argAsName) throws Exception {
    DefaultDeviceUpdateStrategy strategy = new DefaultDeviceUpdateStrategy();
    strategy.setDevice(device_);
    strategy.setFiles(new FileAsPair[] {new FileAsPair(0, argFile, argAsName)});
    strategy.call();
  }

  private static boolean sent(String argCommand) {
    return FrmAgentStandIn.COMMANDS.contains(argCommand.replace('|', '\u001c'));
  }

  /**
   * Returns the first collected payload of the class, or null when none has arrived yet.
   */
  private static Object find(Class<?> argClass) {
    return events_.stream().filter(argClass::isInstance).findFirst().orElse(null);
  }
}
