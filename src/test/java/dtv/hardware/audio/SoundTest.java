package dtv.hardware.audio;

import static org.junit.jupiter.api.Assertions.*;

import dtv.hardware.TestHardware;
import dtv.hardware.cashdrawer.IDtvCashDrawer;
import dtv.hardware.types.HardwareType;

import java.util.List;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.sound.SilentMixerProvider;

/**
 * Sounds on the sound stand-in, which logs each clip that plays to its end: the open sounds of the shipped
 * Swing drawer (a waveform definition) and of config/sound's drawer (a WAV resource); an alarm.
 */
class SoundTest extends TestHardware {
  private static List<String> played;

  @BeforeAll
  static void start() {
    start("sound");
    // The capture begins after start, so sounds played during startup are not in the list.
    played = capture(SilentMixerProvider.class, Level.INFO);
  }

  @Test
  void drawerOpenSoundsPlayToTheirEnd() {
    for (String use : new String[] {"CASHDRAWER", "WAV"}) {
      played.clear();
      long start = System.currentTimeMillis();
      mgr_.getDevice(HardwareType.forUse("CashDrawer", use), IDtvCashDrawer.class).openDrawer();
      long took = System.currentTimeMillis() - start;
      assertEquals(1, played.size(), use + played);
      // Keeps only the digits of the message, e.g. "played 1000 ms" gives 1000, so the message
      // must hold no other digits.
      long length = Long.parseLong(played.get(0).replaceAll("\\D", ""));
      assertEquals("CASHDRAWER".equals(use) ? 1000 : 200, length); // "*,SINE": 1000 ms
      // openDrawer must return only after its sound has ended.
      assertTrue(took >= length, use + " returned before its sound ended");
    }
  }

  @Test
  void alarmBeepsUntilStopped() throws InterruptedException {
    Alarm alarm = new Alarm("testAlarm");
    alarm.setBeepDuration(40);
    alarm.setBeepDelay(100);
    played.clear();
    alarm.start();
    // Three beeps show the alarm repeats rather than beeping once.
    waitUntil(() -> played.size() >= 3); // it repeats
    alarm.stop();
    Thread.sleep(300); // it stops within 100 ms
    AudioMgr.play("*,SINE,8000,440,0.5,20"); // after every beep queued before
    // Any beep counted after this point came after stop.
    int count = played.size();
    Thread.sleep(500);
    assertEquals(count, played.size(), "beeps after stop");
  }
}
