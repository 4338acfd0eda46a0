/*
 * Checks signature handling without a device, in three independent tests. The first feeds one
 * sample of each byte format to SignatureParser and to IngenicoSignature and expects the same
 * points from both. The second draws a two-point signature, read back from its text form, into BMP
 * and PNG files and measures the images. The third starts SignatureApplet, drags the mouse over
 * it, closes its frame and reads the points shown in the "Results" frame. The helpers frame and
 * find look up the open windows and their components for the third test.
 */
package dtv.hardware.sigcap;

import static org.junit.jupiter.api.Assertions.*;

import dtv.hardware.ingenico.IngenicoSignature;
import dtv.hardware.service.sigcap.SignatureApplet;
import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.hardware.IHardwareType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Signatures without a device: byte formats, images, and the SignatureApplet program. */
class SignatureTest {
  private static final IHardwareType<?> TYPE = HardwareType.forUse("SignatureCapture", "SIGCAP");

  @Test
  void parsersReadTheThreeByteFormatsAlike() {
    // 3-byte ASCII: absolute (17,26), relative (+1,+8), pen up
    byte[] ascii = {0x60, 0x22, 0x23, 0x2A, 0x20, 0x21, 0x28, 0x70};
    // 2-byte binary "10": 2 points, x scale 1, y scale 2: (10,5) and a pen-up (0,0)
    byte[] binary = {'1', '0', 0, 2, 0, 0, 0, 0, 1, 0, 2, 0, 5, 5, 0, 0};
    // NCR 5991: one contour of one point, y = 20, x = 30
    byte[] ncr = {0x01, 0x11, 0, 3, 0, 1, 20, 0, 30, 0};
    // The point (-1,-1) marks a pen-up; each expected array starts with one.
    Point up = new Point(-1, -1);
    // The values follow from the byte comments: 17+1 and 26+8 give (18,34), and binary y 5 at
    // scale 2 gives 10.
    Point[][] expected = {{up, new Point(17, 26), new Point(18, 34), up}, {up, new Point(10, 10), up},
        {up, new Point(30, 20)}};
    byte[][] data = {ascii, binary, ncr};
    for (int i = 0; i < data.length; i++) {
      ISignature parsed = SignatureParser.parse(TYPE, data[i], 1000);
      assertTrue(parsed.isComplete());
      assertArrayEquals(expected[i], parsed.getPoints(), "format " + i);
      // The Ingenico parser must produce the same points from the same bytes, so both parsers stay
      // in step.
      assertArrayEquals(expected[i], IngenicoSignature.parse(TYPE, data[i], 1000).getPoints(), "format " + i);
    }
    // An input that matches none of the formats must return a signature flagged as an error rather
    // than throw.
    assertTrue(SignatureParser.parse(TYPE, new byte[] {0x10, 0x10, 0x10}, 1000).isError());
  }

  @Test
  void componentPaintsTheSignatureIntoBmpAndPng(@TempDir Path argDir) throws Exception {
    Signature written = new Signature(true, TYPE, new Point[] {new Point(0, 0), new Point(60, 40)}, false, false);
    SignatureComponent component = new SignatureComponent();
    // The toString form is parsed back with the "SIGCAP" type, so the image is drawn from the same
    // text a receipt stores.
    component.setSignature(new Signature(written.toString(), "SIGCAP")); // as a receipt reads it back
    File bmp = argDir.resolve("sig.bmp").toFile();
    File png = argDir.resolve("sig.png").toFile();
    assertTrue(component.saveToBMP(bmp));
    assertTrue(component.saveToPNG(png));
    for (File f : new File[] {bmp, png}) {
      BufferedImage image = ImageIO.read(f);
      // 160 is the largest x, 60, plus the margin of 100; the height of 140 is 40 plus 100.
      assertEquals(160, image.getWidth(), f.getName()); // points plus a 100-pixel margin
      assertEquals(140, image.getHeight(), f.getName());
      int dark = 0;
      for (int x = 0; x < image.getWidth(); x++) {
        for (int y = 0; y < image.getHeight(); y++) {
          // Only the low byte of the RGB value, the blue channel, is tested; under 128 counts as
          // dark.
          dark += ((image.getRGB(x, y) & 0xFF) < 128) ? 1 : 0;
        }
      }
      assertTrue(dark >= 40, f.getName() + ": line of the signature drawn, " + dark + " dark pixels");
    }
  }

  @Test
  void appletShowsTheDrawnPointsWhenClosed() throws Exception {
    // Running main on the event thread through invokeAndWait ensures its frame exists before
    // frame() searches for it.
    SwingUtilities.invokeAndWait(() -> SignatureApplet.main(new String[0]));
    Frame frame = frame("Sign below then close for results");
    Component applet = find(frame, SignatureApplet.class);
    SwingUtilities.invokeAndWait(() -> {
      // Each drag lands at (x, 50 - x), giving (10,40), (20,30) and (30,20).
      for (int x : new int[] {10, 20, 30}) {
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_DRAGGED, 0L, InputEvent.BUTTON1_DOWN_MASK, x,
            50 - x, 0, false));
      }
      // Closing the drawing frame is what makes the applet open the "Results" frame.
      frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    });
    // the results frame exits the JVM when closed; it is left open
    SignatureComponent results = (SignatureComponent) find(frame("Results"), SignatureComponent.class);
    assertArrayEquals(new Point[] {new Point(-1, -1), new Point(10, 0), new Point(30, 20)},
        results.getSignature().getPoints());
  }

  private static Frame frame(String argTitle) {
    for (Frame f : Frame.getFrames()) {
      if (argTitle.equals(f.getTitle()) && f.isShowing()) {
        return f;
      }
    }
    // fail always throws; its generic return type only lets the call stand as a return value.
    return fail("no frame " + argTitle);
  }

  private static Component find(Container argParent, Class<?> argClass) {
    for (Component c : argParent.getComponents()) {
      // A depth-first search: a match is returned before its own children are searched, and
      // siblings are tried in component order.
      Component found = argClass.isInstance(c) ? c : (c instanceof Container) ? find((Container) c, argClass) : null;
      if (found != null) {
        return found;
      }
    }
    // null when nothing matches; callers cast the result without checking it.
    return null;
  }
}
