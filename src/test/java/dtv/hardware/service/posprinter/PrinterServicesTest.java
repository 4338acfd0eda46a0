package dtv.hardware.service.posprinter;

import static org.junit.jupiter.api.Assertions.*;

import dtv.barcode.BarcodeTextType;
import dtv.barcode.BarcodeType;
import dtv.docbuilding.DefaultPrinterTargetInfo;
import dtv.docbuilding.types.DocBuilderAlignmentType;
import dtv.docbuilding.PrintableTextElement;
import dtv.hardware.DtvHardwareEvent;
import dtv.hardware.TestHardware;
import dtv.hardware.cashdrawer.IDtvCashDrawer;
import dtv.hardware.posprinting.BlockingPrintQueue;
import dtv.hardware.posprinting.IPrintQueue;
import dtv.hardware.posprinting.ISlipStation;
import dtv.hardware.posprinting.PosPrintJob;
import dtv.hardware.posprinting.PosPrinterException;
import dtv.hardware.posprinting.PrintJobStatus;
import dtv.hardware.posprinting.RcptStack;
import dtv.hardware.rcptbuilding.Rcpt;
import dtv.hardware.rcptbuilding.RcptBarcodeElement;
import dtv.hardware.rcptbuilding.RcptPageBreakElement;
import dtv.hardware.rcptbuilding.RcptPictureElement;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.hardware.AlignmentType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import jpos.JposException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Printer services on the printers of config/printerservices: SERIAL and SERIALDRAWER (Rs232PrinterService on the
 * socat pty /tmp/printerservices-printer, whose other end the test reads and answers), LASER (the stand-in print service),
 * REMOTE (the IPC server of this JVM, port 18190, printing on RECEIPT) and SILENT (a host that never answers).
 */
class PrinterServicesTest extends TestHardware {
  private static final String PTY = "/tmp/printerservices-printer";
  private static final ByteArrayOutputStream received_ = new ByteArrayOutputStream();
  private static OutputStream peer_;
  private static ServerSocket silent_;
  private static IPrintQueue queue_;

  @BeforeAll
  static void start() throws Exception {
    System.setProperty("dtv.ipc.port", "18190");
    ptys("-peer", PTY);
    InputStream in = new FileInputStream(PTY + "-peer");
    peer_ = new FileOutputStream(PTY + "-peer");
    Thread reader = new Thread(() -> {
      try {
        for (int b = in.read(); b >= 0; b = in.read()) {
          synchronized (received_) {
            received_.write(b);
          }
        }
      } catch (IOException ex) {
        // pty closed
      }
    });
    reader.setDaemon(true);
    reader.start();
    silent_ = new ServerSocket(18191, 10, InetAddress.getLoopbackAddress()); // accepts, never answers
    start("printerservices", () -> queue_ = context_.getBean(IPrintQueue.class));
  }

  @AfterAll
  static void closeSilentHost() throws IOException {
    silent_.close();
  }

  @Test
  void serialPrinterWritesItsCodesKicksTheDrawerAndHandlesTheSlip() throws Exception {
    assertTrue(mgr_.getPOSPrinter("SERIAL").isPresent());
    Rcpt rcpt = receipt("SERIAL", "Plain", "%ESC%|bCBold%ESC%|N", "%ESC%|2CWide");
    rcpt.appendElement(new RcptBarcodeElement("4711", BarcodeType.CODE128, AlignmentType.CENTER,
        BarcodeTextType.NONE, 0, 0, null));
    rcpt.appendElement(new RcptPageBreakElement());
    mgr_.print(new RcptStack(rcpt), null, false);
    mgr_.waitForPrintCompletion();
    await("\u001b@Plain\n\u001bE1Bold\u001bE0\nW i d e \n");
    await("\u001dkI4711\u0000");
    await("\u001dV0");

    IDtvCashDrawer drawer = mgr_.getDevice(HardwareType.forUse("CashDrawer", "SERIALDRAWER"), IDtvCashDrawer.class);
    List<Object> events = listen("dtv.hardware.input.CashDrawer");
    drawer.openDrawer();
    await("\u001bp0");
    assertTrue(drawer.isDrawerOpened());
    drawer.startCashDrawerCloseThread();
    answer("\u0012"); // closed
    waitUntil(() -> events.contains(DtvHardwareEventType.DRAWER_CLOSED));
    assertFalse(drawer.isDrawerOpened());
    drawer.setExpectedClosed();
    answer("\u0016"); // opened by hand
    waitUntil(() -> events.contains(DtvHardwareEventType.UNEXPECTED_DRAWER_OPEN));
    assertTrue(drawer.isDrawerOpened());

    ISlipStation slip = mgr_.getPOSPrinter("SERIAL").getSlipStation();
    List<Object> slipEvents = listen("dtv.hardware.input.SlipStation");
    slip.beginInsertion();
    waitUntil(() -> slipEvents.contains(DtvHardwareEventType.DOCUMENT_INSERT_BEGUN));
    await("\u001bc04");
    slip.endInsertion();
    await("\u001bc01");
    assertTrue(mgr_.getDocumentPresent());
    slip.print(receipt("SERIAL", "Slip line"), null);
    await("Slip line\n");
    slip.beginRemoval();
    waitUntil(() -> slipEvents.contains(DtvHardwareEventType.DOCUMENT_REMOVAL_BEGUN));
    await("\u001bc04");
    slip.endRemoval();
    await("\u001bc01");
    assertFalse(mgr_.getDocumentPresent());
  }

  @Test
  void testProgramWritesItsStringToCom1AndEnds(@TempDir File argDir) throws Exception {
    String ports = System.getProperty("gnu.io.rxtx.SerialPorts");
    ptys("-peer", argDir + "/COM1");
    System.setProperty("gnu.io.rxtx.SerialPorts", ports);
    try (InputStream peer = new FileInputStream(argDir + "/COM1-peer")) {
      Process main = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
          System.getProperty("java.class.path"), "-Dgnu.io.rxtx.SerialPorts=COM1", Rs232PrinterService.class.getName())
          .directory(argDir).inheritIO().start();
      boolean ended = main.waitFor(30, TimeUnit.SECONDS);
      main.destroy();
      assertTrue(ended, "the test program does not end");
      byte[] got = new byte[7];
      new DataInputStream(peer).readFully(got);
      assertEquals("\u001bMtest\r", new String(got, StandardCharsets.US_ASCII));
    }
  }

  @Test
  void laserPrinterPrintsTheReceiptAsAPageOnThePrintService() throws Exception {
    File page = new File("/tmp/printerservices-laser.png");
    page.delete();
    Rcpt rcpt = receipt("LASER", "Laser receipt", "%ESC%|bCTotal 9.99");
    rcpt.appendElement(new RcptPageBreakElement());
    mgr_.print(new RcptStack(rcpt), null, false);
    mgr_.waitForPrintCompletion();
    PosPrintJob[] jobs = queue_.getPrintJobs();
    assertEquals(PrintJobStatus.COMPLETE, jobs[jobs.length - 1].getStatus());
    assertTrue(dark(ImageIO.read(page)) > 50, "text on the page");
  }

  @Test
  void laserPrinterPrintsTheTextBeforeAFeedAndCutOnThatPage() throws Exception {
    File page = new File("/tmp/printerservices-laser.png");
    page.delete();
    mgr_.print(new RcptStack(receipt("LASER", "Thank you%ESC%|fP")), null, false);
    mgr_.waitForPrintCompletion();
    assertTrue(dark(ImageIO.read(page)) > 50, "text on the page");
  }

  @Test
  void laserPrinterSkipsAStoredBitmapThatCannotBeRead(@TempDir File argDir) throws Exception {
    File logo = new File(argDir, "logo.bmp");
    Files.writeString(logo.toPath(), "not an image");
    Rcpt rcpt = receipt("LASER", "Below the logo");
    rcpt.appendElement(new RcptPictureElement(DocBuilderAlignmentType.CENTERED, logo, 20, true));
    rcpt.appendElement(new RcptPageBreakElement());
    mgr_.print(new RcptStack(rcpt), null, false);
    mgr_.waitForPrintCompletion();
    assertEquals(PrintJobStatus.COMPLETE, last().getStatus());
  }

  @Test
  void remotePrinterPrintsOnTheQueueOfTheIpcHostOrFails() throws Exception {
    long printed = length("PRINTER_LOG");
    BlockingPrintQueue sender = context_.getAutowireCapableBeanFactory().createBean(BlockingPrintQueue.class);
    PosPrintJob job = new PosPrintJob(new RcptStack(receipt("REMOTE", "Remote line", "%ESC%|bCBold line",
        "%ESC%|tbCSubscript%ESC%|N")), null, false);
    sender.enqueueJob(job); // prints on this thread; the IPC host prints on its own queue
    assertEquals(PrintJobStatus.COMPLETE, job.getStatus());
    String out = since("PRINTER_LOG", printed);
    assertTrue(out.contains("Remote line") && out.contains("<b>Bold line") && out.contains("\nSubscript"), out);

    PosPrintJob lost = new PosPrintJob(new RcptStack(receipt("SILENT", "Lost line")), null, false);
    sender.enqueueJob(lost);
    assertEquals(PrintJobStatus.ERROR, lost.getStatus());
    PosPrinterException ex = assertThrows(PosPrinterException.class, lost::waitForPrintCompletion);
    assertInstanceOf(JposException.class, ex.getCause());
  }

  @Test
  void printQueueMgrChangesTheQueueOverJmx() throws Exception {
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    ObjectName mgr = new ObjectName("dtv:type=PrintQueueMgr");
    String[] strings = {String.class.getName(), String.class.getName()};
    long printed = length("PRINTER_LOG");
    server.invoke(mgr, "pause", null, null);
    assertTrue(queue_.isPaused());
    assertEquals("PAUSED", server.getAttribute(mgr, "Status"));
    server.invoke(mgr, "print", new Object[] {"jmx", "Cancelled line"}, strings);
    awaitPausedWorker();
    PosPrintJob cancelled = last();
    String jobs = (String) server.invoke(mgr, "cancelPrintJob", new Object[] {cancelled.getJobId()},
        new String[] {"int"});
    assertEquals(PrintJobStatus.CANCELED, cancelled.getStatus());
    assertTrue(jobs.contains("jmx") && jobs.contains("CANCELED"), jobs);
    server.invoke(mgr, "print", new Object[] {"jmx", "Flushed line"}, strings);
    awaitPausedWorker();
    PosPrintJob flushed = last();
    server.invoke(mgr, "flush", null, null); // also restarts the queue
    assertEquals(PrintJobStatus.CANCELED, flushed.getStatus());
    assertEquals(0, server.getAttribute(mgr, "PendingCount"));
    server.invoke(mgr, "pause", null, null);

    server.invoke(mgr, "printBarcode", new Object[] {"jmx", "Code 128", "8150"},
        new String[] {String.class.getName(), String.class.getName(), String.class.getName()});
    server.invoke(mgr, "print", new Object[] {"jmx", "Raw line"}, strings);
    awaitPausedWorker();
    PosPrintJob raw = last();
    assertEquals(2, server.getAttribute(mgr, "PendingCount"));
    server.invoke(mgr, "resume", null, null);
    raw.waitForPrintCompletion();
    assertEquals("RUNNING", server.getAttribute(mgr, "Status"));
    String out = since("PRINTER_LOG", printed);
    assertTrue(out.contains("BARCODE-->'8150'") && out.contains("Raw line") && !out.contains("Cancelled line")
        && !out.contains("Flushed line"), out);
  }

  private static int dark(BufferedImage argImage) {
    int dark = 0;
    for (int y = 0; y < argImage.getHeight(); y++) {
      for (int x = 0; x < argImage.getWidth(); x++) {
        dark += (argImage.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
      }
    }
    return dark;
  }

  /** Waits until the paused queue's worker has put its head job back and sleeps; it takes it out again a second later. */
  private static void awaitPausedWorker() {
    waitUntil(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getName().startsWith("PosPrintThread")
        && e.getValue().length > 0 && "sleep".equals(e.getValue()[0].getMethodName())));
  }

  private static PosPrintJob last() {
    PosPrintJob[] jobs = queue_.getPrintJobs();
    return jobs[jobs.length - 1];
  }

  private static Rcpt receipt(String argPrinter, String... argLines) {
    Rcpt rcpt = new Rcpt();
    rcpt.setPrinterTargetInfo(new DefaultPrinterTargetInfo(argPrinter, null));
    rcpt.appendElement(new PrintableTextElement(argLines));
    return rcpt;
  }

  private static List<Object> listen(String argEvents) {
    List<Object> events = new CopyOnWriteArrayList<>();
    listen(argEvents, e -> events.add(((DtvHardwareEvent) e.getPayload()).getType()));
    return events;
  }

  /** Writes the printer's answer on the pty. */
  private static void answer(String argBytes) throws IOException {
    peer_.write(argBytes.getBytes(StandardCharsets.ISO_8859_1));
    peer_.flush();
  }

  /** Waits until the bytes have arrived on the pty and consumes what came up to them. */
  private static void await(String argBytes) {
    waitUntil(() -> {
      synchronized (received_) {
        String got = received_.toString(StandardCharsets.ISO_8859_1);
        int at = got.indexOf(argBytes);
        if (at < 0) {
          return false;
        }
        byte[] rest = got.substring(at + argBytes.length()).getBytes(StandardCharsets.ISO_8859_1);
        received_.reset();
        received_.write(rest, 0, rest.length);
        return true;
      }
    });
  }
}
