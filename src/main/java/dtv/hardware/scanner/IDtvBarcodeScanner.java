package dtv.hardware.scanner;

import dtv.hardware.IDtvDevice;
import dtv.hardware.IDtvInputDevice;

/**
 * Interface that defines a device which receives bar code input. It will receive standard input events.
 *
 */
public interface IDtvBarcodeScanner
    extends IDtvDevice, IDtvInputDevice {

    /**
     * Event name for all input from this device type.
     */
    public static final String BARCODESCANNER_EVENTS = "dtv.hardware.input.BarcodeScanner";

    /**
     * Group separator character as delivered in scanned labels.
     */
    public static final String IN_GS1_SEPARATOR = "\u001D"; // GS, 0x1D

    /**
     * Character that replaces the group separator in scanned labels.
     */
    public static final String OUT_GS1_SEPARATOR = "\u235F";
}
