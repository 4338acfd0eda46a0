package dtv.docbuilding;

import java.io.IOException;

/**
 * Builds one type of document from its sections.
 *
 * @param <T> the type of the key naming the document type
 */
public interface IDocBuilder<T> {

    /**
     * Adds a section reference whose elements build adds to the document.
     */
    void addSection(DocSectionRef argSection);

    /**
     * Adds the elements of all sections, built from argSource, to argDoc.
     *
     * @return argDoc
     * @throws IOException if an element cannot be made
     */
    <D extends IPosDocument> D build(D argDoc, Object argSource, IDocElementFactory argFactory) throws IOException;

    T getDocType();

    /**
     * @return the locale of the documents, e.g. "en_US", or null/empty for the current one
     */
    String getLocale();

    /**
     * Which printer the built documents go to, with its backup.
     */
    IPrinterTargetInfo getPrinterTargetInfo();

    /**
     * @return true if the documents are printed ahead of others
     */
    boolean getPriority();

    /**
     * @return true if the documents are e-mailed rather than printed
     */
    boolean isEmailDoc();

    /**
     * When on, formatted lines mark their fields for the line transformers; see FormattedLine.
     */
    void setIncludeFieldSeparator(boolean argIncludeFieldSeparator);

    void setLocale(String argLocale);

    void setPrinterTargetInfo(IPrinterTargetInfo argTargetInfo);
}
