package dtv.hardware.service.sigcap;

import java.awt.Point;
import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Utility for determining whether a series of points draws a single line.
 */
public class SlopeCalculator {

    /**
     *  Return true if three points lie on a straight line.
     *
     *  @param argContext   the number of significant digits to use
     *  @param p1           a point on the suspected straight line
     *  @param p2           a point on the suspected straight line
     *  @param p3           a point on the suspected straight line
     *  @return             true if the points all lie on the same line
     */
    public static boolean isSameLine(MathContext argContext, Point p1, Point p2, Point p3) {
        // Any null point makes the result false, before any coordinate is read.
        if (null == p1 || null == p2 || null == p3) {
            return false;
        }

        // Points with invalid coordinates are always considered on the same "line"
        if ((p2.x == -1 && p3.x == -1) && (p2.y == -1 && p3.y == -1)) {
            // p1 is not checked here: if p2 and p3 are both (-1, -1), the result is true whatever
            // p1 is.
            return true;
        }
        if (-1 == p1.x || -1 == p2.x || -1 == p3.x) {
            return false;
        }

        // If all of the x's are the same, they fall on the same line
        if (p1.x == p2.x) {
            return (p1.x == p3.x);
        }

        // p2 is off p1's vertical but p3 is on it, so they cannot be collinear. This also keeps
        // the p1-p3 slope from dividing by zero.
        if (p1.x == p3.x) {
            return false;
        }

        // If all the y's are the same, they fall on the same line
        if (p1.y == p2.y) {
            return (p1.y == p3.y);
        }

        // If only p1 and p3 share a y, they are not on the same line.
        if (p1.y == p3.y) {
            return false;
        }

        // Both slopes are measured from p1, so equal slopes mean the points are collinear. Each
        // slope is rounded to argContext first. With 2 digits, (0,0), (3,1) and (100,33) count as
        // one line, since 1/3 and 33/100 both round to 0.33.
        try {
            BigDecimal slope1 = getSlope(argContext, p1, p2);
            BigDecimal slope2 = getSlope(argContext, p1, p3);

            if (slope1.compareTo(slope2) != 0) {
                return false;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }

        return true;

    }

    /**
     *  Calculates the slope of a line segment between two points.
     *
     *  @param argContext   the number of significant digits to use
     *  @param p1           a point on the line
     *  @param p2           a point on the line
     *  @return             the slope of the line segment between the two points
     */
    private static BigDecimal getSlope(MathContext argContext, Point p1, Point p2) {
        BigDecimal y = new BigDecimal(p2.y - p1.y);
        BigDecimal x = new BigDecimal(p2.x - p1.x);

        // x is never zero here, because isSameLine returns earlier when p1 shares an x with p2 or
        // p3.
        return y.divide(x, argContext);
    }

}
