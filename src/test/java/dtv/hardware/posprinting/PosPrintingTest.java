/*
 * Prints receipts through the shared print queue and HardwareMgr, and checks the printer and
 * receipt logs, failover, page breaks, the journal station and queue control. Output is checked by
 * taking a log's length before printing and reading only what was written since. queue_ comes from
 * the Spring context once startup has run; job, finish and receipt build one-receipt jobs for a
 * named printer and backup. Tests that hold a receipt station's monitor stall the worker printing
 * on it, which lets them see pending counts and lock states in the middle of a job.
 */
package dtv.hardware.posprinting;

import static org.junit.jupiter.api.Assertions.*;

import dtv.barcode.BarcodeTextType;
import dtv.barcode.BarcodeType;
import dtv.docbuilding.DefaultPrinterTargetInfo;
import dtv.docbuilding.FormattedLine;
import dtv.docbuilding.FormattedLine.Field;
import dtv.docbuilding.FormattedString;
import dtv.docbuilding.PrintableTextElement;
import dtv.docbuilding.types.DocBuilderAlignmentType;
import dtv.hardware.TestHardware;
import dtv.hardware.rcptbuilding.Rcpt;
import dtv.hardware.rcptbuilding.RcptBarcodeElement;
import dtv.hardware.rcptbuilding.RcptPageBreakElement;
import dtv.hardware.rcptbuilding.RcptPictureElement;
import dtv.hardware.rcptbuilding.RcptSignatureElement;
import dtv.hardware.sigcap.Signature;
import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.hardware.AlignmentType;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * POS printing: receipts through the print queue on the shipped Log4j receipt printer (RECEIPT) and the
 * printers of config/printers: BACKUP (save-only), NOCUT (do-nothing, no cutter), BROKEN (no service) and JOURNAL (the
 * journal printer stand-in).
 */
class PosPrintingTest extends TestHardware {
  /**
   * The print queue bean that mgr_.print feeds, used here to inspect and drive jobs directly.
   */
  private static IPrintQueue queue_;

  @BeforeAll
  static void start() {
    start("printers", () -> queue_ = context_.getBean(IPrintQueue.class));
  }

  @Test
  void receiptPrintsOnTheLog4jPrinterWithACopyInTheReceiptLog() throws Exception {
    long printed = length("PRINTER_LOG");
    long logged = length("RECEIPT_LOG");
    File picture = File.createTempFile("logo", ".png");
    ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", picture);
    picture.deleteOnExit();
    // Markup codes in the lines show up in the printer log as <r>, <u> and <b> tags, and %REPRINT%
    // prints only on reprints.
    Rcpt rcpt = receipt("RECEIPT", null, "%REPRINT%", "Plain line", "%R%Reverse line", "%U%Underlined line",
        "%ESC%|bCBold%ESC%|N line", "%HR%");
    // One line of two fields, label left and amount right, both checked in the output.
    rcpt.appendElement(new PrintableTextElement(Arrays.asList(new FormattedLine(new Field[] {
        new Field(null, new FormattedString("", "Total", ""), DocBuilderAlignmentType.LEFT, 1),
        new Field(-1, new FormattedString("", "9.99", ""), DocBuilderAlignmentType.RIGHT, 1)},
        DocBuilderAlignmentType.LEFT, "", true))));
    rcpt.appendElement(new RcptBarcodeElement("12345678", BarcodeType.CODE128, AlignmentType.CENTER,
        BarcodeTextType.BELOW, 0, 0, null));
    rcpt.appendElement(new RcptPictureElement(DocBuilderAlignmentType.CENTERED, picture, 20, false));
    rcpt.appendElement(new RcptSignatureElement(new Signature(true, HardwareType.forUse("SignatureCapture", "SIGCAP"),
        new Point[] {new Point(1, 1), new Point(40, 20)}, false, false).toString(), AlignmentType.CENTER));
    // The page break shows as PAPER CUT on this printer, which has a cutter.
    rcpt.appendElement(new RcptPageBreakElement());
    RcptStack stack = new RcptStack(rcpt);
    mgr_.print(stack, null, false);
    mgr_.waitForPrintCompletion();
    PosPrintJob[] jobs = queue_.getPrintJobs();
    // The job just printed is the last one in the queue's list.
    assertEquals(PrintJobStatus.COMPLETE, jobs[jobs.length - 1].getStatus());

    String out = since("PRINTER_LOG", printed);
    for (String s : new String[] {"Plain line", "<r>Reverse line", "<u>Underlined line", "<b>Bold", "Total", "9.99",
        "BARCODE-->'12345678'", "BITMAP-->'" + picture, "PAPER CUT"}) {
      assertTrue(out.contains(s), s + " in\n" + out);
    }
    // The receipt log also gets a copy of the receipt.
    assertTrue(since("RECEIPT_LOG", logged).contains("Plain line"));
    assertFalse(out.contains("REPRINT")); // the banner is for reprints only

    stack = new RcptStack(receipt("RECEIPT", null, "%REPRINT%", "Again"));
    // Marking the stack as a reprint makes %REPRINT% print the banner.
    stack.setIsReprint(true);
    mgr_.print(stack, null, false);
    mgr_.waitForPrintCompletion();
    assertTrue(since("PRINTER_LOG", printed).contains("*** REPRINT ***"));

    Rcpt arabic = receipt("RECEIPT", null, "\u0645\u0631\u062d\u0628\u0627");
    // The ar locale makes the printer shape the Arabic text before printing.
    arabic.setLocale("ar");
    mgr_.print(new RcptStack(arabic), null, false);
    mgr_.waitForPrintCompletion();
    assertTrue(since("PRINTER_LOG", printed).contains("\ufe8e\ufe92\ufea3\ufeae\ufee3")); // shaped, right to left
  }

  @Test
  void anAbsentOrFailingPrinterFailsOverToTheBackupOrEndsInError() {
    IDtvPosPrinter broken = mgr_.getPOSPrinter("BROKEN");
    assertFalse(broken.isPresent());
    // An unknown printer fails even with a backup named, as long as the job does not ask for the
    // backup.
    assertEquals(PrintJobStatus.ERROR, finish(job("NOSUCH", "BACKUP", false)));
    assertEquals(PrintJobStatus.ERROR, finish(job("BROKEN", "BACKUP", false)));
    // once the user chose the backup, later jobs fail over to it by themselves
    assertEquals(PrintJobStatus.COMPLETE, finish(job("BROKEN", "BACKUP", true)));
    // Using the backup once turns on auto failover for BROKEN, so the next job with the flag off
    // still completes.
    assertTrue(broken.getAutoFailover());
    assertEquals(PrintJobStatus.COMPLETE, finish(job("BROKEN", "BACKUP", false)));
    // Failover needs a backup that exists: an unknown one ends in error.
    assertEquals(PrintJobStatus.ERROR, finish(job("BROKEN", "NOSUCH", false)));
  }

  @Test
  void aPrinterWithoutCutterStopsAtThePageBreakAndTheJobResumesAfterIt() throws Exception {
    Rcpt rcpt = receipt("NOCUT", null, "First part");
    rcpt.appendElement(new RcptPageBreakElement());
    rcpt.appendElement(new PrintableTextElement(new String[] {"Second part"}));
    RcptStack stack = new RcptStack(rcpt);
    long logged = length("RECEIPT_LOG");
    mgr_.print(stack, null, false);
    // Without a cutter, the job stops at the break and waitForPrintCompletion throws. Handing the
    // exception back to print resumes from that point.
    PageBreakException pageBreak = assertThrows(PageBreakException.class, mgr_::waitForPrintCompletion);
    mgr_.print(stack, pageBreak, false);
    mgr_.waitForPrintCompletion();
    String log = since("RECEIPT_LOG", logged); // the receipt goes to the receipt log once
    // Splitting on either text with limit -1 keeps trailing empty pieces, so the piece count minus
    // one is the number of matches. Two matches plus the check below mean one of each part, so the
    // resumed job did not log the first part again.
    assertEquals(2, log.split("First part|Second part", -1).length - 1, log);
    assertTrue(log.contains("First part") && log.contains("Second part"), log);
  }

  @Test
  void journalStationPrintsText() throws Exception {
    long printed = length("PRINTER_LOG");
    // The receipt printer has no journal station present; only JOURNAL has one.
    assertFalse(mgr_.getPOSPrinter("RECEIPT").getJournalStation().isPresent());
    IJournalStation journal = mgr_.getPOSPrinter("JOURNAL").getJournalStation();
    journal.print(receipt("JOURNAL", null, "Journal entry", "%U%Second entry"), null);
    // The log is read right after print with no wait, so the station has printed by the time print
    // returns.
    String out = since("PRINTER_LOG", printed);
    assertTrue(out.contains("Journal entry") && out.contains("<u>Second entry"), out);
  }

  @Test
  void queueCanBePausedResumedFlushedAndAJobCancelled() throws Exception {
    PosPrintJob printing = job("BACKUP", null, false);
    PosPrintJob cancelled = job("BACKUP", null, false);
    PosPrintJob flushed = job("BACKUP", null, false);
    // Holding the station's monitor stalls the worker once it takes a job. The printing job leaves
    // the pending list but cannot finish until the block ends.
    synchronized (mgr_.getPOSPrinter("BACKUP").getReceiptStation()) { // the worker waits for the station
      queue_.enqueueJob(printing);
      waitUntil(() -> queue_.getPendingCount() == 0);
      queue_.enqueueJob(cancelled);
      queue_.enqueueJob(flushed);
      // Cancelling a pending job marks it CANCELED and drops it from the pending count.
      queue_.cancelPrintJob(cancelled.getJobId());
      assertEquals(PrintJobStatus.CANCELED, cancelled.getStatus());
      assertEquals(1, queue_.getPendingCount());
      // flush cancels what is left pending.
      queue_.flush();
      assertEquals(PrintJobStatus.CANCELED, flushed.getStatus());
      assertEquals(0, queue_.getPendingCount());
    }
    printing.waitForPrintCompletion();
    assertEquals(PrintJobStatus.COMPLETE, printing.getStatus());

    PosPrintJob paused = job("BACKUP", null, false);
    queue_.pause();
    // While the queue is paused, a queued job stays PENDING; resume lets it print.
    queue_.enqueueJob(paused);
    assertTrue(queue_.isPaused());
    assertEquals(PrintJobStatus.PENDING, paused.getStatus());
    queue_.resume();
    paused.waitForPrintCompletion();
    assertEquals(PrintJobStatus.COMPLETE, paused.getStatus());
  }

  @Test
  void blockingQueuePrintsOneJobAtATimeAlsoAfterAnInterruptedStart() throws Exception {
    // Built through the bean factory so its dependencies are injected like the context's own
    // beans.
    BlockingPrintQueue queue = context_.getAutowireCapableBeanFactory().createBean(BlockingPrintQueue.class);
    // With the calling thread interrupted, enqueueJob throws a RuntimeException instead of
    // printing.
    Thread.currentThread().interrupt();
    assertThrows(RuntimeException.class, () -> queue.enqueueJob(job("BACKUP", null, false)));
    PosPrintJob first = job("RECEIPT", null, false);
    PosPrintJob second = job("BACKUP", null, false);
    Thread t1 = new Thread(() -> queue.enqueueJob(first));
    Thread t2 = new Thread(() -> queue.enqueueJob(second));
    synchronized (mgr_.getPOSPrinter("RECEIPT").getReceiptStation()) {
      t1.start();
      waitUntil(() -> t1.getState() == Thread.State.BLOCKED); // holds the print lock, waits for the station
      t2.start();
      waitUntil(() -> t2.getState() == Thread.State.WAITING); // waits for the print lock
    }
    // After the station lock is released, both jobs finish, the second only after the first has
    // freed the print lock.
    t1.join();
    t2.join();
    assertEquals(PrintJobStatus.COMPLETE, first.getStatus());
    assertEquals(PrintJobStatus.COMPLETE, second.getStatus());
  }

  private static PosPrintJob job(String argPrinter, String argBackup, boolean argUseBackup) {
    // A one-line receipt for argPrinter with argBackup as its backup; argUseBackup makes the job
    // choose the backup.
    return new PosPrintJob(new RcptStack(receipt(argPrinter, argBackup, "Job line")), null, argUseBackup);
  }

  /** Runs the job on the print queue; its final status. */
  private static PrintJobStatus finish(PosPrintJob argJob) {
    queue_.enqueueJob(argJob);
    try {
      argJob.waitForPrintCompletion();
    } catch (PosPrinterException | PageBreakException ex) {
      // the status tells
    }
    // Exceptions from waiting were swallowed, so the caller tells success from failure only by
    // this status.
    return argJob.getStatus();
  }

  private static Rcpt receipt(String argPrinter, String argBackup, String... argLines) {
    Rcpt rcpt = new Rcpt();
    rcpt.setPrinterTargetInfo(new DefaultPrinterTargetInfo(argPrinter, argBackup));
    rcpt.appendElement(new PrintableTextElement(argLines));
    return rcpt;
  }
}
