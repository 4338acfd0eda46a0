package dtv.hardware.service.linedisplay;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jpos.JposException;
import jpos.LineDisplay;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The serial pole displays (issue 8) opened by logical name from config/issue8/jpos.xml, each on a socat pty
 * pair whose other end the test reads: /tmp/issue8-hp and /tmp/issue8-lc.
 */
class SerialLineDisplayTest {
  private static final String OVERRIDE = "dtv.util.config.locator.GlobalConfigPathElement.PATCH_OVERRIDE";
  private static final List<Process> socats_ = new ArrayList<>();
  private static Pty hp_;
  private static Pty lc_;

  @BeforeAll
  static void start() throws Exception {
    System.setProperty(OVERRIDE, "issue8");
    hp_ = new Pty("/tmp/issue8-hp");
    lc_ = new Pty("/tmp/issue8-lc");
    System.setProperty("gnu.io.rxtx.SerialPorts", "/tmp/issue8-hp:/tmp/issue8-lc"); // read when gnu.io loads
  }

  @AfterAll
  static void stop() {
    socats_.forEach(Process::destroy);
    System.clearProperty(OVERRIDE);
  }

  @Test
  void hpClaimsOnlyTheRightDeviceAndWritesCursorAndText() throws Exception {
    hp_.answer_ = "PID:1234";
    LineDisplay wrong = new LineDisplay();
    wrong.open("HpLineDisplay");
    JposException ex = assertThrows(JposException.class, () -> wrong.claim(1000));
    assertEquals(109, ex.getErrorCode());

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

  /** One socat pty pair: the service opens argPath, the test reads (and answers on) argPath-peer. */
  private static final class Pty {
    private final ByteArrayOutputStream received_ = new ByteArrayOutputStream();
    volatile String answer_;

    Pty(String argPath) throws Exception {
      String peer = argPath + "-peer";
      socats_.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + argPath, "pty,raw,echo=0,link=" + peer)
          .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start());
      long end = System.currentTimeMillis() + 5000;
      while (!(Files.exists(Path.of(argPath)) && Files.exists(Path.of(peer)))) {
        assertTrue(System.currentTimeMillis() < end, "socat made no ptys");
        Thread.sleep(50);
      }
      InputStream in = new FileInputStream(peer);
      OutputStream out = new FileOutputStream(peer);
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
    void await(byte[] argBytes) throws InterruptedException {
      String wanted = new String(argBytes, StandardCharsets.ISO_8859_1);
      long end = System.currentTimeMillis() + 10_000;
      while (true) {
        synchronized (received_) {
          String got = received_.toString(StandardCharsets.ISO_8859_1);
          int at = got.indexOf(wanted);
          if (at >= 0) {
            byte[] rest = got.substring(at + wanted.length()).getBytes(StandardCharsets.ISO_8859_1);
            received_.reset();
            received_.write(rest, 0, rest.length);
            return;
          }
          assertTrue(System.currentTimeMillis() < end, "not written: " + wanted + " in " + got);
        }
        Thread.sleep(50);
      }
    }
  }
}
