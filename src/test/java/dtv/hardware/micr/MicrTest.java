/*
 * Drives two MICR check readers through insertion, read and removal and checks the events and
 * check data; it also splits keyed check numbers without hardware. A listener fills events_ with
 * event types or payloads. await polls that list and removes what it takes, so each step waits for
 * its own event and a later wait never sees an earlier one. insert and remove keep the required
 * order: begin, wait for the begun event, then end.
 */
package dtv.hardware.micr;

import static org.junit.jupiter.api.Assertions.*;

import dtv.hardware.DtvHardwareEvent;
import dtv.hardware.TestHardware;
import dtv.hardware.events.MicrReadEvent;
import dtv.hardware.types.DtvHardwareEventType;
import dtv.hardware.types.HardwareType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * MICR: the shipped check reader and the flaky one of config/micr, both on the MICR
 * stand-in, started by HardwareMgr from the Spring context.
 */
class MicrTest extends TestHardware {
  /**
   * Copy-on-write lists because the listener adds from the device thread while the test thread
   * reads and removes.
   */
  private static final List<Object> events_ = new CopyOnWriteArrayList<>();
  /**
   * Names of the threads that delivered events, used to check where reads arrive.
   */
  private static final List<String> threads_ = new CopyOnWriteArrayList<>();

  @BeforeAll
  static void start() {
    start("micr");
    listen(IDtvMicr.MICR_EVENTS, e -> {
      Object payload = e.getPayload();
      // Hardware events are stored by type so await can match enum values; other payloads, such as
      // read events, are stored as they are.
      events_.add((payload instanceof DtvHardwareEvent) ? ((DtvHardwareEvent) payload).getType() : payload);
      threads_.add(Thread.currentThread().getName());
    });
  }

  @Test
  void checksAreInsertedReadAndRemoved() throws Exception {
    assertNotNull(mgr_.getMicr());
    IDtvMicr micr = micr("MICR");
    MicrRead read = insert(micr);
    assertTrue(mgr_.getDocumentPresent());
    assertTrue(read.isValid());
    assertEquals("091000019", read.getTransitNumber());
    assertEquals("1234567890", read.getAccountNumber());
    assertEquals("0123", read.getSerialNumber());
    assertEquals(CheckType.PERSONAL, read.getCheckType());
    remove(micr);
    assertFalse(mgr_.getDocumentPresent());
    assertTrue(threads_.contains("DtvMicrThread"), threads_.toString());

    // The second check on this reader has an unreadable character, so the read arrives but is not
    // valid.
    assertFalse(insert(micr).isValid()); // "t09100?019t ..."
    remove(micr);
  }

  @Test
  void unreadableCheckFailsTheReadAndNoCheckTimesOut() throws Exception {
    IDtvMicr micr = micr("FLAKY");
    micr.beginInsertion();
    await(DtvHardwareEventType.DOCUMENT_INSERT_BEGUN);
    micr.endInsertion();
    await(DtvHardwareEventType.MICR_READ_FAILED);
    remove(micr);

    micr.beginInsertion(); // none left: the 1 s insertion timeout runs out
    await(DtvHardwareEventType.DOCUMENT_TIMEOUT);
    micr.endInsertion(); // nothing inserted: ignored
    assertFalse(mgr_.getDocumentPresent());
    // The timed-out insertion sent no DOCUMENT_INSERT_BEGUN; the one from the first insertion was
    // already taken by await.
    assertFalse(events_.contains(DtvHardwareEventType.DOCUMENT_INSERT_BEGUN));
  }

  @Test
  void keyedChecksAreSplit() {
    HardwareType<?> type = HardwareType.forUse("MICR", "MICR");
    // The serial 0123 ends the keyed line, which makes the check personal. The first 9 digits are
    // the transit number, and the 9 digits between it and the serial are the account.
    MicrRead personal = new MicrRead("0910000191234567890123", "0123", type);
    assertEquals("091000019", personal.getTransitNumber());
    assertEquals("123456789", personal.getAccountNumber());
    assertEquals(CheckType.PERSONAL, personal.getCheckType());
    // Here the serial 00123 leads the line, giving a business check with the same transit and
    // account.
    MicrRead business = new MicrRead("00123091000019123456789", "00123", type);
    assertEquals("091000019", business.getTransitNumber());
    assertEquals("123456789", business.getAccountNumber());
    assertEquals(CheckType.BUSINESS, business.getCheckType());
    // Serial 777 occurs nowhere in the keyed line, so the line cannot be split.
    assertThrows(IllegalArgumentException.class, () -> new MicrRead("091000019123456", "777", type));

    // Separate transit and account strings lose their hyphen and spaces, and the check type stays
    // unknown.
    MicrRead parts = new MicrRead("0910-00019", "12 345 678", "0123", type);
    assertEquals("091000019", parts.getTransitNumber());
    assertEquals("12345678", parts.getAccountNumber());
    assertEquals(CheckType.UNKNOWN, parts.getCheckType());
  }

  private static IDtvMicr micr(String argUse) {
    return mgr_.getDevice(HardwareType.forUse("MICR", argUse), IDtvMicr.class);
  }

  private static MicrRead insert(IDtvMicr argMicr) throws Exception {
    argMicr.beginInsertion();
    await(DtvHardwareEventType.DOCUMENT_INSERT_BEGUN);
    argMicr.endInsertion();
    return MicrTest.<MicrReadEvent> await(MicrReadEvent.class).getMicrData();
  }

  private static void remove(IDtvMicr argMicr) throws Exception {
    argMicr.beginRemoval();
    await(DtvHardwareEventType.DOCUMENT_REMOVAL_BEGUN);
    argMicr.endRemoval();
  }

  /** Takes the first event equal to, or of the class, argWanted. */
  @SuppressWarnings("unchecked")
  private static <T> T await(Object argWanted) {
    // Matches by equality for event types or by isInstance for a class; waitUntil retries while
    // the result is null.
    Object event = waitUntil(() -> events_.stream().filter(e -> argWanted.equals(e)
        || (argWanted instanceof Class && ((Class<?>) argWanted).isInstance(e))).findFirst().orElse(null));
    // Removes the taken event so the next await for the same kind finds a newer one.
    events_.remove(event);
    return (T) event;
  }
}
