package dtv.docbuilding;

import dtv.util.xmlexport.IXmlExportable;

import java.io.Serializable;

/**
 * Which printer a document goes to: a printer type of the hardware configuration and its backup.
 */
public interface IPrinterTargetInfo extends IXmlExportable, Serializable {

    /**
     * @return the type to use when the main printer fails, or null
     */
    String getBackupPrinterType();

    /**
     * The printer type tried first; getBackupPrinterType names the one used when it fails.
     */
    String getPrinterType();
}
