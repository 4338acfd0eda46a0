package dtv.pos.iframework.hardware;

import jpos.POSPrinterConst;

/**
 * Horizontal alignment of printed barcodes, bitmaps and signatures, with its JavaPOS value.
 */
public enum AlignmentType {
    LEFT(POSPrinterConst.PTR_BC_LEFT), CENTER(POSPrinterConst.PTR_BC_CENTER), RIGHT(POSPrinterConst.PTR_BC_RIGHT);

    private final int jposValue_;

    AlignmentType(int argJposValue) {
        jposValue_ = argJposValue;
    }

    /** @return the JavaPOS alignment constant (PTR_BC_* / PTR_BM_*, which agree) */
    public int toJposEnum() {
        return jposValue_;
    }

    /**
     * @param argJposValue a JavaPOS alignment constant
     * @return the alignment, or null if the value is none of them
     */
    public static AlignmentType forJposEnum(int argJposValue) {
        // The first match wins, so forJposEnum(t.toJposEnum()) gives t back as long as the three
        // constants differ.
        for (AlignmentType t : values()) {
            if (t.jposValue_ == argJposValue) {
                return t;
            }
        }
        // An unknown value gives null rather than an exception, so callers must check.
        return null;
    }
}
