/*
 * Runs a standalone demo of mouse signature capture. main shows the applet in a frame; dragging
 * records points with pen-up markers and paints them as connected segments. The applet merges
 * collinear runs the same way SignaturePoints does, comparing slopes at 10 digits. Closing the
 * frame passes the collected points to displayResults, which renders them through
 * SignatureComponent in a second window.
 */
package dtv.hardware.service.sigcap;

import dtv.hardware.sigcap.Signature;
import dtv.hardware.sigcap.SignatureComponent;
import dtv.hardware.types.HardwareFamilyTypeConstants;
import dtv.hardware.types.HardwareType;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.LinkedList;

import javax.swing.JFrame;

public class SignatureApplet extends Applet {

    private static final int SLOPE_PRECISION = 10;

    private static final long serialVersionUID = 1L;

    public static void main(String[] args) {

        // Frame
        final JFrame frame = new JFrame("Sign below then close for results");
        frame.getContentPane().setLayout(new BorderLayout());

        // Add the cool graphics stuff
        SignatureApplet app = new SignatureApplet();
        app.setBackground(Color.white);
        app.setPreferredSize(new Dimension(300, 300));
        app.init();

        frame.getContentPane().add(app);
        // Display it
        frame.pack();
        frame.setVisible(true);

        // The listener reads the applet's points only when the window closes, so the results
        // reflect the finished drawing.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent argE) {
                displayResults(app.getPointArray());
            }
        });
    }

    /**
     * The points are wrapped in a Signature for a SignatureCapture hardware type tagged
     * SIGCAP_TEST and shown in their own window. Closing that window exits the JVM.
     */
    static void displayResults(Point[] argPoints) {
        Signature data = new Signature(true,
                                       HardwareType.forUse(HardwareFamilyTypeConstants.SignatureCapture, "SIGCAP_TEST"),
                                       argPoints, true, false);
        JFrame frame = new JFrame("Results");
        frame.getContentPane().setLayout(new BorderLayout());

        // Add the cool graphics stuff
        SignatureComponent signatureComponent = new SignatureComponent();
        frame.getContentPane().add(signatureComponent);
        signatureComponent.setSignature(data);

        // Display it
        frame.pack();
        frame.setVisible(true);

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /**
     * Slot 1 holds the last point added. Slot 0 holds the start of the straight run that slot 1
     * currently ends.
     */
    private final Point[] recentPoints_ = new Point[2];

    private LinkedList<Point> listOfPositions_;
    
    private MathContext slopeMathContext_;

    public Point[] getPointArray() {
        return listOfPositions_.toArray(new Point[listOfPositions_.size()]);
    }

    @Override
    public void init() {
        listOfPositions_ = new LinkedList<Point>();
        Mouser mouser = new Mouser();
        addMouseListener(mouser);
        addMouseMotionListener(mouser);
    }

    @Override
    public void paint(Graphics g) {

        Point prev = null;
        for (Point curr : listOfPositions_) {
            if ((prev != null) && (prev.x != -1) && (prev.y != -1) && (curr.x != -1)
                    && (curr.y != -1)) {
                g.drawLine(prev.x, prev.y, curr.x, curr.y);
            }
            prev = curr;
        }
    }

    /**
     * A point collinear with the current run replaces the run's last point, leaving the run start
     * in place. For example, adding (0,0), (2,4) and then (3,6) keeps (0,0), (3,6), because both
     * slopes are 2.
     */
    void addPoint(Point p) {
        if (isSameLine(recentPoints_[0], recentPoints_[1], p)) {
            listOfPositions_.removeLast();
        } else {
            recentPoints_[0] = recentPoints_[1];
        }
        recentPoints_[1] = p;
        listOfPositions_.add(p);
        repaint();
    }

    /**
     * Both slopes are divided at 10 significant digits. isSameLine excludes equal x values before
     * calling this, so the divisor is never zero.
     */
    private BigDecimal getSlope(Point p1, Point p2) {
        BigDecimal y = new BigDecimal(p2.y - p1.y);
        BigDecimal x = new BigDecimal(p2.x - p1.x);
        return y.divide(x, getSlopeMathContext());
    }
    
    private MathContext getSlopeMathContext() {
        if (slopeMathContext_ == null) {
            slopeMathContext_ = new MathContext(SLOPE_PRECISION);
        }
        return slopeMathContext_;
    }

    /**
     * Returns false while fewer than three points exist.
     */
    private boolean isSameLine(Point p1, Point p2, Point p3) {
        if ((p1 == null) || (p2 == null) || (p3 == null)) {
            return false;
        }
        // Two pen markers in a row count as the same line, so a repeated marker replaces the
        // previous one instead of piling up.
        if ((p2.x == -1) && (p3.x == -1) && (p2.y == -1) && (p3.y == -1)) {
            return true;
        }
        if ((p1.x == -1) || (p2.x == -1) || (p3.x == -1)) {
            return false;
        }
        // Vertical and horizontal runs are settled by comparing coordinates, which also removes
        // every zero divisor before the slopes are computed.
        if (p1.x == p2.x) {
            return p1.x == p3.x;
        }
        if (p1.x == p3.x) {
            return false;
        }
        if (p1.y == p2.y) {
            return p1.y == p3.y;
        }
        if (p1.y == p3.y) {
            return false;
        }
        // Any failure while dividing is printed and treated as not collinear, so the point is
        // simply kept.
        try {
            BigDecimal slope1 = getSlope(p1, p2);
            BigDecimal slope2 = getSlope(p1, p3);
            if (slope1.compareTo(slope2) != 0) {
                return false;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    class Mouser extends MouseAdapter implements MouseMotionListener {

        private boolean penDown_ = false;

        @Override
        public void mouseDragged(MouseEvent e) {
            setPenDown(true);
            addPoint(new Point(e.getX(), e.getY()));
            e.consume();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            setPenDown(false);
        }

        /**
         * A (-1,-1) marker is added only on a change between drawing and moving, which splits
         * separate strokes.
         */
        private void setPenDown(boolean s) {
            if (penDown_ != s) {
                addPoint(new Point(-1, -1));
            }
            penDown_ = s;
        }

    }
}
