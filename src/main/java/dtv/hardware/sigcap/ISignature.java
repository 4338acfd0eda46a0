package dtv.hardware.sigcap;

import dtv.pos.iframework.hardware.IInput;

import java.awt.Point;

/**
 * A captured signature as an input. Pen-up markers appear in getPoints() as points with negative
 * coordinates, which consumers skip when drawing.
 */
public interface ISignature extends IInput {
    /**
     * Gets the maximum x value
     * 
     * @return the maximum x
     */
    int getMaximumX();

    /**
     * Gets the maximum y value
     * 
     * @return the maximum y
     */
    int getMaximumY();

    /**
     * Gets the points of the signature in absolute coordinates
     * 
     * @return an array of {@code Points}
     */
    Point[] getPoints();

    /**
     * Whether or not the signature is complete
     * 
     * @return true if complete
     */
    boolean isComplete();
}
