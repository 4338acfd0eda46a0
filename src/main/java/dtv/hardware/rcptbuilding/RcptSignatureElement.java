/*
 * Wraps signature content and an alignment as a receipt document element, and converts it to and
 * from XML. fromXml reads the alignment attribute as a JPOS integer and the element text as the
 * content, then goes through the constructor. The constructor rejects empty content and turns a
 * null alignment into center. writeXml emits the same integer attribute and text, so its output is
 * in the form fromXml parses.
 */
package dtv.hardware.rcptbuilding;

import dtv.docbuilding.IDocElement;
import dtv.docbuilding.ISignatureElement;
import dtv.docbuilding.trace.ITracer;
import dtv.pos.iframework.hardware.AlignmentType;
import dtv.util.StringUtils;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Receipt element for signature image.
 *
 */
public final class RcptSignatureElement extends AbstractRcptElement
    implements ISignatureElement, IXmlExportable {

    private static final long serialVersionUID = 1L;
    private static final Logger logger_ = LogManager.getLogger(RcptSignatureElement.class);
    private final String content_;
    private final AlignmentType alignment_;

    /**
     * Reads an xml element and creates a {@link RcptSignatureElement}.
     *
     * @param argXmlElement The xml element to be converted into an {@link IDocElement}.
     * @return A new {@link RcptSignatureElement}.
     */
    public static IDocElement fromXml(Element argXmlElement) {
        // Starts at center's JPOS value so that a missing or unparseable attribute still yields
        // center alignment; a bad number is logged and the default kept.
        int alignmentInt = AlignmentType.CENTER.toJposEnum();
        String attr = argXmlElement.getAttribute("alignment");
        if (!StringUtils.isEmpty(attr)) {
            try {
                alignmentInt = Integer.parseInt(attr);
            } catch (Exception ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }
        AlignmentType alignment = AlignmentType.forJposEnum(alignmentInt);
        // The element's own text is the content; empty text makes the constructor throw
        // IllegalArgumentException.
        String content = DomUtils.getElementValue(argXmlElement);

        return new RcptSignatureElement(content, alignment);
    }

    public RcptSignatureElement(String argContent, AlignmentType argAlignment) {
        if (StringUtils.isEmpty(argContent)) {
            throw new IllegalArgumentException("empty signature content not allowed");
        }
        content_ = argContent;
        // A null alignment falls back to CENTER, so getAlignment and writeXml never see null.
        alignment_ = (argAlignment == null) ? AlignmentType.CENTER : argAlignment;
    }

    //
    // Public Methods
    //

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() {
        // Builds a new element from the same content and alignment through the constructor, so its
        // checks run again.
        return new RcptSignatureElement(content_, alignment_);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AlignmentType getAlignment() {
        return alignment_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getContent() {
        return content_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("';alignment='");
        sb.append(alignment_);
        sb.append("';content='");
        sb.append(content_);
        sb.append("'");
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void trace(ITracer argTracer) {
        // The fixed label is passed together with hashCode(); the content itself is not traced.
        String node = argTracer.startNode("SIGNATURE", hashCode());
        argTracer.endNode(node);
    }

    @Override
    public void writeXml(XmlExportWriter w) throws IOException {
        List<XmlExportAttribute> l = new LinkedList<XmlExportAttribute>();
        // Alignment is written as its JPOS integer, matching the integer parse in fromXml.
        l.add(new XmlExportAttribute("alignment", String.valueOf(alignment_.toJposEnum())));
        w.writeHeader("signature", l.toArray(new XmlExportAttribute[l.size()]));
        w.writeValue(content_, true);
        w.writeFooter("signature");
    }

}
