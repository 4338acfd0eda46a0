package dtv.docbuilding;

/**
 * A built document that can be printed.
 */
public interface IPrintablePosDocument extends IPosDocument {

    /**
     * With PrintablePosDocument, merged text means there can be fewer elements than appendElement
     * calls.
     */
    IDocElement[] getElements();

    /**
     * @return the locale of the document text, e.g. "en_US"
     */
    String getLocale();

    IPrinterTargetInfo getPrinterTargetInfo();

    /**
     * @return true if text lines mark their fields for the line transformer
     */
    boolean isIncludeFieldSeparator();

    void setIncludeFieldSeparator(boolean argIncludeFieldSeparator);

    void setLocale(String argLocale);

    void setPrinterTargetInfo(IPrinterTargetInfo argTargetInfo);
}
