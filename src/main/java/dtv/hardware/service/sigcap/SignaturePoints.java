/*
 * Holds signature points as a Collection backed by a LinkedList. Each add merges a run of
 * collinear points into its two endpoints, using a MathContext precision that defaults to 8.
 * remove, removeAll and retainAll act on the list directly and leave recentPoints_ untouched, so a
 * later add compares against the remembered points.
 */
package dtv.hardware.service.sigcap;

import java.awt.Point;
import java.math.MathContext;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class SignaturePoints implements Collection<Point> {

    private final LinkedList<Point> listOfPositions_ = new LinkedList<Point>();

    /**
     * Slot 1 holds the last point added; slot 0 holds the start of the current straight run.
     */
    private final Point[] recentPoints_ = new Point[2];

    private final MathContext slopeContext_;

    public SignaturePoints() {
        this(8);
    }

    public SignaturePoints(int argPrecision) {
        slopeContext_ = new MathContext(argPrecision);
    }

    /**
     * When SlopeCalculator.isSameLine reports that the run start, the last point and p lie on one
     * line, the last point is replaced by p and the run start is kept.
     */
    public boolean add(Point p) {
        if (SlopeCalculator.isSameLine(slopeContext_, recentPoints_[0], recentPoints_[1], p)) {
            listOfPositions_.removeLast();
        } else {
            recentPoints_[0] = recentPoints_[1];
        }
        recentPoints_[1] = p;
        return listOfPositions_.add(p);
    }

    public boolean addAll(Collection<? extends Point> argC) {
        boolean results = true;
        for (Point point : argC) {
            if (!add(point)) {
                results = false;
            }
        }
        return results;
    }

    public void clear() {
        // Both remembered points are reset together with the list, so the first points added
        // afterwards are never merged into the old run.
        recentPoints_[0] = recentPoints_[1] = null;
        listOfPositions_.clear();
    }

    public boolean contains(Object argO) {
        return listOfPositions_.contains(argO);
    }

    public boolean containsAll(Collection<?> argC) {
        return listOfPositions_.containsAll(argC);
    }

    public Point[] getPointArray() {
        return listOfPositions_.toArray(new Point[listOfPositions_.size()]);
    }

    public boolean isEmpty() {
        return listOfPositions_.isEmpty();
    }

    public Iterator<Point> iterator() {
        return listOfPositions_.iterator();
    }

    public boolean remove(Object argO) {
        return listOfPositions_.remove(argO);
    }

    public boolean removeAll(Collection<?> argC) {
        return listOfPositions_.removeAll(argC);
    }

    public boolean retainAll(Collection<?> argC) {
        return listOfPositions_.retainAll(argC);
    }

    public int size() {
        return listOfPositions_.size();
    }

    public Object[] toArray() {
        return listOfPositions_.toArray();
    }

    public <T> T[] toArray(T[] argA) {
        return listOfPositions_.toArray(argA);
    }

}
