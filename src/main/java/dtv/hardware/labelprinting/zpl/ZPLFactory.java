package dtv.hardware.labelprinting.zpl;

import dtv.barcode.BarcodeType;
import dtv.hardware.labelprinting.config.CommonConstants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Builds the ZPL II commands of a label format. Positions and sizes are in printer dots; a null
 * parameter is left empty, so the printer uses its default for it.
 */
public final class ZPLFactory {

    /** Barcode module width (^BY) ZPL uses when none is given. */
    public static final Integer DEFAULT_BARCODE_WIDTH = 2;
    /** Barcode wide to narrow bar ratio (^BY) ZPL uses when none is given. */
    public static final BigDecimal DEFAULT_BARCODE_RATIO = new BigDecimal("3.0");
    /** Barcode height (^BY) ZPL uses when none is given. */
    public static final Integer DEFAULT_BARCODE_HEIGHT = 10;

    private ZPLFactory() {
    }

    /** The printer fonts: the bitmap fonts A to H and the scalable font 0. */
    public enum FontType {
        A, B, C, D, E, F, G, H, SCALABLE;

        /**
         * @param argName the ZPL font name ("A" to "H", "0") or the constant name, in any case
         * @return the font; the scalable font for an unknown name
         */
        public static FontType forName(String argName) {
            for (FontType type : values()) {
                // Either form matches in any case, so "0" and "scalable" both give SCALABLE; a
                // null name matches nothing.
                if (type.code().equalsIgnoreCase(argName) || type.name().equalsIgnoreCase(argName)) {
                    return type;
                }
            }
            return SCALABLE;
        }

        String code() {
            // The ZPL name "0" cannot be a constant name, so SCALABLE maps to it here.
            return (this == SCALABLE) ? "0" : name();
        }
    }

    /** A graphic converted to a ^GF field. */
    public static final class ImageDetails {
        private final int width_;
        private final String zpl_;

        ImageDetails(int argWidth, String argZpl) {
            width_ = argWidth;
            zpl_ = argZpl;
        }

        /** @return the width of the graphic in dots */
        public int getWidth() {
            return width_;
        }

        /** @return the ^GF command holding the graphic */
        public String getZpl() {
            return zpl_;
        }
    }

    /** ^XA: starts a label format. */
    public static String StartFormat() {
        return "^XA";
    }

    /** ^XZ: ends a label format; the printer prints the label. */
    public static String EndFormat() {
        return "^XZ";
    }

    /** ^MT: direct thermal media, the media of shelf labels. */
    public static String DefaultMediaType() {
        return "^MTD";
    }

    /** ^CF: sets font A in its base size as the default font. */
    public static String ChangeDefaultFont() {
        return "^CFA," + CommonConstants.DEFAULT_FONT_HEIGHT + "," + CommonConstants.DEFAULT_FONT_WIDTH;
    }

    /** ^LH: places the label home (the origin of all fields). */
    public static String LabelHome(int argX, int argY) {
        return "^LH" + argX + "," + argY;
    }

    /** ^PW: sets the print width; nothing for a null width. */
    public static String PrintWidth(Integer argWidth) {
        // The empty string adds nothing to the format, so the printer keeps its width.
        return (argWidth == null) ? "" : "^PW" + argWidth;
    }

    /** ^PR: sets the print speed (ips number or letter, e.g. "1" or "A"). */
    public static String PrintSpeed(String argSpeed) {
        return "^PR" + argSpeed;
    }

    /** ^MD: changes the darkness relative to the printer setting (-30 to 30). */
    public static String MediaDarkness(int argDarkness) {
        return "^MD" + argDarkness;
    }

    /** ^FW: sets the orientation of the fields that follow. */
    public static String FieldOrientation(CommonConstants.Orientation argOrientation) {
        return "^FW" + argOrientation.orientation;
    }

    /** ^FO: places the next field with its top left corner at x, y (rounded to dots). */
    public static String FieldOrigin(float argX, float argY) {
        // Math.round rounds halves up; e.g. 10.5 gives 11 and -0.5 gives 0.
        return "^FO" + Math.round(argX) + "," + Math.round(argY);
    }

    /** ^FB: wraps the next field's text in a block of the given width and number of lines. */
    public static String FieldBlock(Integer argWidth, int argLines, Integer argLineSpacing,
            String argJustification, Integer argHangingIndent) {
        // E.g. width 200 and 3 lines with the rest null gives "^FB200,3".
        return "^FB" + params(argWidth, argLines, argLineSpacing, argJustification, argHangingIndent);
    }

    /** ^A: selects a font and its height and width for the next field. */
    public static String Font(FontType argFont, int argHeight, int argWidth) {
        return "^A" + argFont.code() + "," + argHeight + "," + argWidth;
    }

    /**
     * ^FD: the data of a field. Data holding the ZPL prefixes ^ or ~ goes hex-escaped through ^FH.
     */
    public static String FieldData(String argData) {
        String data = (argData == null) ? "" : argData;
        // Text without ^ or ~ goes out as it is.
        if ((data.indexOf('^') < 0) && (data.indexOf('~') < 0)) {
            return "^FD" + data;
        }
        // '_' is the ^FH escape character, so it is escaped first; otherwise the '_' of "_5E"
        // would be escaped again. E.g. "a^b_c" gives "^FH^FDa_5Eb_5Fc".
        return "^FH^FD" + data.replace("_", "_5F").replace("^", "_5E").replace("~", "_7E");
    }

    /** ^FS: ends a field. */
    public static String FieldSeparator() {
        return "^FS";
    }

    /** ^GB: a box of the given width and height; a zero side makes it a one-dot line. */
    public static String GraphicBox(int argWidth, int argHeight) {
        return "^GB" + argWidth + "," + argHeight;
    }

    /** ^BY: module width, wide to narrow ratio (one decimal) and height of the barcodes that follow. */
    public static String BarcodeFieldDefault(Integer argWidth, BigDecimal argRatio, Integer argHeight) {
        // E.g. 2, 2.75 and 10 give "^BY2,2.8,10"; a null ratio between two values gives
        // "^BY2,,10".
        return "^BY" + params(argWidth, (argRatio == null) ? null : argRatio.setScale(1, RoundingMode.HALF_UP),
                argHeight);
    }

    /** ^FT: places the next field at x, y (baseline) with the justification 0 left, 1 right, 2 auto. */
    public static String FieldTypeset(Integer argX, Integer argY, int argJustification) {
        // The justification is an int and is always written; e.g. a null x with y 20 and
        // justification 0 gives "^FT,20,0".
        return "^FT" + params(argX, argY, argJustification);
    }

    /**
     * The barcode command of a symbology (Code 128 for null).
     *
     * @param argParams parameter values by the letter ZPL names them with (o orientation, h height,
     * f interpretation line, g line above, e check digit, ...); missing ones take the defaults
     * @throws IllegalArgumentException for a symbology ZPL has no command for here
     */
    public static String Barcode(BarcodeType argType, Map<String, String> argParams) {
        String spec; // the command and the letters of its parameters, in order
        // A null type is Code 128.
        switch ((argType == null) ? BarcodeType.CODE128 : argType) {
            case UPCA: case UPCA_S: spec = "^BU ohfge"; break;
            case UPCE: case UPCE_S: spec = "^B9 ohfge"; break;
            case EAN8: case EAN8_S: spec = "^B8 ohfg"; break;
            case EAN13: case EAN13_S: case BOOKLAND_EAN: spec = "^BE ohfg"; break;
            case TF: spec = "^BJ ohfg"; break;
            case ITF: spec = "^B2 ohfge"; break;
            case CODABAR: spec = "^BK oehfgkl"; break;
            case CODE39: spec = "^B3 oehfg"; break;
            case CODE93: spec = "^BA ohfge"; break;
            case CODE128: case EAN128: spec = "^BC ohfgem"; break;
            case PDF417: spec = "^B7 ohscrt"; break;
            case DATA_MATRIX: spec = "^BX ohscrfga"; break;
            default: throw new IllegalArgumentException("no ZPL barcode command for " + argType);
        }
        // The letters come after the three-character command and its space; e.g. "^B3 oehfg" gives
        // "oehfg".
        String letters = spec.substring(4);
        Object[] values = new Object[letters.length()];
        for (int i = 0; i < values.length; i++) {
            // argParams must not be null. A letter with no value stays null, so it is left empty,
            // or dropped at the end; e.g. Code 39 with only h = 50 gives "^B3,,50".
            values[i] = argParams.get(letters.substring(i, i + 1));
        }
        return spec.substring(0, 3) + params(values);
    }

    /**
     * Converts an image to a ^GF graphic field: pixels darker than half grey print black,
     * transparent ones stay blank.
     *
     * @throws IOException if the file cannot be read or holds no image
     */
    public static ImageDetails loadImage(File argFile) throws IOException {
        BufferedImage image = ImageIO.read(argFile);
        if (image == null) {
            throw new IOException("not an image: " + argFile);
        }
        // Each row is padded to whole bytes; e.g. a width of 10 takes 2 bytes, with the last 6
        // bits blank.
        int rowBytes = (image.getWidth() + 7) / 8;
        StringBuilder hex = new StringBuilder();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int b = 0; b < rowBytes; b++) {
                int bits = 0;
                for (int x = b * 8; x < b * 8 + 8; x++) {
                    // Bits fill from the left, so the leftmost pixel of each group is the highest
                    // bit.
                    bits <<= 1;
                    if (x < image.getWidth()) {
                        int argb = image.getRGB(x, y);
                        // The plain mean of red, green and blue, from 0 to 255.
                        int grey = (((argb >> 16) & 0xFF) + ((argb >> 8) & 0xFF) + (argb & 0xFF)) / 3;
                        // Alpha below 128 counts as transparent and stays blank, whatever its
                        // colour.
                        if ((argb >>> 24) >= 128 && grey < 128) {
                            bits |= 1;
                        }
                    }
                }
                // Two upper-case hex digits per byte, as the ASCII hex form of ^GF takes them.
                hex.append(String.format("%02X", bits));
            }
        }
        // The total byte count goes in twice (data bytes and field bytes), then the bytes per row;
        // e.g. a 10 x 3 image gives "^GFA,6,6,2,".
        int total = rowBytes * image.getHeight();
        return new ImageDetails(image.getWidth(), "^GFA," + total + "," + total + "," + rowBytes + "," + hex);
    }

    /** Joins parameters with commas; null ones stay empty and trailing empty ones are left out. */
    private static String params(Object... argValues) {
        StringBuilder sb = new StringBuilder();
        int end = argValues.length;
        // Trailing nulls are dropped so the printer defaults them; e.g. (5, null, 7, null) gives
        // "5,,7".
        while ((end > 0) && (argValues[end - 1] == null)) {
            end--;
        }
        for (int i = 0; i < end; i++) {
            // An all-null or empty list gives the empty string.
            sb.append((i == 0) ? "" : ",").append((argValues[i] == null) ? "" : argValues[i]);
        }
        return sb.toString();
    }
}
