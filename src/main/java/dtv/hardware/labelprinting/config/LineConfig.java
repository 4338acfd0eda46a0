package dtv.hardware.labelprinting.config;

import dtv.hardware.labelprinting.config.elements.Line;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;

/**
 * Configuration definition for a line element on a printed label.
 */
public class LineConfig extends AbstractParentConfig {

    private static final long serialVersionUID = 1L;

    private static final String X_TAG = "x"; //$NON-NLS-1$
    private static final String Y_TAG = "y"; //$NON-NLS-1$
    private static final String LENGTH_TAG = "length"; //$NON-NLS-1$
    private static final String ORIENTATION_TAG = "orientation";


    /**
     * Values default to zero and the orientation to null until the matching configuration key is
     * seen.
     */
    private int x_;
    private int y_;
    private int length_;
    private String orientation_;

    private Line line_;

    /**
     * @return the line
     */
    public Line getLine() {
        // The line is built once, on first call, from the current settings; setters called after
        // that do not change the returned line.
        if (line_ == null) {
            line_ = new Line();
            line_.setX(x_);
            line_.setY(y_);
            line_.setLength(length_);
            line_.setOrientation(orientation_);
        }
        return line_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {

        // Keys match without regard to case, and an unknown key is ignored. A value that cannot be
        // read as an int becomes 0.
        if (argKey.equalsIgnoreCase(X_TAG)) {
            setX(ConfigUtils.toInt(argValue, 0));
        }
        if (argKey.equalsIgnoreCase(Y_TAG)) {
            setY(ConfigUtils.toInt(argValue, 0));
        }
        if (argKey.equalsIgnoreCase(LENGTH_TAG)) {
            setLength(ConfigUtils.toInt(argValue, 0));
        }
        if (argKey.equalsIgnoreCase(ORIENTATION_TAG)) {
            // The orientation is kept as raw text, not checked against any set of allowed values.
            setOrientation(argValue.toString());
        }

    }


    /**
     * Sets the length.
     *
     * @param length The length
     */
    protected void setLength(int length) {
        length_ = length;
    }

    /**
     * Sets the orientation.
     *
     * @param orientation The orientation
     */
    protected void setOrientation(String orientation) {
        orientation_ = orientation;
    }

    /**
     * Sets the x coordinate
     *
     * @param x
     *            The x coordinate
     */
    protected void setX(int x) {
        x_ = x;
    }

    /**
     * Sets the y coordinate
     *
     * @param y
     *            The y coordinate
     */
    protected void setY(int y) {
        y_ = y;
    }



}
