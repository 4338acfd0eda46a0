package dtv.hardware.barcode;

import static dtv.hardware.TestHardware.waitUntil;
import static org.junit.jupiter.api.Assertions.*;

import dtv.xst.dao.trn.PosTransactionId;
import dtv.util.temp.InjectionHammer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Barcode Decoder program, started as from the command line under Xvfb, with the translator of the
 * Spring context; and the price formatter on that translator.
 */
class BarcodeDecoderTest {
    private static final PosTransactionId ID = new PosTransactionId();
    private static Frame frame_;

    @BeforeAll
    static void start() {
        ID.setOrganizationId(101L);
        ID.setRetailLocationId(12345L);
        ID.setWorkstationId(12L);
        ID.setTransactionSequence(45678L);
        ID.setBusinessDate(new GregorianCalendar(2024, 1, 29).getTime());
        BarcodeDecoder.main(new String[0]);
        for (Frame f : Frame.getFrames()) {
            if ("Barcode Decoder".equals(f.getTitle()) && f.isVisible()) {
                frame_ = f;
            }
        }
        assertNotNull(frame_);
    }

    @Test
    void typedBarcodesShowTheirValuesAndOtherTextTheError() throws Exception {
        assertEquals(ID.toString(), decodeTyped(BarcodeTranslator.getInstance().encode(ID)));
        assertEquals("unknown barcode type", decodeTyped("no barcode"));
    }

    @Test
    void priceEncodingFormatterFormatsAndParsesAPrice() {
        PriceEncodingFormatter formatter = new PriceEncodingFormatter();
        InjectionHammer.forceAtInjectProcessing(formatter);
        String code = formatter.format(new BigDecimal("9876.50"), Locale.US);
        assertTrue(code.startsWith("P"), code);
        assertEquals(new BigDecimal("9876.50"), formatter.parseObject(code, null, null));
        assertEquals("", formatter.format("9876.50", Locale.US));
        assertNull(formatter.parseObject(BarcodeTranslator.getInstance().encode(ID), null, null));
    }

    @Test
    void wedgeScanIsDecodedInTheWindow() throws Exception {
        String code = "\u0002" + BarcodeTranslator.getInstance().encode(ID) + "\u0003";
        SwingUtilities.invokeAndWait(() -> {
            KeyboardFocusManager keys = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            for (char c : code.toCharArray()) {
                keys.dispatchEvent(
                        new KeyEvent(frame_, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
            }
        });
        waitUntil(() -> ID.toString().equals(results()));
    }

    private static String decodeTyped(String argText) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            find(frame_, JTextField.class).setText(argText);
            find(frame_, JButton.class).doClick();
        });
        return results();
    }

    private static String results() throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> text[0] = find(frame_, JTextArea.class).getText());
        return text[0];
    }

    private static <T extends Component> T find(Container argParent, Class<T> argClass) {
        for (Component c : argParent.getComponents()) {
            T found = argClass.isInstance(c) ? argClass.cast(c)
                    : (c instanceof Container) ? find((Container) c, argClass) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
