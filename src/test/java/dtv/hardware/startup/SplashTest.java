package dtv.hardware.startup;

import static org.junit.jupiter.api.Assertions.*;

import dtv.hardware.HardwareMain;
import dtv.hardware.HardwareMgr;
import dtv.hardware.config.HardwareConfigMgr;
import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.service.cashdrawer.DoNothingCashdrawerService;

import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import jpos.services.EventCallbacks;

import org.junit.jupiter.api.Test;

/**
 * The start shows the splash with the startup messages: while the drawer of config/splash is held in its
 * opening, the splash is up and shows the error of the printer that could not be opened (in red); once the devices
 * are up, the splash goes and the Hardware frame shows.
 */
class SplashTest {
  /**
   * Setting this property to "splash" makes the start read the splash configuration; it is cleared
   * at the end for later tests.
   */
  private static final String OVERRIDE = "dtv.util.config.locator.GlobalConfigPathElement.PATCH_OVERRIDE";
  private static final CountDownLatch OPENING = new CountDownLatch(1);
  private static final CountDownLatch RELEASE = new CountDownLatch(1);

  /** A do-nothing drawer whose opening waits for the test. */
  public static class HeldCashDrawerService extends DoNothingCashdrawerService {
    public HeldCashDrawerService(DtvJposEntry argEntry) {
      super(argEntry);
    }

    @Override
    protected void doOpen(String argName, EventCallbacks argCallbacks) throws Exception {
      // Tells the test that the start has reached the drawer's opening and is held there.
      OPENING.countDown();
      // The wait is bounded, so the start cannot hang if the test never releases it; a timeout
      // lets the open go on.
      RELEASE.await(20, TimeUnit.SECONDS);
    }
  }

  @Test
  void splashShowsTheStartupMessagesWhileTheDevicesComeUp() throws Exception {
    System.setProperty(OVERRIDE, "splash");
    // The start runs on its own thread so the test can inspect the splash while the drawer holds
    // it.
    Thread main = new Thread(() -> HardwareMain.main(new String[0]));
    main.start();
    try {
      assertTrue(OPENING.await(30, TimeUnit.SECONDS), "the held drawer is not opened");
      assertTrue(splashShowing());
      int[] red = new int[1];
      SwingUtilities.invokeAndWait(() -> { // after the messages handed to the splash so far
        SplashPanel panel = SplashPanel.getSplashPanel();
        BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        panel.paint(image.getGraphics());
        // Only pure red pixels count, as drawn for the error message.
        red[0] = (int) Arrays.stream(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()))
            .filter(p -> (p & 0xffffff) == 0xff0000).count();
      });
      assertTrue(red[0] > 20, "no error message on the splash");
    } finally {
      // Released in finally, so the start finishes even when an assertion above fails.
      RELEASE.countDown();
    }
    main.join(30_000);
    assertFalse(main.isAlive());
    SwingUtilities.invokeAndWait(() -> { }); // after the start's last Swing work
    assertFalse(splashShowing());
    assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> "Hardware".equals(f.getTitle()) && f.isVisible()));
    // Shutting down and clearing the configuration leave no devices or settings for other tests.
    HardwareMgr.getCurrentHardwareMgr().shutdown(true);
    System.clearProperty(OVERRIDE);
    HardwareConfigMgr.clear();
  }

  private static boolean splashShowing() {
    return Arrays.stream(Window.getWindows()).anyMatch(
        w -> w instanceof JWindow && ((JWindow) w).getContentPane() == SplashPanel.getSplashPanel() && w.isShowing());
  }
}
