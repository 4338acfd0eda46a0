/*
 * Prints labels end to end over the network and checks the ZPL that arrives, then covers failure
 * handling and image centering. The printer's RemotePort setting is the shared state: start sets
 * it before startup, and each test rewrites it through pointPrinterAt before printing, pointing
 * either to a listening ZplPrinterPeer or to a port with no listener. Item supplies the
 * description, price and item id that the shelf label pulls in, and these reappear in SHELF_LABEL.
 */
package dtv.hardware.labelprinting;

import static org.junit.jupiter.api.Assertions.*;

import dtv.hardware.TestHardware;
import dtv.hardware.HardwareStartupMessages;
import dtv.hardware.config.HardwareConfigMgr;
import dtv.hardware.labelprinting.config.CommonConstants;
import dtv.hardware.labelprinting.config.LabelConfigHelper;
import dtv.hardware.labelprinting.config.elements.Field;
import dtv.hardware.labelprinting.config.elements.ILabel;
import dtv.hardware.labelprinting.config.elements.Label;
import dtv.hardware.labelprinting.zpl.LabelToZplStringConverter;
import dtv.hardware.types.HardwareFamilyTypeConstants;
import dtv.hardware.types.HardwareType;
import dtv.i18n.OutputContextType;
import dtv.util.config.IntegerConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.labelprinter.ZplPrinterPeer;

/**
 * Label printing: HardwareMgr starts the label printer of config/labelprinter (no printer
 * listens then); the shipped LabelConfig's shelf label, evaluated on an item, goes through
 * LabelConfigHelper.print and HardwareMgr.print to IpZplLabelPrinter and the ZPL printer stand-in.
 * The printer reads RemotePort on every print; the test points it at a free port.
 */
class LabelPrintingTest extends TestHardware {
    /**
     * Startup messages from start, kept so printerThatDoesNotAnswer can look for the
     * unavailable-printer message.
     */
    private static HardwareStartupMessages messages_;

    /** The source object a label is evaluated on. */
    public static class Item {
        public String getDescription() {
            return "Coffee beans 500 g";
        }

        public BigDecimal getPrice() {
            return new BigDecimal("7.49");
        }

        public String getItemId() {
            return "012345678905";
        }
    }

    @BeforeAll
    static void start() throws IOException {
        int port = freePort();
        // The port has no listener, so the label printer finds nothing at startup and the messages
        // report it unavailable.
        messages_ = start("labelprinter", () -> pointPrinterAt(port));
    }

    @Test
    void shelfLabelArrivesAtThePrinterAsZpl() throws Exception {
        try (ZplPrinterPeer peer = new ZplPrinterPeer(0, null, 0)) {
            // The peer's port is read back after it opens. The printer picks it up on the next
            // print because it reads RemotePort each time.
            pointPrinterAt(peer.getPort());
            LabelConfigHelper labels = LabelConfigHelper.getInstance();
            assertTrue(labels.isUsingZPL());
            // A count of 2 sends the evaluated label twice, so two identical ZPL strings are
            // expected in order.
            labels.print(labels.getLabel("ShelfLabel").evaluate(new Item()), 2);
            assertEquals(Arrays.asList(SHELF_LABEL, SHELF_LABEL), peer.awaitLabels(2, 5000));
        }
    }

    @Test
    void printerThatDoesNotAnswer() throws Exception {
        assertTrue(messages_.getMessages().stream().map(m -> m.toString(OutputContextType.DEFAULT))
                .anyMatch(m -> m.contains("The label printer is not available.")));
        LabelConfigHelper labels = LabelConfigHelper.getInstance();
        ILabel label = labels.getLabel("ShelfLabel").evaluate(new Item());
        // A freshly freed port refuses the connection, so print throws IOException.
        pointPrinterAt(freePort());
        assertThrows(IOException.class, () -> labels.print(label));

        // answers the connection check of print, then goes offline: the send is tried 1 + Retries (2) times
        List<String> errors = capture(IpZplLabelPrinter.class, Level.ERROR);
        try (ZplPrinterPeer peer = new ZplPrinterPeer(0, null, 1)) {
            pointPrinterAt(peer.getPort());
            assertThrows(IOException.class, () -> labels.print(label));
            // One error is logged per attempt: the first send plus two retries gives 3.
            assertEquals(3, errors.size(), errors.toString());
            // No label got through before the peer went offline.
            assertTrue(peer.awaitLabels(1, 100).isEmpty());
        }
    }

    @Test
    void centeredImageIsCenteredOnTheLabel() throws Exception {
        File png = File.createTempFile("logo", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(100, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Label label = new Label();
        label.setValue("width", 406);
        Field image = new Field();
        image.setValue("type", CommonConstants.FieldType.IMAGE);
        image.setValue("align", CommonConstants.Alignment.CENTER);
        // The x of 10 does not appear in the expected output: centering places the 100-pixel image
        // from the 406 label width alone, while the y of 20 is kept.
        image.setValue("x", 10);
        image.setValue("y", 20);
        image.setValue("value", png.getPath());
        // The field needs its label to know the width used for centering.
        image.setValue("label", label);
        String zpl = new LabelToZplStringConverter().convert(image);
        assertTrue(zpl.startsWith("^FO153,20^GFA"), zpl); // (406 - 100) / 2
    }

    private static void pointPrinterAt(int argPort) {
        // Changes the live device config of the label printer, so anything that prints afterwards
        // uses the last port set here.
        HardwareConfigMgr.getInstance().getHardwareRoot()
                .getDeviceConfig(HardwareType.forUse(HardwareFamilyTypeConstants.LabelPrinter, "LABEL_PRINTER"))
                .setConfigObject("RemotePort", new IntegerConfig(Integer.toString(argPort)));
    }

    /** A port nobody listens on. */
    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port. The socket closes when the block ends, so the
        // port is unbound on return.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Expected ZPL for one evaluated shelf label, from ^XA to ^XZ, with Item's description, price
     * and item id in the ^FD data fields.
     */
    private static final String SHELF_LABEL = "^XA^MTD^CFA,9,5^LH0,0^PW406^PRA^MD20"
            + "^FWN^FO10,10^FB386,2,,L^A0,25,20^FDCoffee beans 500 g^FS"
            + "^FWN^FO10,65^FB386,1,,R^A0,45,35^FD7.49^FS"
            + "^FWN^BY2,3.0,50^FT20,170,0^BU^FD012345678905^FS^XZ";
}
