/*
 * Immutable pair of printer type names that is written to one XML element and read back from it.
 */
package dtv.docbuilding;

import dtv.util.StringUtils;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * A printer type and its backup; written as &lt;targetinfo printer="" backup=""/&gt;.
 */
public class DefaultPrinterTargetInfo implements IPrinterTargetInfo {

    private static final long serialVersionUID = 1L;

    private final String printerType_;
    private final String backupPrinterType_;

    /**
     * Reads what {@link #writeXml(XmlExportWriter)} wrote; a missing backup gives null.
     */
    public static IPrinterTargetInfo fromXml(Element argElement) {
        // DOM getAttribute returns an empty string for an absent attribute. So a missing or empty
        // backup comes back as null, while a missing printer attribute is kept as an empty string.
        String backup = argElement.getAttribute("backup");
        return new DefaultPrinterTargetInfo(argElement.getAttribute("printer"),
            StringUtils.isEmpty(backup) ? null : backup);
    }

    public DefaultPrinterTargetInfo(String argPrinterType, String argBackupPrinterType) {
        printerType_ = argPrinterType;
        backupPrinterType_ = argBackupPrinterType;
    }

    @Override
    public String getBackupPrinterType() {
        return backupPrinterType_;
    }

    @Override
    public String getPrinterType() {
        return printerType_;
    }

    @Override
    public String toString() {
        return "printer=" + printerType_ + ",backup=" + backupPrinterType_;
    }

    @Override
    public void writeXml(XmlExportWriter argWriter) throws IOException {
        // Each type goes through StringUtils.nonNull before it becomes an attribute, and fromXml
        // turns an empty backup back into null.
        argWriter.writeElement("targetinfo", new XmlExportAttribute[] {
            new XmlExportAttribute("printer", StringUtils.nonNull(printerType_)),
            new XmlExportAttribute("backup", StringUtils.nonNull(backupPrinterType_))});
    }
}
