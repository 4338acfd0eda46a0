package dtv.hardware.sigcap;

import dtv.bitmap.DtvBmpWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.RepaintManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Component used for handling signature data.
 */
public class SignatureComponent extends JComponent {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LogManager.getLogger(SignatureComponent.class);
    /**
     * Used to collapse the component when no signature is set.
     */
    private static final Dimension EMPTY_DIMENSION = new Dimension(0, 0);

    /**
     * Saves signature from {@code argSignature} to the file represented by {@code argFile} in BMP format.
     * 
     * @param argSignature signature component
     * @param argFile file to save to
     * @return true if successful
     */
    protected static boolean saveToBMP(SignatureComponent argSignature, File argFile) {
        try {
            // The existing file is removed first, and the return value is ignored. A failed delete
            // only shows up as a write failure.
            argFile.delete();
            try (DtvBmpWriter writer = new DtvBmpWriter(argFile)) {
                // The image is indexed so the written bitmap uses a palette. The component is
                // painted at its current size, so a zero size fails here.
                writer.write(argSignature.toBufferedImage(BufferedImage.TYPE_BYTE_INDEXED));
            }
            return true;
        } catch (Exception ex) {
            LOG.error("DURING BMP SAVE CAUGHT EXCEPTION", ex);
            return false;
        }
    }

    /**
     * Saves signature from {@code argSignature} to the file represented by {@code argFile} in JPEG format.
     * 
     * @param argSignature signature component
     * @param argFile file to save to
     * @return true if successful
     */
    protected static boolean saveToJPEG(SignatureComponent argSignature, File argFile) {
        try {
            argFile.delete();
            // JPEG needs RGB because ImageIO has no JPEG writer for indexed images.
            ImageIO.write(argSignature.toBufferedImage(BufferedImage.TYPE_INT_RGB), "jpg", argFile);
            return true;
        } catch (Exception ex) {
            LOG.error("DURING JPEG SAVE CAUGHT EXCEPTION", ex);
            return false;
        }
    }

    /**
     * Saves signature from {@code argSignature} to {@code argStream} in PNG format.
     * 
     * @param argSignature signature component
     * @param argStream stream to save to
     * @return true if successful
     */
    protected static boolean saveToPNG(SignatureComponent argSignature, OutputStream argStream) {
        try {
            ImageIO.write(argSignature.toBufferedImage(BufferedImage.TYPE_BYTE_INDEXED), "png", argStream);
            return true;
        } catch (Exception ex) {
            LOG.error("CAUGHT EXCEPTION", ex);
            return false;
        }
    }

    /**
     * Returns the scaled dimension given by {@code targetWidth} and {@code origSize}.
     * 
     * @param targetWidth width to scale
     * @param origSize current size
     * @return scaled size
     */
    @SuppressWarnings("boxing")
    private static Dimension getScaledSize(int targetWidth, Dimension origSize) {
        if (targetWidth < 0) {
            return origSize;
        }
        // This keeps the aspect ratio. For example, a width of 200 applied to 400x100 gives
        // 200x50. A negative width leaves the size unchanged. A zero original width causes
        // division by zero.
        int h = targetWidth * origSize.height / origSize.width;
        return new Dimension(targetWidth, h);
    }

    private ISignature signature_;
    private int maxX_;
    private int maxY_;
    private Color _backgroundColor = Color.white;

    /**
     * Constructor.
     */
    public SignatureComponent() {
        setFocusable(false);
    }

    /**
     * Returns the signature this component currently holds.
     * 
     * @return signature
     */
    public ISignature getSignature() {
        return signature_;
    }

    /**
     * {@inheritDoc}
     * 
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        Dimension size = getSize();

        if (isOpaque()) {
            g.setColor(_backgroundColor);
            g.fillRect(0, 0, size.width, size.height);
        }

        // Nothing is drawn until a signature with positive extents is set, which also keeps
        // getScale from dividing by zero.
        if ((signature_ != null) && (maxX_ > 0 && maxY_ > 0)) {
            double scale = getScale(size);
            // This centers the scaled signature. offsetY is moved to the bottom edge because
            // device y grows upward while screen y grows downward, so y is subtracted when
            // drawing.
            int offsetX = (int) ((size.getWidth() - (maxX_ * scale)) / 2);
            int offsetY = (int) ((size.getHeight() - (maxY_ * scale)) / 2);
            offsetY += (int) (maxY_ * scale);

            Point[] points = signature_.getPoints();

            g.setColor(Color.black);
            for (int i = 1; i < points.length; i++) {
                Point p1 = points[i - 1];

                // A segment is skipped if either end is a pen-up marker (negative coordinates),
                // which breaks the line between strokes.
                if (p1.x < 0 || p1.y < 0) {
                    continue;
                }

                Point p2 = points[i];

                if (p2.x < 0 || p2.y < 0) {
                    continue;
                }

                g.drawLine((int) (offsetX + (p1.x * scale)), (int) (offsetY - (p1.y * scale)), (int) (offsetX + (p2.x * scale)), (int) (offsetY - (p2.y * scale)));
            }
        }
    }

    /**
     * Write the signature to {@code argFile} in BMP format.
     * 
     * @param argFile to write to
     * @return true if successful
     */
    @SuppressWarnings("javadoc")
    public boolean saveToBMP(File argFile) {
        return SignatureComponent.saveToBMP(this, argFile);
    }

    /**
     * Write the signature to {@code argFile} in JPEG format.
     * 
     * @param argFile to write to
     * @return true if successful
     */
    @SuppressWarnings("javadoc")
    public boolean saveToJPEG(File argFile) {
        return SignatureComponent.saveToJPEG(this, argFile);
    }

    /**
     * Write the signature to {@code argFile} in PNG format.
     * 
     * @param argFile to write to
     * @return true if successful
     */
    @SuppressWarnings("javadoc")
    public boolean saveToPNG(File argFile) {
        // A stream is opened here and closed in finally, because the static saveToPNG writes to
        // the stream but does not close it.
        FileOutputStream fos = null;
        try {
            argFile.delete();
            fos = new FileOutputStream(argFile);
            return saveToPNG(this, fos);
        } catch (Exception ee) {
            LOG.error("An exception occured while writing signature to file [" + argFile + "]", ee);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ee) {
                    LOG.info("Exception while closing file output stream.", ee);
                }
            }
        }
    }

    /**
     * Save the signature to the output stream in PNG format
     * 
     * @param argStream to save to
     * @return true if successful
     */
    @SuppressWarnings("javadoc")
    public boolean saveToPNG(OutputStream argStream) {
        return SignatureComponent.saveToPNG(this, argStream);
    }

    /**
     * Set the background color.
     * 
     * @param argColor new background color
     */
    public void setBackgroundColor(Color argColor) {
        _backgroundColor = argColor;
    }

    /**
     * Sets the width to {@code argTargetWidth} during display and resizes accordingly.
     * 
     * @param argTargetWidth width
     */
    public void setScaledWidth(int argTargetWidth) {
        Dimension size = getSize();
        size = getScaledSize(argTargetWidth, size);
        setSize(size);
    }

    /**
     * Sets the signature this component holds.
     * 
     * @param argSignature signature
     */
    public void setSignature(ISignature argSignature) {
        // A repeated set of the same signature is ignored. An error signature never replaces a
        // valid one that is already shown. null always clears.
        if ((signature_ != null)
                && ((signature_ == argSignature) || ((argSignature != null) && argSignature.isError()))) {
            return;
        }

        signature_ = argSignature;

        if (signature_ == null) {
            setMinimumSize(EMPTY_DIMENSION);
            setPreferredSize(EMPTY_DIMENSION);
            setSize(EMPTY_DIMENSION);
        } else {
            // Extents are recomputed from the points. Pen-up markers are negative and so never
            // raise them. The preferred size adds a 100-pixel margin.
            maxX_ = 0;
            maxY_ = 0;

            Point[] points = signature_.getPoints();

            for (Point p : points) {
                maxX_ = Math.max(maxX_, p.x);
                maxY_ = Math.max(maxY_, p.y);
            }

            setMinimumSize(new Dimension(maxX_, maxY_));
            Dimension newSize = new Dimension(maxX_ + 100, maxY_ + 100);
            setPreferredSize(newSize);
            setSize(newSize);
        }

        // A component with no parent is never repainted through the normal path, so it is marked
        // dirty explicitly.
        if (null == getParent()) {
            RepaintManager.currentManager(this).markCompletelyDirty(this);
        }
    }

    /**
     * Returns the largest scale needed to fit the signature into the {@code argSize}.
     * 
     * @param argSize size
     * @return scale
     */
    private double getScale(Dimension argSize) {
        // The scale only ever shrinks, never enlarges. For example, 150x100 for a 300x100
        // signature gives min(0.5, 1.0) = 0.5.
        if (argSize.getWidth() < maxX_ || argSize.getHeight() < maxY_) {
            double scaleX = (argSize.getWidth() / maxX_);
            double scaleY = (argSize.getHeight() / maxY_);
            return Math.min(scaleX, scaleY);
        } else {
            return 1.0;
        }
    }

    /**
     * Creates a buffered image from this component.
     * 
     * @param argImageType to create
     * @return buffered image
     */
    private BufferedImage toBufferedImage(int argImageType) {
        Dimension size = getSize();
        BufferedImage bufferedimage = new BufferedImage(size.width, size.height, argImageType);
        Graphics2D graphics2d = bufferedimage.createGraphics();
        paint(graphics2d);
        return bufferedimage;
    }
}
