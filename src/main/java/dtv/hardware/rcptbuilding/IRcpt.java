package dtv.hardware.rcptbuilding;

import dtv.docbuilding.IPrintablePosDocument;
import dtv.util.xmlexport.IXmlExportable;

/**
 * Defines the standard functions for a receipt.
 *
 */
public interface IRcpt extends IPrintablePosDocument, IXmlExportable {

    /**
     * Return the document identifier key
     *
     * @return
     */
    String getDocumentId();

    /**
     * Return the number of times this document has been printed.
     *
     * @return
     */
    int getPrintCount();

    /**
     * Return the priority flag for the receipt.
     *
     * @return
     */
    boolean getPriority();

    /**
     * Set the document identifier key.
     *
     * @param argDocumentId
     */
    void setDocumentId(String argDocumentId);

    /**
     * Set the number of times this document has been printed.
     *
     * @param argPrintCount
     */
    void setPrintCount(int argPrintCount);

    /**
     * Set the priority flag for this receipt.
     *
     * @param argPriority
     */
    void setPriority(boolean argPriority);
}
