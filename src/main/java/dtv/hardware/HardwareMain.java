package dtv.hardware;

import dtv.hardware.config.HardwareConfigMgr;
import dtv.hardware.service.JposServiceFrame;
import dtv.hardware.startup.SplashPanel;
import dtv.hardware.startup.StartupDialogManager;
import dtv.hardware.startup.StartupMessageType;
import dtv.i18n.FormattableFactory;
import dtv.i18n.OutputContextType;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.swing.JWindow;
import javax.swing.OverlayLayout;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the hardware layer on its own: loads the Spring context, starts the configured devices while the splash shows
 * the startup messages, and shows the "Hardware" frame of the software devices.
 */
public class HardwareMain {

  public static void main(String[] argArgs) {
    // The context stays open for the whole run, because the hardware manager and the other beans
    // live in it.
    @SuppressWarnings("resource")
    ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("dtv-hardware-context.xml");
    HardwareMgr mgr = context.getBean(HardwareMgr.class);
    JWindow splash = new JWindow();
    SplashPanel panel = SplashPanel.getSplashPanel().version(version());
    panel.setLayout(new OverlayLayout(panel)); // its backdrop fills it
    panel.setOpaque(true);
    panel.setBackground(Color.WHITE);
    splash.setContentPane(panel);
    splash.setSize(640, 480);
    splash.setLocationRelativeTo(null);
    splash.setVisible(true);
    StartupDialogManager dialog = new StartupDialogManager();
    dialog.addMessage(text("_hardwareStarting"), StartupMessageType.START);
    // Set before startup so that device startup messages reach the splash dialog.
    mgr.setStartupMessageConsumer(dialog::addMessage);
    mgr.startup(HardwareConfigMgr.getInstance());
    // Blocks until the ESSENTIAL and OPTIONAL devices have started or timed out, so the END
    // message comes last.
    mgr.waitForStartupComplete();
    dialog.addMessage(text("_hardwareStarted"), StartupMessageType.END);
    splash.dispose();
    JposServiceFrame.makeVisible();
  }

  /** @return the project version that the build wrote into version.properties */
  private static String version() {
    Properties p = new Properties();
    // A missing version.properties gives a null stream, and Properties.load then throws
    // NullPointerException.
    try (InputStream in = HardwareMain.class.getResourceAsStream("/version.properties")) {
      p.load(in);
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
    return p.getProperty("version");
  }

  private static String text(String argKey) {
    return FormattableFactory.getInstance().getTranslatable(argKey).toString(OutputContextType.VIEW);
  }
}
