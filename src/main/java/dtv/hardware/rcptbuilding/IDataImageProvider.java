package dtv.hardware.rcptbuilding;

/**
 * Implementations return an image marking a blank rather than null when nothing resolves.
 * HtmlRcptHelper calls methods on the result without a null check.
 */
public interface IDataImageProvider {
    /**
     * Provides a data image for the given name.<br>
     * <br>
     * The provider may modify the given file name or ignore it completely; for example, if the provider will attempt to resolve a variation of the given name; such
     * as adding an organization ID, choosing a different file extension, etc.
     *
     * @param argFileName
     *            the filename to load
     * @param argOrganizationId
     *            the organization ID of the source that the image belongs to
     * @return the resolved data image, or one that indicates a blank image should be used instead
     */
    IDataImage getDataImage(long argOrganizationId, String argFileName);
}
