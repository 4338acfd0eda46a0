package dtv.util.image;

/**
 * Size and type of an image.
 */
public interface IImageInformation {

    int getWidth();

    int getHeight();

    /** e.g. "image/png" */
    String getMimeType();
}
