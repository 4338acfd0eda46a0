/*
 * Holds a receipt document's type, locale and emailable flag as a mutable serializable bean. The
 * setters store values without checks, so unset fields stay null and the flag stays false.
 */
package dtv.hardware.rcptbuilding;

import java.io.Serializable;

/**
 * Class to hold info about receipt documents.
 */
public class ReceiptDocInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String documentType;
    /**
     * Locale is kept as a plain string and is not parsed here.
     */
    private String locale;
    private boolean isEmailable;

    //
    // Public Methods
    //

    public String getDocumentType() {
        return documentType;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isEmailable() {
        return isEmailable;
    }

    public void setDocumentType(String argDocumentType) {
        documentType = argDocumentType;
    }

    public void setEmailable(boolean argIsEmailable) {
        isEmailable = argIsEmailable;
    }

    public void setLocale(String argLocale) {
        locale = argLocale;
    }

}
