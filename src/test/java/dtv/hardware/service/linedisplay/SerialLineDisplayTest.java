package dtv.hardware.service.linedisplay;

import static org.junit.jupiter.api.Assertions.*;

import dtv.hardware.TestHardware;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplay;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The serial pole displays opened by logical name from config/custdisplay/jpos.xml, each on a socat pty pair whose other
 * end the test reads: /tmp/custdisplay-hp and /tmp/custdisplay-lc.
 */
class SerialLineDisplayTest extends TestHardware {
  private static Pty hp_;
  private static Pty lc_;

  @BeforeAll
  static void start() throws Exception {
    System.setProperty(OVERRIDE, "custdisplay");
    ptys("-peer", "/tmp/custdisplay-hp", "/tmp/custdisplay-lc");
    hp_ = new Pty("/tmp/custdisplay-hp-peer");
    lc_ = new Pty("/tmp/custdisplay-lc-peer");
  }

  @Test
  void hpClaimsOnlyTheRightDeviceAndWritesCursorAndText() throws Exception {
    hp_.answer_ = "PID:1234";
    LineDisplay wrong = new LineDisplay();
    wrong.open("HpLineDisplay");
    JposException ex = assertThrows(JposException.class, () -> wrong.claim(1000));
    assertEquals(JposConst.JPOS_E_NOEXIST, ex.getErrorCode());

    hp_.answer_ = "PID:3524";
    LineDisplay display = new LineDisplay();
    display.open("HpLineDisplay");
    display.claim(1000);
    display.setDeviceEnabled(true);
    hp_.await(new byte[] {0x1d, 'I', 2, 0x1b, 't', 0}); // identify, then character set 437
    display.displayTextAt(1, 2, "HI", 0);
    hp_.await(new byte[] {0x1f, '$', 3, 2, 'H', 'I'}); // 1-based column, row
    display.clearText();
    hp_.await(new byte[] {0x0c});
    display.release();
    display.close();
  }

  @Test
  void logicControlsWritesCursorIndexAndText() throws Exception {
    LineDisplay display = new LineDisplay();
    display.open("LogicControlsLineDisplay");
    display.claim(1000);
    display.setDeviceEnabled(true);
    display.displayTextAt(1, 2, "HI", 0);
    lc_.await(new byte[] {22, 'H', 'I'}); // the cell index, row * 20 + column
    display.displayTextAt(0, 19, "!", 0);
    lc_.await(new byte[] {19, '!'});
    display.release();
    display.close();
  }

  /** The shipped Swing pole display (its panel wants the context), released and claimed again: disabled, still works. */
  @Test
  void swingDisplayClaimedAgainAfterReleaseIsDisabledAndWorks() throws Exception {
    try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("dtv-hardware-context.xml")) {
      LineDisplay display = new LineDisplay();
      display.open("SwingLineDisplay");
      display.claim(1000);
      display.setDeviceEnabled(true);
      display.release();
      display.claim(1000);
      assertFalse(display.getDeviceEnabled());
      display.setDeviceEnabled(true);
      display.displayTextAt(1, 0, "HI", 0);
      display.release();
      display.close();
    }
  }

  /** The test's end of a pty pair: reads what the service writes, answers the HP identification. */
  private static final class Pty {
    private final ByteArrayOutputStream received_ = new ByteArrayOutputStream();
    volatile String answer_;

    Pty(String argPeer) throws IOException {
      InputStream in = new FileInputStream(argPeer);
      OutputStream out = new FileOutputStream(argPeer);
      Thread reader = new Thread(() -> {
        try {
          for (int b = in.read(); b >= 0; b = in.read()) {
            synchronized (received_) {
              received_.write(b);
              if (b == 2 && received_.toString(StandardCharsets.ISO_8859_1).endsWith("\u001dI\u0002")) {
                out.write(answer_.getBytes(StandardCharsets.US_ASCII)); // the HP identification reply
                out.flush();
              }
            }
          }
        } catch (IOException ex) {
          // pty closed
        }
      });
      reader.setDaemon(true);
      reader.start();
    }

    /** Waits until the bytes have arrived (after those awaited before) and consumes what came up to them. */
    void await(byte[] argBytes) {
      String wanted = new String(argBytes, StandardCharsets.ISO_8859_1);
      waitUntil(() -> {
        synchronized (received_) {
          String got = received_.toString(StandardCharsets.ISO_8859_1);
          int at = got.indexOf(wanted);
          if (at < 0) {
            return false;
          }
          byte[] rest = got.substring(at + wanted.length()).getBytes(StandardCharsets.ISO_8859_1);
          received_.reset();
          received_.write(rest, 0, rest.length);
          return true;
        }
      });
    }
  }
}
