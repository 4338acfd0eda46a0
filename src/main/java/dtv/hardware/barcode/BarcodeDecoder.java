/*
 * A standalone Swing window for trying out barcode decoding. Text typed into the field is
 * upper-cased and passed to the shared BarcodeTranslator. The label of each scan from the
 * configured JPOS scanner is passed the same way. The result or error message replaces the text
 * area's contents. main must build the Spring context before the window, because decoding reaches
 * the translator through its singleton accessor. The constructor lays out and shows the window
 * before opening the scanner, so typed input still works when no scanner is set up.
 */
package dtv.hardware.barcode;

import dtv.hardware.config.HardwareConfigMgr;
import dtv.hardware.types.HardwareType;
import dtv.util.ArrayUtils;
import dtv.util.log4j2.LogLevelChanger;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jpos.JposException;
import jpos.Scanner;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

@SuppressWarnings("deprecation")
public class BarcodeDecoder extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * The Spring context makes the barcode translator and the keyboard wedge the wedge scanner uses.
     */
    public static void main(String[] args) {
        LogLevelChanger.getLogger(BarcodeDecoder.class).setLevel(Level.ALL);
        // This must run before the window is built, because BarcodeTranslator.getInstance throws
        // IllegalStateException until a translator has been constructed.
        new ClassPathXmlApplicationContext("dtv-hardware-context.xml");
        new BarcodeDecoder();
    }

    private static final Logger logger_ = LogManager.getLogger(BarcodeDecoder.class);

    private final JTextArea _resultsTextArea;

    private final Scanner scannerControl_;
    /**
     * Stays empty until initializeScanner looks it up, and stays empty if no scanner is
     * configured.
     */
    private String jposEntryKey_;

    public BarcodeDecoder() {
        _resultsTextArea = new JTextArea("");
        jposEntryKey_ = "";
        scannerControl_ = new Scanner();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Barcode Decoder");
        getContentPane().setLayout(new BorderLayout());

        // The run of spaces gives the field a wide preferred size for pack(); the text is cleared
        // only after packing, so the width is kept.
        final JTextField inputField =
                new JTextField("                                                                    ");
        final JButton button = new JButton("decode");
        button.addActionListener(e -> decode(inputField.getText().toUpperCase()));
        _resultsTextArea.setEditable(false);
        _resultsTextArea.setBackground(Color.lightGray);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(inputField, BorderLayout.CENTER);
        panel.add(button, BorderLayout.EAST);

        getContentPane().add(panel, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(_resultsTextArea), BorderLayout.CENTER);
        pack();
        inputField.setText("");
        setVisible(true);
        initializeScanner();
    }

    /**
     * Returns the jposEntryKey_. The JPOS entry key of the device to be used as the scanner.
     * @return the jposEntryKey_
     */
    protected String getJposEntryKey() {
        return jposEntryKey_;
    }

    /**
     * Any result, including null, is shown through String.valueOf. NumberFormatException is a
     * subclass of IllegalArgumentException, so an unreadable number also shows its message instead
     * of escaping.
     */
    private void decode(String string) {
        try {
            Object o = BarcodeTranslator.getInstance().decode(string);
            _resultsTextArea.setText(String.valueOf(o));
        } catch (IllegalArgumentException ex) {
            _resultsTextArea.setText(ex.getMessage());
        }
    }

    /**
     * Registers the listeners, then opens, claims, configures and enables the device, in that
     * order. A failure to open, claim, enable, enable data events or clear input stops the setup;
     * failures in the two settings between claim and enable are only logged.
     */
    private void initializeScanner() {
        logger_.info("starting scanner");
        scannerControl_.addDirectIOListener(directIOEvent -> logger_.warn("directIOOccurred:" + directIOEvent));
        scannerControl_.addErrorListener(errorEvent -> logger_.error("errorOccurred:" + errorEvent));
        scannerControl_.addStatusUpdateListener(
                statusUpdateEvent -> logger_.info("statusUpdateOccurred:" + statusUpdateEvent));
        // Handles each scan in three independent try blocks, so a failure while logging the data
        // still lets the label be decoded and the events be re-enabled.
        scannerControl_.addDataListener(dataEvent -> {
            logger_.info("dataOccurred" + dataEvent);
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("\nscanData:");
                ArrayUtils.toString(sb, this.scannerControl_.getScanData());
                sb.append("\nscanDataType:");
                sb.append(this.scannerControl_.getScanDataType());
                sb.append("\nscanDataLabel:");
                ArrayUtils.toString(sb, this.scannerControl_.getScanDataLabel());

                System.out.println("" + sb);
                logger_.info(sb);
            } catch (JposException ex1) {
                logger_.error("CAUGHT EXCEPTION", ex1);
            }
            try {
                // The label bytes become a string in the platform's default charset.
                decode(new String(this.scannerControl_.getScanDataLabel()));
            } catch (JposException ex2) {
                logger_.error("CAUGHT EXCEPTION", ex2);
            }
            try {
                // JPOS turns data events off when it delivers one, so they are switched back on
                // here, or no further scans would arrive.
                this.scannerControl_.setDeviceEnabled(true);
                this.scannerControl_.setDataEventEnabled(true);
            } catch (JposException ex1) {
                logger_.error("CAUGHT EXCEPTION", ex1);
            }
        });

        logger_.info("opening scanner");
        try {
            jposEntryKey_ = HardwareConfigMgr.getInstance().getJposEntryKey(null,
                    HardwareType.forUse("Scanner", "BARCODE_SCANNER"), "");
            // The empty string is the default passed to the lookup, so getting it back means no
            // scanner is configured and the scanner is left unopened.
            if ("".equals(jposEntryKey_)) {
                logger_.info("no scanner configured");
                return;
            }

            scannerControl_.open(jposEntryKey_);
        } catch (JposException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            System.err.println("could not open scanner");
            return;
        }
        try {
            logger_.info("claiming scanner");
            // Waits up to 1000 ms for exclusive access to the device.
            scannerControl_.claim(1000);
        } catch (JposException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            return;
        }

        try {
            // Keeps the device enabled after each read instead of letting it disable itself.
            scannerControl_.setAutoDisable(false);
        } catch (JposException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
        try {
            // Asks the service to fill in the decoded label and type that the data listener reads.
            scannerControl_.setDecodeData(true);
        } catch (JposException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
        logger_.info("enabling scanner");
        try {
            scannerControl_.setDeviceEnabled(true);
        } catch (JposException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            System.err.println("could not enable scanner");
            return;
        }
        logger_.info("enabling scanner data events");
        try {
            scannerControl_.setDataEventEnabled(true);
        } catch (JposException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            System.err.println("could not enable scanner data events");
            return;
        }
        logger_.info("clearing scanner input");
        try {
            // Discards any input buffered before data events were enabled.
            scannerControl_.clearInput();
        } catch (JposException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            System.err.println("could not clear scanner input");
            return;
        }

    }

}
