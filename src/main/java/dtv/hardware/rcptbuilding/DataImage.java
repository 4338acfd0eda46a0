package dtv.hardware.rcptbuilding;

import dtv.util.Base64;
import dtv.util.ByteUtils;
import dtv.util.FileUtils;
import dtv.util.ImageUtils;
import dtv.util.image.IImageInformation;
import dtv.util.image.UnsupportedImageTypeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A method of containing a Data URI image.
 * 
 */
public class DataImage implements IDataImage {

    private static final Logger logger_ = LogManager.getLogger(DataImage.class);

    /**
     * Returns a blank image, with width etc. of one pixel. The underlying Data URI is a 1x1 GIF.
     */
    public static DataImage forBlank() {
        try {
            // Built from a fixed embedded GIF; failing to parse it means a broken runtime, so it
            // is raised as an Error, not a checked exception.
            return new DataImage(
                    Base64.base64ToByteArray("R0lGODlhAQABAIAAAMDAwAAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));
        }
        catch (UnsupportedImageTypeException ex) {
            throw new Error(ex);
        }
    }

    /**
     * No-exception convenience method. Returns a blank image if the underlying array does not
     * represent a supported image type.
     * 
     * @param argBytes image contents
     * @param argLogger optional logger
     */
    public static DataImage forByteArraySafe(byte[] argBytes, Logger argLogger) {
        try {
            return new DataImage(argBytes);
        }
        catch (Exception ex) {
            // With no logger given, failures are logged only at debug level; a given logger gets
            // them at error level.
            if (argLogger == null) {
                logger_.debug("CAUGHT EXCEPTION", ex);
            }
            else {
                argLogger.error("CAUGHT EXCEPTION", ex);
            }

            // Any failure, including a missing file or null bytes, gives the blank 1x1 image,
            // never null.
            return DataImage.forBlank();
        }
    }

    /**
     * No-exception convenience method. Returns a blank image if the named file does not contain a
     * supported image type.
     * 
     * @param argFileName name of the image file
     * @param argLogger optional logger
     */
    public static DataImage forFileNameSafe(String argFileName, Logger argLogger) {
        try {
            return new DataImage(argFileName);
        }
        catch (Exception ex) {
            if (argLogger == null) {
                logger_.debug("CAUGHT EXCEPTION", ex);
            }
            else {
                argLogger.error("CAUGHT EXCEPTION", ex);
            }

            return DataImage.forBlank();
        }
    }

    protected final byte[] contents_;
    protected final int width_, height_;
    protected final String mimeType_;

    /**
     * Constructor.
     * 
     * @param argContents image contents
     * @throws UnsupportedImageTypeException
     */
    public DataImage(byte[] argContents) throws UnsupportedImageTypeException {
        // The array is kept as given, not copied, so changes made by the caller later alter the
        // encoded image.
        contents_ = argContents;

        final IImageInformation imageInfo = ImageUtils.getImageInfo(contents_);
        width_ = imageInfo.getWidth();
        height_ = imageInfo.getHeight();
        mimeType_ = imageInfo.getMimeType();
    }

    /**
     * Constructor.
     * 
     * @param argImageFile image file
     * @throws FileNotFoundException
     * @throws IOException
     * @throws UnsupportedImageTypeException
     */
    public DataImage(File argImageFile) throws FileNotFoundException, IOException,
            UnsupportedImageTypeException {
        this(FileUtils.loadFileBytes(argImageFile));
    }

    /**
     * Constructor.
     * 
     * @param argInput stream holding the image contents
     * @throws FileNotFoundException
     * @throws IOException
     * @throws UnsupportedImageTypeException
     */
    public DataImage(InputStream argInput) throws FileNotFoundException, IOException,
            UnsupportedImageTypeException {
        this(ByteUtils.getBytes(argInput));
    }

    /**
     * Constructor.
     * 
     * @param argFileName name of the image file
     * @throws FileNotFoundException
     * @throws IOException
     * @throws UnsupportedImageTypeException
     */
    public DataImage(String argFileName) throws FileNotFoundException, IOException,
            UnsupportedImageTypeException {
        this(new File(argFileName));
    }

    /**
     * Constructor used for scaling.
     * 
     * @param other original image
     * @param width new width
     * @param height new height
     */
    protected DataImage(DataImage other, int width, int height) {
        // A scaled copy shares the same bytes and MIME type; only the reported width and height
        // change, and the image data is not resampled.
        contents_ = other.contents_;
        width_ = width;
        height_ = height;
        mimeType_ = other.mimeType_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getHeight() {
        return height_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMimeType() {
        return mimeType_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getWidth() {
        return width_;
    }

    /**
     * {@inheritDoc} Scales the image down proportionally if it is wider than the given width.
     */
    @Override
    public IDataImage scaleToWidth(int argMaxWidth) {
        // Never scales up; an image at or below the limit is returned unchanged.
        if (width_ <= argMaxWidth) {
            return this;
        }

        final double scale = (double) argMaxWidth / width_;
        // Height is truncated, for example 400x150 scaled to width 300 gives 0.75 and height 112.
        final int height = (int) (height_ * scale);

        return new DataImage(this, argMaxWidth, height);
    }

    /**
     * Returns a Data URI representation of this instance.
     * 
     * @return Data URI content string
     */
    @Override
    public String toDataUriString() {
        return "data:" + mimeType_ 
                + ";base64,"
                + Base64.byteArrayToBase64(contents_);
    }

    /**
     * {@inheritDoc} Returns an html/img tag built using the Data URI.
     */
    @Override
    public String toHtmlImg() {
        // Width and height come from the stored values, so a scaled image is drawn smaller from
        // the full-size data.
        return "<img alt=\"\" width=\"" + width_
                + "\" height=\"" + height_
                + "\" src=\"" + toDataUriString()
                + "\">";
    }

    /**
     * Convenience method; delegates to {@link #toDataUriString()}.
     */
    @Override
    public String toString() {
        return toDataUriString();
    }
}
