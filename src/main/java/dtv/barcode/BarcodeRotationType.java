package dtv.barcode;

/**
 * Rotation of a generated barcode image, clockwise.
 */
public enum BarcodeRotationType {
    NORMAL(0),
    RIGHT_90(90),
    ROTATE_180(180),
    LEFT_90(270);

    /**
     * Always a multiple of 90, in clockwise degrees. The factory reads it directly.
     */
    final int degrees_;

    BarcodeRotationType(int argDegrees) {
        degrees_ = argDegrees;
    }
}
