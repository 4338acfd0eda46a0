package dtv.hardware.jposservice;

import static org.junit.jupiter.api.Assertions.*;

import dtv.docbuilding.DefaultPrinterTargetInfo;
import dtv.docbuilding.PrintableTextElement;
import dtv.hardware.TestHardware;
import dtv.hardware.cashdrawer.IDtvCashDrawer;
import dtv.hardware.posprinting.RcptStack;
import dtv.hardware.rcptbuilding.Rcpt;
import dtv.hardware.types.HardwareType;

import java.io.IOException;
import java.io.UncheckedIOException;

import jpos.CashDrawer;
import jpos.JposConst;
import jpos.JposException;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.jposservice.HardwareServiceStandIn;

/**
 * JavaPOS proxy services: config/proxy puts the cash drawer and the receipt printer on proxies to the devices
 * SwingCashDrawer and Log4jPosPrinter of the hardware service stand-in on localhost.
 */
class ProxyServiceTest extends TestHardware {
  private static Server service_;

  @BeforeAll
  static void start() throws Exception {
    // The service must be up before start, so the proxies in config/proxy find their devices when
    // they open.
    service_ = HardwareServiceStandIn.start(47613);
    start("proxy");
  }

  /** Supersedes TestHardware's, so that the proxies close before the service. */
  @AfterAll
  protected static void stop() throws Exception {
    TestHardware.stop();
    service_.stop();
  }

  @Test
  void drawerAndReceiptPrinterRunOnTheRemoteDevices() throws Exception {
    IDtvCashDrawer drawer = mgr_.getDevice(HardwareType.forUse("CashDrawer", "CASHDRAWER"), IDtvCashDrawer.class);
    assertTrue(drawer.isPresent());
    // Log length taken first, so since() reads only what this test caused.
    long logged = length("CASHDRAWER_LOG");
    drawer.openDrawer();
    assertTrue(drawer.isDrawerOpened());
    clickInHardwareFrame("Close"); // on the remote side
    waitUntil(() -> { // its status event reaches the drawer through the proxy
      try {
        return since("CASHDRAWER_LOG", logged).contains("Cash Drawer Closed");
      } catch (IOException ex) {
        // Wrapped because the waitUntil lambda cannot throw a checked exception.
        throw new UncheckedIOException(ex);
      }
    });
    assertFalse(drawer.isDrawerOpened());

    long printed = length("PRINTER_LOG");
    Rcpt rcpt = new Rcpt();
    rcpt.setPrinterTargetInfo(new DefaultPrinterTargetInfo("RECEIPT", null));
    rcpt.appendElement(new PrintableTextElement(new String[] {"Printed on the remote printer"}));
    mgr_.print(new RcptStack(rcpt), null, false);
    mgr_.waitForPrintCompletion();
    assertTrue(since("PRINTER_LOG", printed).contains("Printed on the remote printer"));
  }

  @Test
  void aProxyToADeviceTheServiceLacksDoesNotOpen() {
    // Opened straight through JavaPOS, not HardwareMgr, so the failure reaches the test as a
    // JposException.
    JposException ex = assertThrows(JposException.class, () -> new CashDrawer().open("MissingDrawerProxy"));
    assertEquals(JposConst.JPOS_E_NOEXIST, ex.getErrorCode());
  }
}
