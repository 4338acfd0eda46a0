/*
 * Starts HardwareMgr once on the "start" override directory, keeping each startup message handed
 * to the consumer, and shows the Swing service frame so its drawer panel can be read and clicked.
 * The tests check which cash drawers came up, drive the Swing drawer through its Open and Close
 * buttons while collecting drawer events, and restart the manager. All tests share the one manager
 * and drawer state, so each expects or leaves the Swing drawer closed.
 */
package dtv.hardware;

import static org.junit.jupiter.api.Assertions.*;

import dtv.hardware.cashdrawer.IDtvCashDrawer;
import dtv.hardware.service.JposServiceFrame;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.hardware.types.HardwareType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The start: HardwareMgr from the Spring context starts the shipped devices plus those of config/start (a
 * do-nothing drawer, the lights stand-in and a drawer whose service class does not exist).
 */
class HardwareMgrTest extends TestHardware {
  /**
   * Filled by the startup consumer, possibly from another thread, hence the copy-on-write list;
   * only the message is kept and the second argument is ignored.
   */
  private static final List<String> dialog_ = new CopyOnWriteArrayList<>();
  private static HardwareStartupMessages messages_;

  @BeforeAll
  static void start() {
    // The consumer is set in the before-startup hook because start runs startup and waits for it
    // right after; set later, the startup messages would already be gone.
    messages_ = start("start", () -> mgr_.setStartupMessageConsumer((m, t) -> dialog_.add(m)));
    // Made visible once because the frame lookups skip invisible frames.
    JposServiceFrame.makeVisible();
  }

  @Test
  void startupStartsDevicesAndReportsTheBrokenOne() {
    assertSame(mgr_, HardwareMgr.getCurrentHardwareMgr());
    assertTrue(drawer("CASHDRAWER").isPresent());
    assertTrue(drawer("DONOTHING").isPresent());
    assertTrue(mgr_.getLights().isPresent());
    // The broken drawer must be absent, and its failure must come back both in the returned
    // messages and through the consumer as an "Error opening" message; the consumer's list is
    // printed if no message matches.
    assertFalse(drawer("BROKEN").isPresent());
    assertFalse(messages_.getMessages().isEmpty());
    assertTrue(dialog_.stream().anyMatch(m -> m.startsWith("Error opening")), dialog_.toString());
    // Polled, since the label changes on the event thread.
    waitUntil(() -> showing("closed"));
  }

  @Test
  void swingDrawerOpensClosesAndReportsUnexpectedOpen() {
    IDtvCashDrawer drawer = drawer("CASHDRAWER");
    // Events arrive on other threads, so a copy-on-write list; only each payload's event type is
    // kept.
    List<Object> events = new CopyOnWriteArrayList<>();
    listen("dtv.hardware.input.CashDrawer", e -> events.add(((DtvHardwareEvent) e.getPayload()).getType()));
    drawer.openDrawer();
    assertTrue(drawer.isDrawerOpened());
    waitUntil(() -> showing("opened"));
    // Started before the Close click so the close is watched for; the test then waits for
    // DRAWER_CLOSED instead of checking at once.
    drawer.startCashDrawerCloseThread();
    clickInHardwareFrame("Close");
    waitUntil(() -> events.contains(DtvHardwareEventType.DRAWER_CLOSED));
    assertFalse(drawer.isDrawerOpened());

    // Opening from the panel, without an openDrawer call, must be reported as
    // UNEXPECTED_DRAWER_OPEN.
    clickInHardwareFrame("Open");
    waitUntil(() -> events.contains(DtvHardwareEventType.UNEXPECTED_DRAWER_OPEN));
    // Closes the drawer 800 ms later from another thread while waitForDrawerClose blocks this one.
    new Thread(() -> {
      sleep(800);
      clickInHardwareFrame("Close");
    }).start();
    long start = System.currentTimeMillis();
    drawer.waitForDrawerClose(100, 1000, 50, 100); // beeps every 100 ms until closed
    // With the close at 800 ms, a return before 700 ms means it came back while the drawer was
    // open; the 100 ms gap allows for timer slack.
    assertTrue(System.currentTimeMillis() - start >= 700, "returned while open");
    assertFalse(drawer.isDrawerOpened());
    assertFalse(drawer("DONOTHING").isDrawerOpened());
  }

  @Test
  void restartReturnsTheNewStartupMessages() {
    IDtvCashDrawer before = drawer("CASHDRAWER");
    // The same config gives the same number of messages, the broken drawer's included, in a new
    // object.
    HardwareStartupMessages restarted = mgr_.restart();
    assertNotSame(messages_, restarted);
    assertEquals(messages_.getMessages().size(), restarted.getMessages().size());
    // The old drawer object is replaced and no longer present, while the new one is.
    assertNotSame(before, drawer("CASHDRAWER"));
    assertFalse(before.isPresent());
    assertTrue(drawer("CASHDRAWER").isPresent());
    JposServiceFrame.makeVisible(); // as the start does
    // Leaves the new Swing drawer closed for the other tests, which share the manager.
    waitUntil(() -> showing("closed"));
  }

  private static IDtvCashDrawer drawer(String argUse) {
    // The tests call isPresent on the result even for the broken drawer, so getDevice is expected
    // to return an object for every configured use, not null.
    return mgr_.getDevice(HardwareType.forUse("CashDrawer", argUse), IDtvCashDrawer.class);
  }

  private static JFrame hardwareFrame() {
    for (Frame f : Frame.getFrames()) {
      // Only a visible frame titled "Hardware" counts; with none, null goes to find, which then
      // reports not found.
      if ("Hardware".equals(f.getTitle()) && f.isVisible()) {
        return (JFrame) f;
      }
    }
    return null;
  }

  /** The visible button or label with the text, in the Swing cash drawer panel. */
  private static Component find(Container argParent, String argText) {
    if (argParent == null) {
      return null;
    }
    // Depth-first: a showing button or label with the text is returned before its children are
    // searched.
    for (Component c : argParent.getComponents()) {
      String text = (c instanceof AbstractButton) ? ((AbstractButton) c).getText()
          : (c instanceof JLabel) ? ((JLabel) c).getText() : null;
      if (argText.equals(text) && c.isShowing()) {
        return c;
      }
      Component found = (c instanceof Container) ? find((Container) c, argText) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static boolean showing(String argText) {
    // The lookup runs on the event thread, and the one-element array carries the answer out of the
    // lambda.
    boolean[] found = new boolean[1];
    try {
      SwingUtilities.invokeAndWait(() -> found[0] = find(hardwareFrame(), argText) != null);
    } catch (Exception ex) {
      // The checked exceptions of invokeAndWait become unchecked, so callers need no throws
      // clause.
      throw new IllegalStateException(ex);
    }
    return found[0];
  }

  private static void sleep(long argMillis) {
    try {
      Thread.sleep(argMillis);
    } catch (InterruptedException ex) {
      // Restores the interrupt flag rather than losing it; the caller still goes on to its click.
      Thread.currentThread().interrupt();
    }
  }
}
