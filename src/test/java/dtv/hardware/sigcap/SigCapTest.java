/*
 * Drives signature capture through the hardware manager on a Swing device and on a remote one
 * backed by a local server object. start() sends every sigcap event into the shared events_ list.
 * Each test starts a capture, completes or cancels it, and then uses waitForSignature to take the
 * matching event, and any events before it, off that list in order. The Swing test finds the
 * showing dialog with dialog() and find(), sends synthetic mouse events to its panel and presses
 * its buttons by label, all on the event thread.
 */
package dtv.hardware.sigcap;

import static org.junit.jupiter.api.Assertions.*;

import dtv.event.Event;
import dtv.hardware.TestHardware;
import dtv.hardware.IDtvInputDevice;
import dtv.hardware.events.SignatureEvent;
import dtv.hardware.types.HardwareType;
import dtv.i18n.FormattableFactory;
import dtv.util.TypeSafeMapKey;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import jpos.loader.JposServiceLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.sigcap.RemoteSigCapServerStandIn;

/**
 * Signature capture through HardwareMgr: the shipped Swing device (SwingSigcapService)
 * and, from config/sigcap, the remote one (RemoteSigCapService) against the stand-in server.
 */
class SigCapTest extends TestHardware {
  /**
   * Copy-on-write because listeners add events on other threads while tests stream over the list
   * and clear parts of it.
   */
  private static final List<Event> events_ = new CopyOnWriteArrayList<>();

  @BeforeAll
  static void start() {
    start("sigcap");
    listen(IDtvSigCap.SIGCAP_EVENTS, events_::add);
  }

  @Test
  void swingCaptureGivesTheDrawnPointsAndCancelGivesACancelledResult() throws Exception {
    IDtvSigCap sigcap = device("SIGCAP");
    sigcap.beginCapture(message("Total 9.99"));
    // Waits until the dialog shows its drawing panel, so that mouse events have a target.
    Component panel = waitUntil(() -> find(dialog(), c -> c.getClass().getSimpleName().equals("SigcapPanel")));
    assertNotNull(find(dialog(), c -> (c instanceof JLabel) && String.valueOf(((JLabel) c).getText()).contains("Total 9.99")));
    // (20,30) lies on the line from (10,20) to (30,40) and is dropped; moving lifts the pen
    SwingUtilities.invokeAndWait(() -> {
      for (int[] xy : new int[][] {{10, 20}, {20, 30}, {30, 40}, {40, 10}}) {
        mouse(panel, MouseEvent.MOUSE_DRAGGED, xy[0], xy[1]);
      }
      mouse(panel, MouseEvent.MOUSE_MOVED, 50, 50);
    });
    click("Accept");
    // The expected points mirror y within a height of 40: (30,40) becomes (30,0) and (40,10)
    // becomes (40,30), with pen-up markers before the stroke and after the move.
    ISignature signature = waitForSignature(IDtvInputDevice.INPUT_COMPLETE_EVENT);
    assertTrue(signature.isComplete());
    // y turned upward within the signature's height (40)
    assertArrayEquals(new Point[] {new Point(-1, -1), new Point(10, 20), new Point(30, 0), new Point(40, 30),
        new Point(-1, -1)}, signature.getPoints());
    // A SignatureEvent is also published, separate from the completion event.
    waitUntil(() -> events_.stream().anyMatch(e -> e.getPayload() instanceof SignatureEvent));

    sigcap.beginCapture(null);
    waitUntil(() -> find(dialog(), c -> c.getClass().getSimpleName().equals("SigcapPanel")));
    click("Cancel");
    assertFalse(waitForSignature(IDtvInputDevice.INPUT_CANCELED_EVENT).isComplete());
  }

  @Test
  void remoteCapturePollsTheServerAndEndCaptureCancels() throws Exception {
    try (RemoteSigCapServerStandIn server = new RemoteSigCapServerStandIn(0)) {
      // The server is created with 0 and its real port is read back, then written into the jpos
      // entry before the device is fetched.
      JposServiceLoader.getManager().getEntryRegistry().getJposEntry("RemoteSigCap")
          .modifyPropertyValue("RemotePort", server.getPort());
      IDtvSigCap sigcap = device("REMOTE_SIGCAP");
      sigcap.beginCapture(message("Please sign"));
      waitUntil(() -> "Please sign".equals(server.getText()));
      server.sign(new Point(-1, -1), new Point(100, 0), new Point(200, 50), new Point(-1, -1));
      ISignature signature = waitForSignature(IDtvInputDevice.INPUT_COMPLETE_EVENT);
      // Here y is mirrored within 50: (100,0) becomes (100,50) and (200,50) becomes (200,0).
      assertArrayEquals(new Point[] {new Point(-1, -1), new Point(100, 50), new Point(200, 0), new Point(-1, -1)},
          signature.getPoints());

      sigcap.beginCapture(null);
      sigcap.endCapture(false); // the server is told to cancel and answers with a cancelled capture
      assertFalse(waitForSignature(IDtvInputDevice.INPUT_CANCELED_EVENT).isComplete());

      sigcap.beginCapture(message("Gr\u00f6\u00dfe best\u00e4tigen")); // the length counts bytes, not characters
      waitUntil(() -> "Gr\u00f6\u00dfe best\u00e4tigen".equals(server.getText()));
      // Cancels this capture as well, so none stays open when the server closes.
      sigcap.endCapture(false);
      waitForSignature(IDtvInputDevice.INPUT_CANCELED_EVENT);
    }
  }

  private static IDtvSigCap device(String argUse) {
    return mgr_.getDevice(HardwareType.forUse("SignatureCapture", argUse), IDtvSigCap.class);
  }

  private static Map<TypeSafeMapKey<?>, ?> message(String argText) {
    // Wraps the text as a literal formattable under the message key; callers pass null to
    // beginCapture directly rather than build an empty map.
    return Map.of(IDtvSigCap.FORMATTABLE_MESSAGE_KEY, FormattableFactory.getInstance().getLiteral(argText));
  }

  /** Waits for the event and takes it (and those before it) off the list. */
  private static ISignature waitForSignature(Object argName) {
    // Takes the first event whose name matches, waiting until one arrives.
    Event event = waitUntil(() -> events_.stream().filter(e -> argName.equals(e.getName())).findFirst().orElse(null));
    // Removes that event and everything before it; for [A, B, match, C] only C stays.
    events_.subList(0, events_.indexOf(event) + 1).clear();
    return (ISignature) event.getPayload();
  }

  private static void mouse(Component argTarget, int argId, int argX, int argY) {
    // Only drags carry the button-1 mask, so a move event reaches the panel with no button held.
    argTarget.dispatchEvent(new MouseEvent(argTarget, argId, System.currentTimeMillis(),
        (argId == MouseEvent.MOUSE_DRAGGED) ? InputEvent.BUTTON1_DOWN_MASK : 0, argX, argY, 0, false));
  }

  /**
   * Returns the first showing JDialog in Window.getWindows order, or null, which find() treats as
   * nothing found.
   */
  private static JDialog dialog() {
    for (Window w : Window.getWindows()) {
      if ((w instanceof JDialog) && w.isShowing()) {
        return (JDialog) w;
      }
    }
    return null;
  }

  /**
   * Searches depth first; a match must itself be showing, but hidden containers are still
   * searched.
   */
  private static Component find(Container argParent, Predicate<Component> argTest) {
    if (argParent == null) {
      return null;
    }
    for (Component c : argParent.getComponents()) {
      if (argTest.test(c) && c.isShowing()) {
        return c;
      }
      Component found = (c instanceof Container) ? find((Container) c, argTest) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static void click(String argText) throws Exception {
    // If no showing button has that label, find gives null and doClick throws on the event thread.
    SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(dialog(),
        c -> (c instanceof AbstractButton) && argText.equals(((AbstractButton) c).getText()))).doClick());
  }
}
