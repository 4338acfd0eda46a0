package dtv.hardware.fiscal;

import static org.junit.jupiter.api.Assertions.*;

import dtv.docbuilding.DefaultPrinterTargetInfo;
import dtv.docbuilding.PrintableTextElement;
import dtv.hardware.HardwareMgr;
import dtv.hardware.config.HardwareConfigMgr;
import dtv.hardware.electronicjournal.DtvElectronicJournal;
import dtv.hardware.electronicjournal.IDtvElectronicJournal;
import dtv.hardware.fiscal.elements.FiscalJposCommand;
import dtv.hardware.fiscal.request.FiscalPrinterRequest;
import dtv.hardware.posprinting.RcptStack;
import dtv.hardware.rcptbuilding.Rcpt;
import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.service.fiscalprinter.SwingFiscalPrinterService;
import dtv.hardware.types.HardwareType;
import dtv.xst.dao.itm.IItem;
import dtv.xst.dao.itm.IItemOptions;
import dtv.xst.dao.trl.IRetailPriceModifier;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.trn.PosTransactionId;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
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
 * Fiscal printing (issue 14) through HardwareMgr on the devices of config/issue14: transactions and reports on the
 * Swing fiscal printer (log/fiscalPrinter.out), documents through FiscalPosPrinter, requests over IPC to
 * RemoteFiscalHandler, and the electronic journal stand-in.
 */
class FiscalTest {
  private static final String OVERRIDE = "dtv.util.config.locator.GlobalConfigPathElement.PATCH_OVERRIDE";
  private static final Path OUT = Paths.get("log/fiscalPrinter.out");
  private static ClassPathXmlApplicationContext context_;
  private static HardwareMgr mgr_;

  @BeforeAll
  static void start() throws IOException {
    Files.createDirectories(OUT.getParent());
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    System.setProperty("dtv.ipc.port", String.valueOf(port));
    System.setProperty(OVERRIDE, "issue14");
    HardwareConfigMgr.clear();
    context_ = new ClassPathXmlApplicationContext("dtv-hardware-context.xml");
    // the IPC server of this host listens on a free port; the REMOTE printer's entry names it
    JposServiceLoader.getManager().getEntryRegistry().getJposEntry("RemoteFiscalPrinter").addProperty("hostPort",
        port);
    mgr_ = context_.getBean(HardwareMgr.class);
    mgr_.startup(HardwareConfigMgr.getInstance());
    mgr_.waitForStartupComplete();
  }

  @AfterAll
  static void stop() {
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
    long before = lines();
    IPosTransaction sale = sale();
    run(fiscal, sale);
    String out = since(before);
    for (String s : new String[] {"-- BEGIN FISCAL RECEIPT --", "2 - 5 - 10", "Pen - 0", "Discount - 1.5",
        "CASH - 20 - 8.5", "-- END FISCAL RECEIPT --"}) {
      assertTrue(out.contains(s), s + " in\n" + out);
    }
    String number = (String) values(sale).get("FiscalNumber"); // the printer's receipt counter
    assertTrue(Integer.parseInt(number) > 0, number);
    assertEquals("TEST01", values(sale).get("FP_PRINTER_ID"));

    before = lines();
    IPosTransaction endOfDay = model(IPosTransaction.class, "TransactionTypeCode", "WORKSTATION_END_DAY");
    run(fiscal, endOfDay);
    assertTrue(since(before).contains("-- Z Report Printed --"), since(before));
    assertEquals(number, values(endOfDay).get("FiscalNumber"));

    FiscalPrinterRequest x = new FiscalPrinterRequest();
    fiscal.printXReport(x);
    fiscal.manageFiscalRequest(x);
    assertTrue(since(before).endsWith("-- X Report Printed --"), since(before));
  }

  @Test
  void documentOnTheFiscalReceiptPrinterReachesTheFiscalDevice() throws Exception {
    assertTrue(mgr_.getPOSPrinter("RECEIPT-FISCAL").isPresent());
    long before = lines();
    Rcpt rcpt = new Rcpt();
    rcpt.setPrinterTargetInfo(new DefaultPrinterTargetInfo("RECEIPT-FISCAL", null));
    rcpt.appendElement(new PrintableTextElement(new String[] {"Gift receipt"}));
    mgr_.print(new RcptStack(rcpt), null, false);
    mgr_.waitForPrintCompletion();
    assertTrue(since(before).contains("2 - Gift receipt"), since(before));
  }

  @Test
  void requestOfAnotherHostRunsOnItsFiscalPrinterAndErrorsComeBack() throws Exception {
    IDtvFiscalDevice remote = mgr_.getFiscalPrinter("REMOTE");
    assertTrue(remote.isRemote());
    long before = lines();
    IPosTransaction sale = sale();
    run(remote, sale);
    assertTrue(since(before).contains("CASH - 20 - 8.5"), since(before));
    assertTrue(Integer.parseInt((String) values(sale).get("FiscalNumber")) > 0);

    FiscalPrinterRequest bad = new FiscalPrinterRequest();
    bad.appendElement(new FiscalJposCommand("noSuchCommand", ""));
    JposException ex = assertThrows(JposException.class, () -> remote.manageFiscalRequest(bad));
    assertEquals(JposConst.JPOS_E_ILLEGAL, ex.getErrorCode());
    assertTrue(ex.getMessage().contains("noSuchCommand"), ex.getMessage());
  }

  @Test
  void journalPrintsAndQueriesTheLinesOfATransaction() throws Exception {
    IDtvElectronicJournal journal = mgr_.getElectronicJournal("ELECTRONIC_JOURNAL");
    assertTrue(journal.getCapPrintContent());
    IPosTransaction sale = sale();
    long from = lines();
    run(mgr_.getFiscalPrinter("FISCAL"), sale);
    MarkedJournal.MARKERS.put(sale, new String[] {String.valueOf(from), String.valueOf(lines())});
    Path query = Files.createTempFile("journal", ".txt");
    FiscalPrinterRequest request = new FiscalPrinterRequest();
    journal.buildPrintContent(sale, request);
    journal.buildQueryContent(query.toString(), sale, request);
    journal.manageFiscalRequest(request);
    List<String> expected = Files.readAllLines(OUT, StandardCharsets.UTF_8).subList((int) from, (int) lines());
    assertTrue(expected.contains("CASH - 20 - 8.5"), expected.toString());
    assertEquals(expected, Files.readAllLines(query, StandardCharsets.UTF_8));
    List<String> printed = Files.readAllLines(Paths.get("log/electronicJournal.out"), StandardCharsets.UTF_8);
    assertEquals(expected, printed.subList(printed.size() - expected.size(), printed.size()));
    Files.delete(query);
  }

  /** Prints the transaction as the POS does: one request, then its fiscal data stored on the transaction. */
  private static void run(IDtvFiscalDevice argDevice, IPosTransaction argTransaction) throws JposException {
    FiscalPrinterRequest request = new FiscalPrinterRequest();
    argDevice.buildFiscalRequestForTransaction(argTransaction, request);
    argDevice.saveFiscalInformation(argTransaction, argDevice.manageFiscalRequest(request));
  }

  private static IPosTransaction sale() {
    Map<String, Object> tx = new HashMap<>();
    PosTransactionId id = new PosTransactionId();
    id.setOrganizationId(1L);
    id.setRetailLocationId(101L);
    id.setWorkstationId(1L);
    id.setTransactionSequence(42L);
    id.setBusinessDate(new Date());
    IPosTransaction sale = model(IRetailTransaction.class, tx, "TransactionTypeCode", "RETAIL_SALE", "Total",
        new BigDecimal("8.50"), "ObjectId", id);
    ISaleReturnLineItem line = model(ISaleReturnLineItem.class, "ItemDescription", "Pen", "Quantity",
        new BigDecimal(2), "BaseUnitPrice", new BigDecimal(5), "BaseExtendedPrice", new BigDecimal(10),
        "ExtendedAmount", new BigDecimal("8.50"), "SaleReturnLineItemTypeCode", "SALE", "ParentTransaction", sale,
        "Item", model(IItem.class, "Options", model(IItemOptions.class)));
    IRetailPriceModifier discount = model(IRetailPriceModifier.class, "ExtendedAmount", new BigDecimal("1.50"),
        "ParentLine", line);
    values(line).put("RetailPriceModifiers", Arrays.asList(discount));
    ITenderLineItem cash = model(ITenderLineItem.class, "TenderId", "CASH", "Amount", new BigDecimal(20),
        "TenderStatusCode", "TENDER", "ParentTransaction", sale);
    tx.put("RetailTransactionLineItems", Arrays.asList(line, cash));
    return sale;
  }

  private static long lines() throws IOException {
    return Files.exists(OUT) ? Files.readAllLines(OUT, StandardCharsets.UTF_8).size() : 0;
  }

  private static String since(long argLine) throws IOException {
    return Files.readAllLines(OUT, StandardCharsets.UTF_8).stream().skip(argLine).collect(Collectors.joining("\n"));
  }

  private static <T> T model(Class<T> argType, Object... argValues) {
    return model(argType, new HashMap<>(), argValues);
  }

  /**
   * A data-model object handed in by the POS application: getX answers value X, getLineItems
   * the RetailTransactionLineItems of the type, setX(v) and setX(name, v) store; booleans default to false.
   */
  @SuppressWarnings("unchecked")
  private static <T> T model(Class<T> argType, Map<String, Object> argMap, Object... argValues) {
    for (int i = 0; i < argValues.length; i += 2) {
      argMap.put((String) argValues[i], argValues[i + 1]);
    }
    return (T) Proxy.newProxyInstance(FiscalTest.class.getClassLoader(), new Class<?>[] {argType, Values.class},
        (proxy, m, args) -> {
          String name = m.getName();
          if (name.equals("values")) {
            return argMap;
          } else if (name.equals("getLineItems")) {
            return ((List<?>) argMap.getOrDefault("RetailTransactionLineItems", new ArrayList<>())).stream()
                .filter(((Class<?>) args[0])::isInstance).collect(Collectors.toList());
          } else if (name.startsWith("set")) {
            argMap.put(args.length == 1 ? name.substring(3) : (String) args[0], args[args.length - 1]);
            return null;
          } else if (name.equals("equals")) {
            return proxy == args[0];
          } else if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
          } else if (name.equals("toString")) {
            return argType.getSimpleName();
          }
          Object v = argMap.get(name.replaceFirst("^(get|is)", ""));
          return (v == null && m.getReturnType() == boolean.class) ? Boolean.FALSE : v;
        });
  }

  /** The values of a model. */
  public interface Values {
    Map<String, Object> values();
  }

  private static Map<String, Object> values(Object argModel) {
    return ((Values) argModel).values();
  }

  /** The Swing fiscal printer answering the fiscal receipt counter (20) and printer id (9) as a printer does. */
  public static class CountingFiscalPrinterService extends SwingFiscalPrinterService {
    private int receipts_;

    public CountingFiscalPrinterService(DtvJposEntry argEntry) {
      super(argEntry);
    }

    @Override
    public void endFiscalReceipt(boolean argPrintHeader) throws JposException {
      super.endFiscalReceipt(argPrintHeader);
      receipts_++;
    }

    @Override
    public void getData(int argItem, int[] argOptArgs, String[] argData) throws JposException {
      if (argItem == 20 || argItem == 9) {
        argData[0] = (argItem == 20) ? String.valueOf(receipts_) : "TEST01";
      } else {
        super.getData(argItem, argOptArgs, argData);
      }
    }
  }

  /** The journal of a POS that notes each transaction's journal lines (from, to) as its markers. */
  public static class MarkedJournal extends DtvElectronicJournal {
    static final Map<IPosTransaction, String[]> MARKERS = new HashMap<>();

    public MarkedJournal(HardwareType<?> argType) {
      super(argType);
    }

    @Override
    protected String[] getMarkersByTransaction(IPosTransaction argTransaction) {
      return MARKERS.get(argTransaction);
    }

    @Override
    protected String[] translateMarkers(String argFromMarker, String argToMarker) {
      return new String[] {argFromMarker, argToMarker};
    }
  }
}
