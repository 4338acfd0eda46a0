package dtv.hardware.audio;

import static org.junit.jupiter.api.Assertions.*;

import dtv.hardware.TestHardware;
import dtv.hardware.cashdrawer.IDtvCashDrawer;
import dtv.hardware.types.HardwareType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sounds (issue 21) on the sound stand-in, which logs each clip that plays to its end: the open sounds of the shipped
 * Swing drawer (a waveform definition) and of config/issue21sound's drawer (a WAV resource); an alarm.
 */
class SoundTest extends TestHardware {
  private static final List<String> played = new CopyOnWriteArrayList<>();

  @BeforeAll
  static void start() {
    start("issue21sound");
    AbstractAppender appender = new AbstractAppender("sound", null, null, true, Property.EMPTY_ARRAY) {
      @Override
      public void append(LogEvent argEvent) {
        played.add(argEvent.getMessage().getFormattedMessage());
      }
    };
    appender.start();
    Logger logger = (Logger) LogManager.getLogger("standin.sound.SilentMixerProvider");
    logger.addAppender(appender);
    logger.setLevel(Level.INFO);
  }

  @Test
  void drawerOpenSoundsPlayToTheirEnd() {
    for (String use : new String[] {"CASHDRAWER", "WAV"}) {
      played.clear();
      long start = System.currentTimeMillis();
      mgr_.getDevice(HardwareType.forUse("CashDrawer", use), IDtvCashDrawer.class).openDrawer();
      long took = System.currentTimeMillis() - start;
      assertEquals(1, played.size(), use + played);
      long length = Long.parseLong(played.get(0).replaceAll("\\D", ""));
      assertEquals("CASHDRAWER".equals(use) ? 1000 : 200, length); // "*,SINE": 1000 ms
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
    long end = System.currentTimeMillis() + 10_000;
    while (played.size() < 3) {
      assertTrue(System.currentTimeMillis() < end, "the alarm does not repeat");
      Thread.sleep(20);
    }
    alarm.stop();
    Thread.sleep(300); // it stops within 100 ms
    AudioMgr.play("*,SINE,8000,440,0.5,20"); // after every beep queued before
    int count = played.size();
    Thread.sleep(500);
    assertEquals(count, played.size(), "beeps after stop");
  }
}
