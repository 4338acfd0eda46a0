package dtv.hardware;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dtv.event.Event;
import dtv.event.EventDescriptor;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.hardware.config.HardwareConfigMgr;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterAll;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Base of the tests that run HardwareMgr from the Spring context on a config override directory (config/argDir),
 * with socat pty pairs for serial devices; stops it all after the tests.
 */
public abstract class TestHardware {
  protected static final String OVERRIDE = "dtv.util.config.locator.GlobalConfigPathElement.PATCH_OVERRIDE";
  private static final List<Process> socats_ = new ArrayList<>();
  private static final List<Runnable> captures_ = new ArrayList<>();
  protected static ClassPathXmlApplicationContext context_;
  protected static HardwareMgr mgr_;

  protected static HardwareStartupMessages start(String argDir) {
    return start(argDir, () -> { });
  }

  /** argBeforeStartup runs once the context is up, before HardwareMgr starts. */
  protected static HardwareStartupMessages start(String argDir, Runnable argBeforeStartup) {
    // The property and the cleared config come before the context, so this run reads argDir's
    // config and not one cached by an earlier test class.
    System.setProperty(OVERRIDE, argDir);
    HardwareConfigMgr.clear();
    context_ = new ClassPathXmlApplicationContext("dtv-hardware-context.xml");
    mgr_ = context_.getBean(HardwareMgr.class);
    // Runs between getBean and startup, so anything it registers hears startup.
    argBeforeStartup.run();
    mgr_.startup(HardwareConfigMgr.getInstance());
    // Blocks until startup completes, so tests begin on running devices.
    return mgr_.waitForStartupComplete();
  }

  @AfterAll
  protected static void stop() throws Exception {
    if (mgr_ != null) { // tests of a JavaPOS service alone start none
      // The manager shuts down while the context it came from is still open.
      mgr_.shutdown(true);
      context_.close();
    }
    // Captures and socat processes are undone. Then the property and the config are cleared, so
    // the next test class starts from its own directory.
    captures_.forEach(Runnable::run);
    socats_.forEach(Process::destroy);
    System.clearProperty(OVERRIDE);
    HardwareConfigMgr.clear();
  }

  /** Hands each event posted on the descriptor to argHandler. */
  protected static void listen(String argDescriptor, Consumer<Event> argHandler) {
    context_.getBean(EventManager.class).registerEventHandler(new EventHandler() {
      @Override
      protected void handle(Event argEvent) {
        argHandler.accept(argEvent);
      }
    }, new EventDescriptor(argDescriptor));
  }

  /** Links each path to path + argPeer by socat (stopped by stop()) and makes the paths the serial ports. */
  protected static void ptys(String argPeer, String... argPaths) throws IOException {
    for (String pty : argPaths) {
      // The program uses path and the test writes to path + argPeer. raw,echo=0 passes bytes
      // unchanged and sends nothing back.
      socats_.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + pty, "pty,raw,echo=0,link=" + pty + argPeer)
          .start());
      // socat creates the links after it starts, so both must exist before the ports are named.
      waitUntil(() -> new File(pty).exists() && new File(pty + argPeer).exists());
    }
    // Joined with the path separator, e.g. "/a:/b" on Unix. Each call replaces the list, so it
    // names only this call's paths.
    System.setProperty("gnu.io.rxtx.SerialPorts", String.join(File.pathSeparator, argPaths));
  }

  /** The file of the named log4j2 file appender. */
  private static File logFile(String argAppender) {
    // An unknown appender name gives null, and getFileName then throws. An appender that is not a
    // file appender fails the cast.
    return new File(((FileAppender) LoggerContext.getContext(false).getConfiguration().getAppender(argAppender))
        .getFileName());
  }

  /** The length of that file now. */
  protected static long length(String argAppender) {
    return logFile(argAppender).length();
  }

  /** What the appender wrote after the given length. */
  protected static String since(String argAppender, long argLength) throws IOException {
    try (RandomAccessFile f = new RandomAccessFile(logFile(argAppender), "r")) {
      // Reads only the bytes after argLength, e.g. a 1500-byte file and argLength 1200 give 300
      // bytes. A file shorter than argLength gives a negative array size.
      byte[] b = new byte[(int) (f.length() - argLength)];
      f.seek(argLength);
      f.readFully(b);
      return new String(b, StandardCharsets.UTF_8);
    }
  }

  /** Clicks the showing button with the text in the visible "Hardware" frame of the Swing services. */
  protected static void clickInHardwareFrame(String argText) {
    try {
      // The click runs on the event thread, and its listeners finish before this returns. When no
      // button matches, orElseThrow's exception comes out as IllegalStateException.
      SwingUtilities.invokeAndWait(() -> Arrays.stream(Frame.getFrames())
          .filter(f -> "Hardware".equals(f.getTitle()) && f.isVisible()).flatMap(TestHardware::components)
          .filter(c -> (c instanceof AbstractButton) && argText.equals(((AbstractButton) c).getText()) && c.isShowing())
          .map(AbstractButton.class::cast).findFirst().orElseThrow().doClick());
    } catch (Exception ex) {
      throw new IllegalStateException(ex);
    }
  }

  /** argParent's components, nested ones included. */
  private static Stream<Component> components(Container argParent) {
    // Each component comes before its children, depth first.
    return Arrays.stream(argParent.getComponents()).flatMap(c -> Stream.concat(Stream.of(c),
        (c instanceof Container) ? components((Container) c) : Stream.empty()));
  }

  /** Waits up to 20 s until argFound gives something other than null or false, and returns that. */
  public static <T> T waitUntil(Callable<T> argFound) {
    // The deadline is fixed once: 20 s from the call.
    long end = System.currentTimeMillis() + 20_000;
    try {
      for (T found = argFound.call();; found = argFound.call()) {
        // Any non-null value other than Boolean.FALSE ends the wait, so the callable can return
        // the found object itself.
        if (found != null && !Boolean.FALSE.equals(found)) {
          return found;
        }
        // Checked only after a miss, so the callable runs at least once. The assertion error is
        // not an Exception, so it passes the catch unwrapped.
        assertTrue(System.currentTimeMillis() < end, "timed out");
        Thread.sleep(10);
      }
    } catch (Exception ex) {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * The messages of argLogger at argLevel and above from now on, its level lowered to argLevel where higher; stop()
   * ends the capture.
   */
  protected static List<String> capture(Class<?> argLogger, Level argLevel) {
    List<String> log = new CopyOnWriteArrayList<>();
    // Names count up, e.g. capture0, capture1, so two captures never share a name.
    AbstractAppender appender = new AbstractAppender("capture" + captures_.size(), null, null, true,
        Property.EMPTY_ARRAY) {
      @Override
      public void append(LogEvent argEvent) {
        // isMoreSpecificThan includes the level itself, so an INFO capture takes INFO and
        // everything more severe.
        if (argEvent.getLevel().isMoreSpecificThan(argLevel)) {
          log.add(argEvent.getMessage().getFormattedMessage());
        }
      }
    };
    // Started before it is added to the logger.
    appender.start();
    Logger logger = (Logger) LogManager.getLogger(argLogger);
    logger.addAppender(appender); // before setLevel, as it may reset the logger's level
    // Only lowers the level. An already enabled logger keeps its level, and a lowered level is not
    // restored by stop().
    if (!logger.isEnabled(argLevel)) {
      logger.setLevel(argLevel);
    }
    // stop() detaches the appender. Later messages are no longer captured.
    captures_.add(() -> logger.removeAppender(appender));
    return log;
  }
}
