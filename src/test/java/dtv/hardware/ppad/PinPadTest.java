/*
 * Runs PIN entry on the Swing PIN pad through HardwareMgr, cancels it by error event and by abort,
 * and checks that the question device refuses a question. A listener collects PIN pad events into
 * events_, and waitFor takes each by name, so every test waits for its own event in order. PIN
 * entry starts from a credit/debit line built by tender and finishes when click presses the pad's
 * button on the Swing event thread.
 */
package dtv.hardware.ppad;

import static org.junit.jupiter.api.Assertions.*;

import dtv.data2.access.DataFactory;
import dtv.event.Event;
import dtv.hardware.TestHardware;
import dtv.hardware.IDtvInputDevice;
import dtv.hardware.question.IDtvQuestionDevice;
import dtv.hardware.question.QuestionEnum;
import dtv.hardware.service.JposServiceFrame;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.util.crypto.EncString;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import jpos.JposConst;
import jpos.events.ErrorEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PIN pad and question device through HardwareMgr: the shipped Swing PIN pad, made
 * uncertified by config/pinpad, and the question device added there.
 */
class PinPadTest extends TestHardware {
  /**
   * Copy-on-write because events arrive on device threads while the test thread reads and removes.
   */
  private static final List<Event> events_ = new CopyOnWriteArrayList<>();

  @BeforeAll
  static void start() {
    start("pinpad");
    // The frame must be visible, since find only takes buttons that are showing.
    JposServiceFrame.makeVisible();
    listen(IDtvPinPad.PINPAD_EVENTS, events_::add);
  }

  @Test
  void pinEntryOfATenderGivesThePinEntryEvent() throws Exception {
    IDtvPinPad pad = mgr_.getPinPad();
    pad.startPinEntry(tender());
    click();
    PinEntry entry = (PinEntry) waitFor(IDtvInputDevice.INPUT_COMPLETE_EVENT).getPayload();
    assertFalse(entry.isError());
    // The PIN, account number and track 2 are encrypted strings, read back in clear text to
    // compare.
    assertEquals("DB4F1A17B3FDFE6A", EncString.getSensitiveData(entry.getEncryptedPin()));
    assertEquals("4111111111111111", EncString.getSensitiveData(entry.getAccountNumber()));
    assertEquals(";4111111111111111=2512?", EncString.getSensitiveData(entry.getTrack2Data()));
    // compareTo ignores scale, so 19.99 matches whatever scale the entry's amount has.
    assertEquals(0, new BigDecimal("19.99").compareTo(entry.getAmount()));
    // A second, routed event carries a PinEntryEvent whose type is checked.
    PinEntryEvent event = (PinEntryEvent) waitFor(IDtvInputDevice.EVENT_ROUTED_EVENT).getPayload();
    assertEquals(DtvHardwareEventType.PIN_ENTRY_COMPLETE, event.getType()); // InputConfig PIN_ENTRY
    assertTrue(new PinPadExistsRule().checkRule(entry));
  }

  @Test
  void errorEventAndAbortCancelThePinEntry() throws Exception {
    AbstractDtvPinPad pad = (AbstractDtvPinPad) mgr_.getPinPad();
    // the Swing service has no error events: one from the pad as the control would deliver it
    pad.errorOccurred(new ErrorEvent(this, JposConst.JPOS_E_FAILURE, 0, JposConst.JPOS_EL_INPUT,
        JposConst.JPOS_ER_CLEAR));
    // The error cancels input, and the canceled entry reports an error.
    assertTrue(((PinEntry) waitFor(IDtvInputDevice.INPUT_CANCELED_EVENT).getPayload()).isError());

    pad.startPinEntry(tender());
    pad.abortPinEntry(); // restarts the uncertified pad without startup messages
    waitFor(IDtvInputDevice.INPUT_CANCELED_EVENT);
    // Abort restarts the pad, which is present again afterwards.
    assertTrue(pad.isPresent());
    pad.startPinEntry(tender()); // the restarted pad takes the next entry
    click();
    waitFor(IDtvInputDevice.INPUT_COMPLETE_EVENT);
  }

  @Test
  void questionDeviceCannotHandleAQuestion() {
    IDtvQuestionDevice device = mgr_.getQuestionDevice();
    // This device takes no question: canHandle is false and askQuestion throws.
    assertFalse(device.canHandle(QuestionEnum.DEBIT_OR_CREDIT));
    assertThrows(IllegalArgumentException.class, () -> device.askQuestion(QuestionEnum.DEBIT_OR_CREDIT, Map.of()));
  }

  /** A credit/debit line as the POS application hands it in. */
  private static ICreditDebitTenderLineItem tender() {
    // Track2 is given as an encrypted string, while the account number and amount are plain
    // values.
    return DataFactory.createObject(ICreditDebitTenderLineItem.class, Map.of("AccountNumber", "4111111111111111",
        "Amount", new BigDecimal("19.99"), "Track2", EncString.valueOf(";4111111111111111=2512?")));
  }

  /** Presses the Swing pad's button once PIN entry has enabled it. */
  private static void click() {
    // Retries until a button is found and clicked. A null result keeps it waiting, since the
    // button is only enabled once entry has started.
    waitUntil(() -> {
      AbstractButton[] button = new AbstractButton[1];
      // Swing components are searched and clicked on the event dispatch thread, and the
      // one-element array carries the result out of the lambda.
      SwingUtilities.invokeAndWait(() -> {
        for (Frame f : Frame.getFrames()) {
          // Keeps the first button found across all frames.
          button[0] = (button[0] != null) ? button[0] : find(f);
        }
        if (button[0] != null) {
          button[0].doClick();
        }
      });
      return button[0];
    });
  }

  private static AbstractButton find(Container argParent) {
    for (Component c : argParent.getComponents()) {
      // Only a showing, enabled button with this text counts, so a disabled one from before entry
      // starts is skipped.
      if ((c instanceof AbstractButton) && "Finish PIN Entry".equals(((AbstractButton) c).getText()) && c.isShowing()
          && c.isEnabled()) {
        return (AbstractButton) c;
      }
      // Searches depth-first into nested containers and returns the first match.
      AbstractButton found = (c instanceof Container) ? find((Container) c) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** Waits for the event and takes it off the list. */
  private static Event waitFor(Object argName) {
    // Matches on event name and takes the first one in arrival order; waitUntil retries while the
    // result is null.
    Event event = waitUntil(() -> events_.stream().filter(e -> argName.equals(e.getName())).findFirst().orElse(null));
    // Removing it lets a later wait for the same name find the next event.
    events_.remove(event);
    return event;
  }
}
