package dtv.hardware.fiscal.elements;

import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Fiscal command carrying transaction barcode data to print.
 */
public class FiscalTransBarcodeCommand implements IXmlExportable, Serializable {

    private static final long serialVersionUID = -5288185509973003771L;
// To hold the barcode data to print
    private final String barcodeData_;

    /**
     * Creates an instance based on the contents of <code>argXmlElement</code>.
     *
     * @param argXmlElement An XML element
     * @return Instance based on <code>argXmlElement</code>
     */
    public static FiscalTransBarcodeCommand fromXml(Element argXmlElement) {
        String content = DomUtils.getElementValue(argXmlElement);
        return new FiscalTransBarcodeCommand(content);
    }

    /**
     * Instantiates a FiscalTransBarcodeCommand object.
     *
     * @param argBarcodeData barcode data
     */
    public FiscalTransBarcodeCommand(String argBarcodeData) {
        barcodeData_ = argBarcodeData;
    }

    /**
     * Returns the barcode.
     *
     * @return the barcodeData
     */
    public String getBarcodeData() {
        return barcodeData_;
    }

    /**
     * Overrides {@link IXmlExportable#writeXml(XmlExportWriter)}.
     *
     * @param w XML container
     * @exception IOException If an IO error occurs during the write
     */
    @Override
    public void writeXml(XmlExportWriter w) throws IOException {
        // No attributes are written; the barcode travels only as element text.
        List<XmlExportAttribute> l = new LinkedList<>();

        w.writeHeader("fiscaltransbarcodecommand",
                l.toArray(new XmlExportAttribute[l.size()]));

        // The barcode text is written exactly as given, and fromXml reads it back as the element
        // value.
        w.writeValue(barcodeData_, true);

        w.writeFooter("fiscaltransbarcodecommand");
    }

}
