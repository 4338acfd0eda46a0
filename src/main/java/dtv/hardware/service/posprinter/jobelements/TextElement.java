/*
 * Holds a block of print job text. append accumulates text in a transient buffer and copies it
 * into contents_. setContents decodes the XML form into contents_ and reseeds the buffer with it.
 * getContents returns the encoded form that writeXml stores in the c attribute.
 */
package dtv.hardware.service.posprinter.jobelements;

import dtv.util.EncodingHelper;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import org.w3c.dom.Element;

public class TextElement extends AbstractRemoteJobElement {

    private static final long serialVersionUID = 7372522590456733451L;
    public static final String TAG = "t";

    public static TextElement fromXml(Element argXmlElement) {
        TextElement res = new TextElement();

        res.setContents(getStringAttribute(argXmlElement, "c"));

        return res;
    }

    private String contents_ = "";
    private transient final StringBuffer sb_ = new StringBuffer();


    public void append(String text) {
        sb_.append(text);
        // contents_ is refreshed after each append, so the getters read it directly and never
        // touch the buffer.
        contents_ = sb_.toString();
    }


    /**
     * Returns the contents_.
     *
     * @return Returns the contents_.
     */
    public String getContents() {
        return EncodingHelper.encode(contents_, true);
    }

    public Collection<String> getLines() {
        // Splits only on newline, and split drops trailing empty strings, so "a\nb\n" gives two
        // lines while empty text gives one empty line.
        return Arrays.asList(contents_.split("\n"));
    }

    /**
     * Sets the contents_.
     *
     * @param newValue The contents_ to set.
     */
    public void setContents(String newValue) {
        contents_ = EncodingHelper.decode(newValue, true);
        sb_.setLength(0);
        sb_.append(contents_);
    }

    @Override
    public void writeXml(XmlExportWriter argW) throws IOException {
        Collection<XmlExportAttribute> attrs = new LinkedList<XmlExportAttribute>();

        addStringAttribute(attrs, "c", getContents());

        argW.writeElement(TAG, attrs);
    }
}
