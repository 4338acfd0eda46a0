package dtv.hardware.sigcap;

import dtv.hardware.types.HardwareFamilyTypeConstants;
import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.hardware.AbstractInput;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.Base64;
import dtv.util.crypto.EncString;

import java.awt.Point;
import java.nio.ByteBuffer;

/**
 * A captured signature: the points in device orientation (y grows upward), with (-1, -1) pen-up
 * markers between strokes. Its data, {@link #getData()} and {@link #toString()}, is the text form
 * read back by {@link #Signature(String, String)}: Base64 of each point as two big-endian 32-bit
 * ints, x then y.
 */
public class Signature extends AbstractInput implements ISignature {
    private static final long serialVersionUID = 1L;

    /**
     * An incomplete signature, without points, for a capture that failed.
     *
     * @param argSourceType the kind of device
     * @return the error signature
     */
    public static Signature forError(IHardwareType<?> argSourceType) {
        // Has no points, so no maximum is above 0 and nothing needs to be flipped.
        return new Signature(false, argSourceType, new Point[0], false, true);
    }

    private static Point[] decode(String argData) {
        ByteBuffer bytes = ByteBuffer.wrap(Base64.base64ToByteArray(argData));
        // Each point takes 8 bytes: e.g. 24 bytes decode to 3 points, and 20 bytes are rejected.
        if ((bytes.remaining() % 8) != 0) {
            throw new IllegalArgumentException("signature data is not a list of points");
        }
        Point[] points = new Point[bytes.remaining() / 8];
        for (int i = 0; i < points.length; i++) {
            // ByteBuffer is big-endian by default, which matches encode; x is read before y.
            points[i] = new Point(bytes.getInt(), bytes.getInt());
        }
        return points;
    }

    private static String encode(Point[] argPoints) {
        // e.g. the point (1, 2) becomes the bytes 00 00 00 01 00 00 00 02 before Base64.
        ByteBuffer bytes = ByteBuffer.allocate(argPoints.length * 8);
        for (Point p : argPoints) {
            bytes.putInt(p.x).putInt(p.y);
        }
        return Base64.byteArrayToBase64(bytes.array());
    }

    /** Screen points (y downward) turned upside down within their own height. */
    private static Point[] flipY(Point[] argPoints) {
        // Starts at 0, so pen-up markers never lower it and an empty array gives 0.
        int maxY = 0;
        for (Point p : argPoints) {
            maxY = Math.max(maxY, p.y);
        }
        Point[] points = new Point[argPoints.length];
        for (int i = 0; i < points.length; i++) {
            Point p = argPoints[i];
            // Pen-up markers and any other point with a negative coordinate are copied unchanged.
            // e.g. with a maximum y of 200, (10, 50) becomes (10, 150).
            points[i] = ((p.x < 0) || (p.y < 0)) ? new Point(p) : new Point(p.x, maxY - p.y);
        }
        return points;
    }

    private final boolean complete_;
    private final Point[] points_;
    private final int maxX_;
    private final int maxY_;

    /**
     * @param argComplete true for a finished signature, false for a cancelled or failed capture
     * @param argSourceType the kind of device
     * @param argPoints the points, (-1, -1) marking a pen-up
     * @param argScreenCoordinates true when y grows downward (mouse or JavaPOS points): the points
     *            are then turned to device orientation
     * @param argError true for a failed capture
     */
    public Signature(boolean argComplete, IHardwareType<?> argSourceType, Point[] argPoints,
            boolean argScreenCoordinates, boolean argError) {
        // Both branches give a new array, so later changes to the caller's array do not reach the
        // signature.
        this(argComplete, argSourceType, argScreenCoordinates ? flipY(argPoints) : argPoints.clone(),
            argError);
    }

    /**
     * A complete signature from its data (see the class comment), e.g. of a receipt element.
     *
     * @param argData the data of a signature
     * @param argSource the use of the signature-capture device it came from
     * @throws IllegalArgumentException if the data is no list of points
     */
    public Signature(String argData, String argSource) {
        // Data read back is always complete and not an error. It is already in device orientation,
        // so it is not flipped again.
        this(true, HardwareType.forUse(HardwareFamilyTypeConstants.SignatureCapture, argSource),
            decode(argData), false);
    }

    private Signature(boolean argComplete, IHardwareType<?> argSourceType, Point[] argPoints,
            boolean argError) {
        // The data encodes the stored points after any flip, so decoding it gives these same
        // points.
        super(EncString.valueOf(encode(argPoints)), argSourceType, argError, null);
        complete_ = argComplete;
        points_ = argPoints;
        // Starting at 0 keeps (-1, -1) markers from setting a maximum, so a signature with no
        // points has maxima 0.
        int maxX = 0;
        int maxY = 0;
        for (Point p : argPoints) {
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        maxX_ = maxX;
        maxY_ = maxY;
    }

    @Override
    public int getMaximumX() {
        return maxX_;
    }

    @Override
    public int getMaximumY() {
        return maxY_;
    }

    @Override
    public Point[] getPoints() {
        // A new array is returned on each call, but the Point objects in it are the stored ones.
        return points_.clone();
    }

    @Override
    public boolean isComplete() {
        return complete_;
    }

    /** @return the signature data (see the class comment) */
    @Override
    public String toString() {
        return EncString.getSensitiveData(getData());
    }
}
