/*
 * Turns an IBarcodeInfo into PNG bytes. The type is mapped to a zxing format and the size and
 * margin are settled. zxing then encodes the data into a bit matrix, which becomes an image.
 * Linear codes may then get their data drawn as text, and any image may be turned by a quarter,
 * half or three-quarter turn before it is written as PNG.
 */
package dtv.barcode;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

/**
 * Draws barcodes with the zxing library. Linear codes get the data printed above or below them
 * as asked by the text type; the image is then rotated as asked.
 */
public class BarcodeFactory implements IBarcodeFactory {
    /**
     * The one shared instance; it keeps no fields, so callers share no data through it.
     */
    private static final BarcodeFactory INSTANCE = new BarcodeFactory();
    /** Height in pixels of a linear barcode for which no height is given. */
    private static final int DEFAULT_HEIGHT = 60;
    /** Size in pixels of a 2D barcode for which no size is given. */
    private static final int DEFAULT_2D_SIZE = 120;

    public static IBarcodeFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A negative width counts as 0, which lets zxing pick the smallest width that fits. A missing
     * height is 60 for linear codes; for 2D codes it is the width or 120, whichever is larger, and
     * a 2D code with no width is made square. Width 0 and height 0 on a QR code give 120 by 120;
     * width 200 and height 0 give 200 by 200. zxing's encoding failures come out as IOException,
     * while an undrawable type comes out of toFormat as IllegalArgumentException.
     */
    @Override
    public byte[] asPng(IBarcodeInfo argInfo) throws IOException {
        BarcodeFormat format = toFormat(argInfo.getType());
        boolean twoD = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX
                || format == BarcodeFormat.PDF_417 || format == BarcodeFormat.AZTEC;
        int width = Math.max(argInfo.getWidth(), 0);
        int height = argInfo.getHeight();
        if (height <= 0) {
            height = twoD ? Math.max(width, DEFAULT_2D_SIZE) : DEFAULT_HEIGHT;
        }
        if (twoD && width == 0) {
            width = height;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, twoD ? 2 : 10);
        // EAN 128 is drawn as Code 128 (see toFormat); the GS1 hint makes zxing encode the data as
        // GS1.
        if (argInfo.getType() == BarcodeType.EAN128) {
            hints.put(EncodeHintType.GS1_FORMAT, Boolean.TRUE);
        }
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(argInfo.getData(), format, width, height, hints);
        } catch (WriterException | IllegalArgumentException ex) {
            throw new IOException("cannot encode [" + argInfo.getData() + "] as " + argInfo.getType(), ex);
        }
        BufferedImage image = MatrixToImageWriter.toBufferedImage(matrix);
        BarcodeTextType text = argInfo.getTextType();
        // Text is only added to linear codes; a null text type, NONE or any 2D code gives the bare
        // image.
        if (!twoD && (text == BarcodeTextType.ABOVE || text == BarcodeTextType.BELOW)) {
            image = addText(image, argInfo.getData(), text == BarcodeTextType.ABOVE);
        }
        // A null rotation or NORMAL leaves the image as encoded.
        if (argInfo.getRotation() != null && argInfo.getRotation().degrees_ != 0) {
            image = rotate(image, argInfo.getRotation().degrees_);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static BarcodeFormat toFormat(BarcodeType argType) {
        if (argType == null) {
            throw new IllegalArgumentException("no barcode type");
        }
        switch (argType) {
            case UPCA:
                return BarcodeFormat.UPC_A;
            case UPCE:
                return BarcodeFormat.UPC_E;
            case EAN8:
                return BarcodeFormat.EAN_8;
            case EAN13:
            case BOOKLAND_EAN:
                return BarcodeFormat.EAN_13;
            case ITF:
                return BarcodeFormat.ITF;
            case CODABAR:
                return BarcodeFormat.CODABAR;
            case CODE39:
                return BarcodeFormat.CODE_39;
            case CODE93:
                return BarcodeFormat.CODE_93;
            case CODE128:
            case EAN128:
                return BarcodeFormat.CODE_128;
            case PDF417:
                return BarcodeFormat.PDF_417;
            case DATA_MATRIX:
                return BarcodeFormat.DATA_MATRIX;
            case QR_CODE:
                return BarcodeFormat.QR_CODE;
            case AZTEC:
                return BarcodeFormat.AZTEC;
            default:
                throw new IllegalArgumentException("barcode type " + argType.getName() + " cannot be drawn");
        }
    }

    /**
     * Makes a white RGB image one text band taller than the barcode, widened when the text plus 4
     * pixels is wider, and centres barcode and text horizontally. A 100 by 60 barcode with a font
     * height of 17 gives a band of 19 and a 100 by 79 result when the text fits.
     */
    private static BufferedImage addText(BufferedImage argBarcode, String argText, boolean argAbove) {
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, 14);
        Graphics2D probe = argBarcode.createGraphics();
        FontMetrics fm = probe.getFontMetrics(font);
        probe.dispose();
        int textHeight = fm.getHeight() + 2;
        int width = Math.max(argBarcode.getWidth(), fm.stringWidth(argText) + 4);
        BufferedImage result = new BufferedImage(width, argBarcode.getHeight() + textHeight,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, result.getWidth(), result.getHeight());
        g.drawImage(argBarcode, (width - argBarcode.getWidth()) / 2, argAbove ? textHeight : 0, null);
        g.setColor(Color.BLACK);
        g.setFont(font);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The baseline is one pixel into the band plus the ascent, so the glyph tops start just
        // inside the band.
        int baseline = (argAbove ? 0 : argBarcode.getHeight()) + 1 + fm.getAscent();
        g.drawString(argText, (width - fm.stringWidth(argText)) / 2, baseline);
        g.dispose();
        return result;
    }

    /**
     * Turns the image about its centre; for 90 or 270 degrees the result swaps width and height,
     * so a 200 by 80 image at 90 degrees becomes 80 by 200.
     */
    private static BufferedImage rotate(BufferedImage argImage, int argDegrees) {
        boolean quarter = argDegrees % 180 != 0;
        int w = argImage.getWidth();
        int h = argImage.getHeight();
        AffineTransform at = new AffineTransform();
        at.translate(quarter ? h / 2.0 : w / 2.0, quarter ? w / 2.0 : h / 2.0);
        at.rotate(Math.toRadians(argDegrees));
        at.translate(-w / 2.0, -h / 2.0);
        BufferedImage result = new BufferedImage(quarter ? h : w, quarter ? w : h, BufferedImage.TYPE_INT_RGB);
        // Nearest-neighbour sampling gives each output pixel the colour of one source pixel, so no
        // grey blends into the bars.
        new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(argImage, result);
        return result;
    }
}
