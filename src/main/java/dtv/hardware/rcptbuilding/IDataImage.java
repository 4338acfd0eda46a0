package dtv.hardware.rcptbuilding;

/**
 * An image kept as data so it can be embedded inline as a data URI. Width and height are negative
 * when they cannot be determined.
 */
public interface IDataImage {

    /**
     * @return the height of the image in pixels, or a negative number if the height could not be determined.
     */
    int getHeight();

    /**
     * @return the mime type of the image
     */
    String getMimeType();

    /**
     * @return width of the image in pixels, or a negative number if the width could not be determined.
     */
    int getWidth();

    /**
     * Returns an image scaled to the given pixel width. HtmlRcptHelper uses the returned instance,
     * not the receiver.
     */
    IDataImage scaleToWidth(int argWidth);

    /**
     * @return a string containing a data:uri.
     */
    String toDataUriString();

    /**
     * @return a string containing an html img tag.
     */
    String toHtmlImg();
}
