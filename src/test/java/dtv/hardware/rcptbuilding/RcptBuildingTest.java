/*
 * Checks that the configured receipt builder turns a hand-built retail transaction into receipts,
 * tender frankings, HTML and JMX trace output. sale() builds that transaction from dynamic proxies
 * of the dao interfaces, which answer each getter from a map keyed by method name. Every test
 * passes the result to the shared builder_ that start() looks up once. text() flattens a
 * document's text lines for assertions, and logFile() finds the printer log whose growth shows
 * what a print wrote.
 */
package dtv.hardware.rcptbuilding;

import static org.junit.jupiter.api.Assertions.*;

import dtv.docbuilding.IDocElement;
import dtv.docbuilding.IPrintablePosDocument;
import dtv.docbuilding.ITextElement;
import dtv.docbuilding.IWidthAwareString;
import dtv.docbuilding.types.DocBuilderAlignmentType;
import dtv.hardware.TestHardware;
import dtv.hardware.franking.ITenderFranking;
import dtv.hardware.franking.ITenderFrankingBuilder;
import dtv.hardware.posprinting.RcptStack;
import dtv.pos.framework.scope.TransactionScope;
import dtv.util.CompositeObject;
import dtv.xst.dao.crm.IParty;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Receipt building: the shipped RcptConfig.xml plus config/receipts (an e-mail receipt, a franking for a
 * printer that is not configured, the VALIDATION printer). The transaction is built from proxies of the dao types.
 */
class RcptBuildingTest extends TestHardware {
  /**
   * Set once in start() and read by every test; it also serves as the ITenderFrankingBuilder for
   * the franking test.
   */
  private static ConfigurableRcptBuilder builder_;

  @BeforeAll
  static void start() {
    // The bean is fetched from context_ inside the callback given to start, under the "receipts"
    // configuration name.
    start("receipts", () -> builder_ = context_.getBean(ConfigurableRcptBuilder.class));
  }

  @Test
  void copyRulesGiveTheReceiptsWhichPrintThroughTheQueue() throws Exception {
    // Records the log length before printing, so that later reads see only what this print appends
    // and not output left by earlier tests.
    long printed = logFile().length();
    // A RETAIL_SALE without a customer party yields exactly one document, the SALE receipt.
    IRcpt[] rcpts = builder_.getRcpts(sale("RETAIL_SALE", null));
    assertEquals(1, rcpts.length);
    assertEquals("SALE", rcpts[0].getDocumentId());
    mgr_.print(new RcptStack(rcpts), null, false);
    // Waiting for completion before reading the log ensures the queue has written the receipt.
    mgr_.waitForPrintCompletion();
    String out;
    try (RandomAccessFile f = new RandomAccessFile(logFile(), "r")) {
      // Reads only the appended bytes; for example, a log of 1000 bytes before and 1400 after
      // gives a 400-byte read from offset 1000.
      byte[] b = new byte[(int) (f.length() - printed)];
      f.seek(printed);
      f.readFully(b);
      out = new String(b, StandardCharsets.UTF_8);
    }
    // These figures come from sale(): a 19.98 subtotal plus 1.60 tax gives the 21.58 total, and
    // the barcode carries the transaction id 1-2-3.
    for (String s : new String[] {"SALES RECEIPT", "Blue shirt", "19.98", "Subtotal", "Tax", "1.60", "Total", "21.58",
        "CHECK", "BARCODE-->'1-2-3'", "PAPER CUT"}) {
      assertTrue(out.contains(s), s + " in\n" + out);
    }
    // A NO_SALE transaction without a customer produces no receipts at all.
    assertEquals(0, builder_.getRcpts(sale("NO_SALE", null)).length);

    // Once a customer party with an address exists, an EMAIL receipt follows the SALE one.
    rcpts = builder_.getRcpts(sale("RETAIL_SALE", "ann@example.com"));
    assertEquals(Arrays.asList("SALE", "EMAIL"), Arrays.asList(rcpts[0].getDocumentId(), rcpts[1].getDocumentId()));
    assertEquals("ann@example.com", ((EmailRcpt) rcpts[1]).getEmailAddress());
    String email = text(rcpts[1]);
    assertTrue(email.contains("Sent to") && email.contains("Blue shirt") && !email.contains("NOT AN E-MAIL"), email);
    // With a customer, even a NO_SALE gives an e-mail receipt first, but a value that is not an
    // address leaves its address null.
    assertNull(((EmailRcpt) builder_.getRcpts(sale("NO_SALE", "not an address"))[0]).getEmailAddress());
  }

  @Test
  void tenderFrankingOnlyForAnAvailablePrinter() {
    ITenderFrankingBuilder franking = builder_;
    // Index 1 is the tender line in the list that sale() builds, after the shirt line.
    ITenderLineItem tender = (ITenderLineItem) sale("RETAIL_SALE", null).getRetailTransactionLineItems().get(1);
    // The key is tender id, action and a boolean flag; a redeemed check maps to a VALIDATION
    // document.
    ITenderFranking doc = franking.buildTenderFranking(tender, CompositeObject.make("CHECK", "REDEEMED", false));
    assertEquals("VALIDATION", doc.getPrinterTargetInfo().getPrinterType());
    String text = text(doc);
    assertTrue(text.contains("FOR DEPOSIT ONLY") && text.contains("21.58") && text.contains("1-2-3"), text);
    // An issued check targets the slip printer, which is not configured, so no franking is built.
    assertNull(franking.buildTenderFranking(tender, CompositeObject.make("CHECK", "ISSUED", false))); // SLIP: none
    assertNull(franking.buildTenderFranking(tender, CompositeObject.make("CASH", "REDEEMED", false)));
  }

  @Test
  void htmlReceiptHasTextBarcodeAndPicture() throws Exception {
    File picture = File.createTempFile("logo", ".png");
    picture.deleteOnExit();
    // Writes a real 20x10 PNG so the picture element points at a readable image.
    ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", picture);
    Rcpt rcpt = (Rcpt) builder_.getRcpts(sale("RETAIL_SALE", null))[0];
    rcpt.appendElement(new RcptPictureElement(DocBuilderAlignmentType.CENTERED, picture, 20, false));
    String html = context_.getBean(HtmlRcptHelper.class).toHtml(rcpt);
    assertTrue(html.startsWith("<html") && html.contains("<b>SALES&nbsp;RECEIPT</b>") && html.contains("Blue&nbsp;shirt"), html);
    // Splitting on the data-URI prefix gives 3 pieces when exactly two embedded images exist.
    assertEquals(3, html.split("src=\"data:image/png;base64,").length, html); // barcode and picture
  }

  @Test
  void rcptTraceShowsTheCurrentTransactionOverJmx() throws Exception {
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    ObjectName name = new ObjectName("dtv:type=RcptTrace");
    Object[] args = {true, false, "40"};
    String[] sig = {"boolean", "boolean", "java.lang.String"};
    // With no current transaction in the scope, viewReceipt answers with a fixed message rather
    // than HTML.
    assertEquals("no transaction", server.invoke(name, "viewReceipt", args, sig));
    TransactionScope scope = context_.getBean(TransactionScope.class);
    scope.setValue(TransactionScope.CURRENT_TRANSACTION, sale("RETAIL_SALE", null));
    String html = (String) server.invoke(name, "viewReceipt", args, sig);
    assertTrue(html.contains("[SALE] x1 @RECEIPT") && html.contains("Blue&nbsp;shirt"), html);
    assertTrue(html.contains("<small>***section::(header)</small>"), html);
    // Clears the current transaction so that other tests see none.
    scope.setValue(TransactionScope.CURRENT_TRANSACTION, null);

    File dir = Files.createTempDirectory("trace").toFile();
    String path = (String) server.invoke(name, "traceRcpt", new Object[] {dir.getPath(), "sale"},
        new String[] {"java.lang.String", "java.lang.String"});
    String dot = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    // The returned path names a Graphviz digraph file with one node per receipt section.
    assertTrue(dot.startsWith("digraph") && dot.contains("SECTION header") && dot.contains("SECTION tenders"), dot);
  }

  /** A sale of 2 shirts paid by check; with a customer if argEmail is given. */
  private static IRetailTransaction sale(String argType, String argEmail) {
    // txn is created empty and filled later, so the tender's getParentTransaction proxy, built
    // over the same map, sees every entry; it is a separate proxy, though, so it is neither == nor
    // equal to the returned transaction.
    Map<String, Object> txn = new HashMap<>();
    Map<String, Object> tender = Map.of("getTenderId", "CHECK", "getAmount", new BigDecimal("21.58"),
        "getParentTransaction", dao(IRetailTransaction.class, txn));
    txn.put("getObjectIdAsString", "1-2-3");
    txn.put("getTransactionTypeCode", argType);
    txn.put("getRetailTransactionLineItems", Arrays.asList(
        dao(ISaleReturnLineItem.class, Map.of("getItemDescription", "Blue shirt", "getQuantity", BigDecimal.valueOf(2),
            "getExtendedAmount", new BigDecimal("19.98"))),
        dao(ITenderLineItem.class, tender)));
    txn.put("getSubtotal", new BigDecimal("19.98"));
    txn.put("getTaxAmount", new BigDecimal("1.60"));
    txn.put("getTotal", new BigDecimal("21.58"));
    // Without an address, getCustomerParty is absent from the map and the proxy returns null.
    if (argEmail != null) {
      txn.put("getCustomerParty", dao(IParty.class, Map.of("getEmailAddress", argEmail)));
    }
    return dao(IRetailTransaction.class, txn);
  }

  private static <T> T dao(Class<T> argType, Map<String, Object> argValues) {
    // Answers any method found in the map by name, so overloads share one value; equals is
    // identity and hashCode is 0. Other boolean methods give false and everything else gives null,
    // which makes an unmapped int or long getter throw NullPointerException.
    return argType.cast(Proxy.newProxyInstance(argType.getClassLoader(), new Class<?>[] {argType},
        (p, m, a) -> argValues.containsKey(m.getName()) ? argValues.get(m.getName())
            : m.getName().equals("equals") ? (p == a[0]) : m.getName().equals("hashCode") ? 0
            : (m.getReturnType() == boolean.class) ? (Object) false : null));
  }

  private static String text(IPrintablePosDocument argDoc) {
    StringBuilder sb = new StringBuilder();
    // Only ITextElement lines count; barcodes, pictures and other elements add nothing.
    for (IDocElement e : argDoc.getElements()) {
      if (e instanceof ITextElement) {
        for (Object line : e.getLines()) {
          // Width-aware strings are laid out at 40 columns, and other line objects are appended
          // through their string form.
          sb.append((line instanceof IWidthAwareString) ? ((IWidthAwareString) line).toString(40) : line).append('\n');
        }
      }
    }
    return sb.toString();
  }

  private static File logFile() {
    // Throws ClassCastException if PRINTER_LOG is not a file appender, and NullPointerException if
    // no appender has that name.
    return new File(((FileAppender) LoggerContext.getContext(false).getConfiguration().getAppender("PRINTER_LOG"))
        .getFileName());
  }
}
