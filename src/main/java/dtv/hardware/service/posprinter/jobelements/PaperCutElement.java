/*
 * Records a paper cut request for a print job as a percentage, written as an empty c element whose
 * p attribute appears only when the percentage is not 100.
 */
package dtv.hardware.service.posprinter.jobelements;

import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;

import org.w3c.dom.Element;

public class PaperCutElement extends AbstractRemoteJobElement {

    private static final long serialVersionUID = -2857884153007247112L;
    public static final String TAG = "c";

    public static PaperCutElement fromXml(Element argXmlElement) {
        PaperCutElement res = new PaperCutElement();

        res.setPercentage(getIntAttribute(argXmlElement, "p", 100));

        return res;
    }

    private int percentage_ = 100;

    /**
     * Returns the percentage_.
     *
     * @return Returns the percentage_.
     */
    public int getPercentage() {
        return percentage_;
    }

    /**
     * Sets the percentage_.
     *
     * @param newValue The percentage_ to set.
     */
    public void setPercentage(int newValue) {
        percentage_ = newValue;
    }

    @Override
    public void writeXml(XmlExportWriter argW) throws IOException {
        Collection<XmlExportAttribute> attrs
                = new LinkedList<XmlExportAttribute>();

        // 100 is the field default and the attribute default on both read and write, so a full cut
        // writes no attribute and a missing attribute reads back as 100, while 0 is written
        // explicitly.
        addIntAttribute(attrs, "p", percentage_, 100);

        argW.writeElement(TAG, attrs);
    }
}
