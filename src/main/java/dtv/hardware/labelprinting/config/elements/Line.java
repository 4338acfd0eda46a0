package dtv.hardware.labelprinting.config.elements;

/**
 * A rule drawn on a label: origin and length. Values default to 0.
 */
public class Line {

    /**
     * There is no orientation field: setOrientation takes the value and drops it.
     */
    private int x;
    private int y;
    private int length;

    public int getX() {
        return x;
    }

    public void setX(int argX) {
        x = argX;
    }

    public int getY() {
        return y;
    }

    public void setY(int argY) {
        y = argY;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int argLength) {
        length = argLength;
    }

    /** The configured orientation is not kept: every line is drawn as a horizontal rule. */
    public void setOrientation(String argOrientation) {
    }
}
