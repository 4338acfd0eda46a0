/*
 * Immutable holder for the inputs of a barcode image: the constructor stores each argument as
 * given, with no checks, and each getter returns its field unchanged.
 */
package dtv.barcode;

/**
 * Plain {@link IBarcodeInfo}.
 */
public class BarcodeInfo implements IBarcodeInfo {
    private final BarcodeType type_;
    private final String data_;
    private final BarcodeTextType textType_;
    private final BarcodeRotationType rotation_;
    private final int width_;
    private final int height_;

    /**
     * A null text type or rotation is allowed and makes BarcodeFactory add no text or no turn; a
     * width or height of 0 or less asks it for defaults.
     */
    public BarcodeInfo(BarcodeType argType, String argData, BarcodeTextType argTextType,
            BarcodeRotationType argRotation, int argWidth, int argHeight) {
        type_ = argType;
        data_ = argData;
        textType_ = argTextType;
        rotation_ = argRotation;
        width_ = argWidth;
        height_ = argHeight;
    }

    @Override
    public BarcodeType getType() {
        return type_;
    }

    @Override
    public String getData() {
        return data_;
    }

    @Override
    public BarcodeTextType getTextType() {
        return textType_;
    }

    @Override
    public BarcodeRotationType getRotation() {
        return rotation_;
    }

    @Override
    public int getWidth() {
        return width_;
    }

    @Override
    public int getHeight() {
        return height_;
    }

    /**
     * Gives, for example, BarcodeInfo[QR_CODE;abc;BELOW;null;0x0].
     */
    @Override
    public String toString() {
        return "BarcodeInfo[" + type_ + ";" + data_ + ";" + textType_ + ";" + rotation_ + ";" + width_ + "x"
                + height_ + "]";
    }
}
