package dtv.hardware.vf;

import static dtv.hardware.TestHardware.waitUntil;
import static org.junit.jupiter.api.Assertions.*;

import dtv.hardware.vf.storefile.FileLoader;
import dtv.util.FileUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.vf.FrmAgentStandIn;

/**
 * The VeriFone file loader program on the terminal stand-in and the download tool stand-in
 * (stubs/standin/vf/ddl, copied into the working directory as the loader's default "./ddl"); a .tgz is sent
 * under its own name, another file under the name entered.
 */
class FileLoaderTest {
  private static final String OVERRIDE = "dtv.util.config.locator.GlobalConfigPathElement.PATCH_OVERRIDE";
  /**
   * The loader records each stored file here by name and MD5; it is deleted first so an old record
   * cannot satisfy the wait.
   */
  private static final Path STATE = Path.of("target/verifone/verifone.ste");
  private static final Path DDL = Path.of("ddl"); // the loader's default "./ddl", in the working directory

  @AfterAll
  static void stop() throws java.io.IOException {
    System.clearProperty(OVERRIDE);
    Files.deleteIfExists(DDL);
  }

  @Test
  void storeFileRunsTheDownloadToolAndRecordsTheFile(@TempDir Path argDir) throws Exception {
    System.setProperty(OVERRIDE, "verifone");
    Files.deleteIfExists(STATE);
    File file = argDir.resolve("forms.tgz").toFile();
    Files.writeString(file.toPath(), "forms");
    Files.copy(Path.of(System.getProperty("basedir", "")).resolve("stubs/standin/vf/ddl"), DDL,
        StandardCopyOption.REPLACE_EXISTING);

    FileLoader.main(new String[0]);
    // The frame shows after main returns, so it is polled for.
    JFrame frame = (JFrame) waitUntil(() -> find(w -> "VeriFone File Loader".equals(title(w)) ? w : null));
    store(frame, file);
    String md5 = FileUtils.calculateMd5(file);
    waitUntil(() -> read(STATE).contains("name=\"forms.tgz\" md5=\"" + md5 + "\""));
    assertTrue(FrmAgentStandIn.COMMANDS.contains("XDLD\u001cforms.tgz"));

    // any other file is sent under the name entered
    File other = argDir.resolve("forms.txt").toFile();
    Files.writeString(other.toPath(), "other forms");
    store(frame, other);
    // A file that is not a .tgz makes the loader prompt for the name to send it under.
    JOptionPane prompt = (JOptionPane) waitUntil(() -> find(w -> find(w, JOptionPane.class)));
    SwingUtilities.invokeAndWait(() -> {
      // The input value is set before setValue, since setting the value ends the prompt.
      prompt.setInputValue("other.tgz");
      prompt.setValue(JOptionPane.OK_OPTION);
    });
    String otherMd5 = FileUtils.calculateMd5(other);
    waitUntil(() -> read(STATE).contains("name=\"other.tgz\" md5=\"" + otherMd5 + "\""));
    SwingUtilities.invokeAndWait(frame::dispose);
  }

  /** Clicks "store file" and picks the file in the chooser. */
  private static void store(JFrame argFrame, File argFile) throws Exception {
    SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(argFrame, "store file")).doClick());
    JFileChooser chooser = (JFileChooser) waitUntil(() -> find(w -> find(w, JFileChooser.class)));
    SwingUtilities.invokeAndWait(() -> {
      chooser.setSelectedFile(argFile);
      chooser.approveSelection();
    });
  }

  /**
   * A state file not yet written reads as empty, so the wait keeps polling.
   */
  private static String read(Path argPath) {
    try {
      return Files.readString(argPath);
    } catch (java.io.IOException ex) {
      return "";
    }
  }

  private static String title(Window argWindow) {
    return (argWindow instanceof JFrame) ? ((JFrame) argWindow).getTitle() : null;
  }

  private static Object find(Function<Window, Object> argTest) {
    for (Window w : Window.getWindows()) {
      // Windows left hidden from earlier steps are skipped.
      Object found = w.isShowing() ? argTest.apply(w) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The first component that is of the class or is a button with the text. */
  private static Component find(Container argParent, Object argWhat) {
    for (Component c : argParent.getComponents()) {
      // A Class argument matches by type; anything else is compared with a button's text.
      if ((argWhat instanceof Class) ? ((Class<?>) argWhat).isInstance(c)
          : (c instanceof AbstractButton) && argWhat.equals(((AbstractButton) c).getText())) {
        return c;
      }
      Component found = (c instanceof Container) ? find((Container) c, argWhat) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
