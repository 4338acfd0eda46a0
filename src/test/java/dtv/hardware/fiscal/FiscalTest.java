/*
 * Starts HardwareMgr once for the whole class on the fiscal configuration and drives its fiscal
 * printer, fiscal receipt printer, remote fiscal printer and electronic journal. Setup picks a
 * free port, sets it and the configuration override as system properties, clears the cached
 * hardware configuration and builds the Spring context. Only then does it add the port to the
 * remote printer's JavaPOS entry and start the devices. Most tests count the lines of
 * log/fiscalPrinter.out first, print, and check only the lines written since that count. Teardown
 * shuts the devices down, closes the context and clears the properties and the cached
 * configuration.
 */
package dtv.hardware.fiscal;

import static org.junit.jupiter.api.Assertions.*;

import dtv.data2.access.DataFactory;
import dtv.docbuilding.DefaultPrinterTargetInfo;
import dtv.docbuilding.PrintableTextElement;
import dtv.hardware.HardwareMgr;
import dtv.hardware.config.HardwareConfigMgr;
import dtv.hardware.electronicjournal.IDtvElectronicJournal;
import dtv.hardware.fiscal.elements.FiscalJposCommand;
import dtv.hardware.fiscal.request.FiscalPrinterRequest;
import dtv.hardware.posprinting.RcptStack;
import dtv.hardware.rcptbuilding.Rcpt;
import dtv.xst.dao.itm.IItem;
import dtv.xst.dao.itm.IItemOptions;
import dtv.xst.dao.trl.IRetailPriceModifier;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.trn.PosTransactionId;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.io.IOException;
import java.net.ServerSocket;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jpos.JposConst;
import jpos.JposException;
import jpos.loader.JposServiceLoader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Fiscal printing through HardwareMgr on the devices of config/fiscal: transactions and reports on the
 * fiscal printer stand-in (log/fiscalPrinter.out), documents through FiscalPosPrinter, requests over IPC to
 * RemoteFiscalHandler, and the electronic journal stand-in.
 */
class FiscalTest {
  /**
   * The same property name the configuration tests build from GlobalConfigPathElement; the value
   * fiscal selects config/fiscal.
   */
  private static final String OVERRIDE = "dtv.util.config.locator.GlobalConfigPathElement.PATCH_OVERRIDE";
  /**
   * Output file of the fiscal printer device; tests read it by line position, and it is never
   * truncated here, so it grows across tests.
   */
  private static final Path OUT = Paths.get("log/fiscalPrinter.out");
  private static ClassPathXmlApplicationContext context_;
  private static HardwareMgr mgr_;

  @BeforeAll
  static void start() throws IOException {
    // The log directory may not exist yet; lines() counts a missing file as zero lines.
    Files.createDirectories(OUT.getParent());
    int port;
    // Binding port 0 lets the operating system choose a free port; the socket is closed at once,
    // so the port is free for the IPC server.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // Both properties are set and the configuration cache is cleared before the context is built,
    // so the override and the port are picked up.
    System.setProperty("dtv.ipc.port", String.valueOf(port));
    System.setProperty(OVERRIDE, "fiscal");
    HardwareConfigMgr.clear();
    context_ = new ClassPathXmlApplicationContext("dtv-hardware-context.xml");
    // the IPC server of this host listens on a free port; the REMOTE printer's entry names it
    JposServiceLoader.getManager().getEntryRegistry().getJposEntry("RemoteFiscalPrinter").addProperty("hostPort",
        port);
    // startup loads the devices from the same cached configuration, and waitForStartupComplete
    // blocks until startup ends, so the tests can use the devices at once.
    mgr_ = context_.getBean(HardwareMgr.class);
    mgr_.startup(HardwareConfigMgr.getInstance());
    mgr_.waitForStartupComplete();
  }

  @AfterAll
  static void stop() {
    // The devices are shut down before the context closes; the properties and cached configuration
    // are cleared last, so later test classes load the shipped setup.
    mgr_.shutdown(true);
    context_.close();
    System.clearProperty(OVERRIDE);
    System.clearProperty("dtv.ipc.port");
    HardwareConfigMgr.clear();
  }

  @Test
  void saleGivesAFiscalReceiptAndEndOfDayAZReport() throws Exception {
    IDtvFiscalDevice fiscal = mgr_.getFiscalPrinter("FISCAL");
    assertTrue(mgr_.isFiscalPrinterPresent());
    // Line count before printing; since(before) then returns only this sale's output.
    long before = lines();
    IPosTransaction sale = sale(null);
    run(fiscal, sale);
    String out = since(before);
    // Expected for sale(null): 2 pens at 5 for 10, tax code 0 when the line has no tax group, a
    // 1.50 discount, and 20 cash against the 8.50 total.
    for (String s : new String[] {"-- BEGIN FISCAL RECEIPT --", "2 - 5 - 10", "Pen - 0", "Discount - 1.5",
        "CASH - 20 - 8.5", "-- END FISCAL RECEIPT --"}) {
      assertTrue(out.contains(s), s + " in\n" + out);
    }
    String number = sale.getFiscalNumber(); // the printer's receipt counter
    assertTrue(Integer.parseInt(number) > 0, number);
    // saveFiscalInformation stores the printer ID on the transaction as a string property.
    assertEquals("STANDIN1", sale.getStringProperty("FP_PRINTER_ID"));

    before = lines();
    // An end-of-day transaction makes the same run print a Z report, and it gets the same fiscal
    // number as the sale printed just before.
    IPosTransaction endOfDay = DataFactory.createObject(IPosTransaction.class,
        new HashMap<>(Map.of("TransactionTypeCode", "WORKSTATION_END_DAY")));
    run(fiscal, endOfDay);
    assertTrue(since(before).contains("-- Z Report Printed --"), since(before));
    assertEquals(number, endOfDay.getFiscalNumber());

    // printXReport only appends the X report to the empty request; manageFiscalRequest sends it,
    // and endsWith checks that it is the last output.
    FiscalPrinterRequest x = new FiscalPrinterRequest();
    fiscal.printXReport(x);
    fiscal.manageFiscalRequest(x);
    assertTrue(since(before).endsWith("-- X Report Printed --"), since(before));
  }

  @Test
  void documentOnTheFiscalReceiptPrinterReachesTheFiscalDevice() throws Exception {
    // RECEIPT-FISCAL is a POS printer whose output reaches the fiscal device's output file.
    assertTrue(mgr_.getPOSPrinter("RECEIPT-FISCAL").isPresent());
    long before = lines();
    Rcpt rcpt = new Rcpt();
    // The target info routes the document to the RECEIPT-FISCAL printer.
    rcpt.setPrinterTargetInfo(new DefaultPrinterTargetInfo("RECEIPT-FISCAL", null));
    rcpt.appendElement(new PrintableTextElement(new String[] {"Gift receipt"}));
    mgr_.print(new RcptStack(rcpt), null, false);
    // The test waits for printing to complete before it reads the file.
    mgr_.waitForPrintCompletion();
    assertTrue(since(before).contains("2 - Gift receipt"), since(before));
  }

  @Test
  void requestOfAnotherHostRunsOnItsFiscalPrinterAndErrorsComeBack() throws Exception {
    IDtvFiscalDevice remote = mgr_.getFiscalPrinter("REMOTE");
    // The REMOTE device sends its requests over IPC to this JVM's own server, whose handler prints
    // on the local fiscal printer, so the sale appears in the same output file.
    assertTrue(remote.isRemote());
    long before = lines();
    IPosTransaction sale = sale(null);
    run(remote, sale);
    assertTrue(since(before).contains("CASH - 20 - 8.5"), since(before));
    assertTrue(Integer.parseInt(sale.getFiscalNumber()) > 0);

    FiscalPrinterRequest bad = new FiscalPrinterRequest();
    // An unknown JavaPOS command name makes the handling side fail; the error code and message
    // come back and are rethrown by the remote device.
    bad.appendElement(new FiscalJposCommand("noSuchCommand", ""));
    JposException ex = assertThrows(JposException.class, () -> remote.manageFiscalRequest(bad));
    assertEquals(JposConst.JPOS_E_ILLEGAL, ex.getErrorCode());
    assertTrue(ex.getMessage().contains("noSuchCommand"), ex.getMessage());
  }

  @Test
  void journalPrintsAndQueriesTheLinesOfATransaction() throws Exception {
    IDtvElectronicJournal journal = mgr_.getElectronicJournal("ELECTRONIC_JOURNAL");
    assertTrue(journal.getCapPrintContent());
    IPosTransaction sale = sale(null);
    // The count is taken after the sale is built but before it is printed, so only its receipt
    // follows.
    long from = lines();
    run(mgr_.getFiscalPrinter("FISCAL"), sale);
    // buildPrintContent and buildQueryContent only add to the request; nothing reaches the journal
    // until manageFiscalRequest runs it, and the query writes into this temp file.
    Path query = Files.createTempFile("journal", ".txt");
    FiscalPrinterRequest request = new FiscalPrinterRequest();
    journal.buildPrintContent(sale, request);
    journal.buildQueryContent(query.toString(), sale, request);
    journal.manageFiscalRequest(request);
    // the sale's fiscal receipt: from its opening to its closing line, with the fiscal number
    List<String> out = Arrays.asList(since(from).split("\n"));
    String number = sale.getFiscalNumber();
    // indexOf finds the first opening and closing line for this fiscal number; the +1 keeps the
    // closing line in the sublist.
    List<String> expected = out.subList(out.indexOf("FISCAL RECEIPT " + number + " STANDIN1"),
        out.indexOf("END OF FISCAL RECEIPT " + number + " STANDIN1") + 1);
    assertTrue(expected.contains("2 - 5 - 10") && expected.contains("CASH - 20 - 8.5"), expected.toString());
    // The query file must hold exactly the receipt's lines, and the journal's output file must end
    // with them.
    assertEquals(expected, Files.readAllLines(query, StandardCharsets.UTF_8));
    List<String> printed = Files.readAllLines(Paths.get("log/electronicJournal.out"), StandardCharsets.UTF_8);
    assertEquals(expected, printed.subList(printed.size() - expected.size(), printed.size()));
    Files.delete(query);
  }

  @Test
  void taxGroupAddedByIdGivesTheTaxCodeAndTheVatOfALine() throws Exception {
    // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection closes, so
    // rows inserted here stay visible to the device.
    String url = "jdbc:h2:mem:taxgroups;DB_CLOSE_DELAY=-1";
    System.setProperty(DataFactory.URL_PROPERTY, url);
    DtvFiscalDevice fiscal = (DtvFiscalDevice) mgr_.getFiscalPrinter("FISCAL");
    assertEquals("", fiscal.getTaxCode("VAT2")); // the empty database gets its schema, no group
    try (Connection c = DriverManager.getConnection(url)) {
      // Columns are filled by position: an id, the group id VAT2 and its tax code 2.
      c.createStatement().executeUpdate("INSERT INTO tax_group VALUES (1, 'VAT2', '2')");
    }
    // The lookup after the insert sees the new group, so the earlier empty answer is not kept.
    assertEquals("2", fiscal.getTaxCode("VAT2"));
    IPosTransaction sale = sale("VAT2");
    long before = lines();
    run(fiscal, sale);
    // The tax code now follows the item description, in place of the 0 printed for a sale without
    // a group.
    assertTrue(since(before).contains("Pen - 2"), since(before));
  }

  @Test
  void lineParserFeedsTheLinesAskedAndAlignsDoubleWideTextOnItsPrintedWidth() throws Exception {
    // Width 32; the ESC|2lF feed asks for two lines, so two empty lines come between A and B, four
    // lines in all.
    assertArrayEquals(new String[] {"A", "", "", "B"}, new DtvFiscalLineParser("A\u001b|2lFB", 32).parse());
    // ESC|rA right-aligns and ESC|2C doubles the width: TOTAL takes 10 columns as "T O T A L ", so
    // 22 spaces pad it to 32.
    String[] right = new DtvFiscalLineParser("\u001b|rA\u001b|2CTOTAL", 32).parse();
    assertEquals(" ".repeat(22) + "T O T A L ", right[0]);
  }

  /** Prints the transaction as the POS does: one request, then its fiscal data stored on the transaction. */
  private static void run(IDtvFiscalDevice argDevice, IPosTransaction argTransaction) throws JposException {
    // saveFiscalInformation takes the device's answer to the request, so the fiscal number and
    // printer ID land on the transaction only after printing.
    FiscalPrinterRequest request = new FiscalPrinterRequest();
    argDevice.buildFiscalRequestForTransaction(argTransaction, request);
    argDevice.saveFiscalInformation(argTransaction, argDevice.manageFiscalRequest(request));
  }

  /** A sale of two pens less a discount, paid in cash; the pens in the tax group argTaxGroupId. */
  private static IPosTransaction sale(String argTaxGroupId) {
    // Fixed ID values, so every sale built here has the same ID except for the business date,
    // which is the current time.
    PosTransactionId id = new PosTransactionId();
    id.setOrganizationId(1L);
    id.setRetailLocationId(101L);
    id.setWorkstationId(1L);
    id.setTransactionSequence(42L);
    id.setBusinessDate(new Date());
    // The map stays mutable: the line items are put in after they are made, because each line
    // names the already created sale as its parent, and the sale sees them through this map.
    Map<String, Object> tx = new HashMap<>(Map.of("TransactionTypeCode", "RETAIL_SALE", "Total",
        new BigDecimal("8.50"), "ObjectId", id));
    IPosTransaction sale = DataFactory.createObject(IRetailTransaction.class, tx);
    // 2 pens at 5 give the base extended price 10; less the 1.50 modifier the line comes to 8.50,
    // the sale's total.
    Map<String, Object> pen = new HashMap<>(Map.of("ItemDescription", "Pen", "Quantity", new BigDecimal(2),
        "BaseUnitPrice", new BigDecimal(5), "BaseExtendedPrice", new BigDecimal(10), "ExtendedAmount",
        new BigDecimal("8.50"), "SaleReturnLineItemTypeCode", "SALE", "ParentTransaction", sale, "Item",
        DataFactory.createObject(IItem.class, Map.of("Options", DataFactory.createObject(IItemOptions.class)))));
    // Put separately because Map.of rejects null values, and argTaxGroupId may be null.
    pen.put("TaxGroupId", argTaxGroupId);
    ISaleReturnLineItem line = DataFactory.createObject(ISaleReturnLineItem.class, pen);
    // The modifier is added after the line exists, since it names the line as ParentLine; the line
    // sees it through the shared map.
    pen.put("RetailPriceModifiers", List.of(DataFactory.createObject(IRetailPriceModifier.class,
        Map.of("ExtendedAmount", new BigDecimal("1.50"), "ParentLine", line))));
    ITenderLineItem cash = DataFactory.createObject(ITenderLineItem.class, Map.of("TenderId", "CASH", "Amount",
        new BigDecimal(20), "TenderStatusCode", "TENDER", "ParentTransaction", sale));
    tx.put("RetailTransactionLineItems", List.of(line, cash));
    return sale;
  }

  private static long lines() throws IOException {
    // A missing output file counts as zero lines, so a count can be taken before anything has been
    // printed.
    return Files.exists(OUT) ? Files.readAllLines(OUT, StandardCharsets.UTF_8).size() : 0;
  }

  private static String since(long argLine) throws IOException {
    // Rereads the whole file and skips the first argLine lines; the rest is joined with newlines
    // and no trailing one, which lets endsWith check the last line.
    return Files.readAllLines(OUT, StandardCharsets.UTF_8).stream().skip(argLine).collect(Collectors.joining("\n"));
  }
}
