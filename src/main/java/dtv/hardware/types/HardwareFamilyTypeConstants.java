/*
 * Holds the string names of hardware families, from printers and cash drawers to scanners, card
 * readers, pin pads, scales and lights, for code that builds or looks up hardware types by family.
 */
package dtv.hardware.types;

/**
 * Set of hardware family type name constants.
 *
 *
 */
public class HardwareFamilyTypeConstants {

    public static final String POSPrinter = "POSPrinter";
    public static final String LabelPrinter = "LabelPrinter";
    public static final String CashDrawer = "CashDrawer";

    public static final String Scanner = "Scanner";
    public static final String MSR = "MSR";
    public static final String ICC = "ICC";
    public static final String RFI = "RFI";
    public static final String MICR = "MICR";
    public static final String CustomerDisplay = "CustomerDisplay";
    public static final String KEYBOARD = "KEYBOARD";
    public static final String PinPad = "PinPad";
    public static final String BIOMETRIC = "BIOMETRIC";
    public static final String SignatureCapture = "SignatureCapture";
    /**
     * As a family name it is joined to a use with a dot by HardwareType, so forUse(QUESTION,
     * "foo") names its type QUESTION.foo.
     */
    public static final String QUESTION = "QUESTION";

    public static final String FISCAL = "FISCAL";

    public static final String PRICING_SCALE = "PRICING_SCALE";

    public static final String ElectronicJournal = "ElectronicJournal";
    public static final String RCPT_SIGN = "RCPT_SIGN";
    public static final String Lights = "Lights";

}
