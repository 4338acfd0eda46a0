/*
 * Represents a receipt page break that carries a percentage, 100 unless XML gives another value.
 * getLines renders it as a single escape-sequence line built from that percentage. writeXml and
 * fromXml carry the percentage through the percentage attribute, so it round-trips.
 */
package dtv.hardware.rcptbuilding;

import dtv.docbuilding.IDocElement;
import dtv.docbuilding.IPageBreakElement;
import dtv.docbuilding.trace.ITracer;
import dtv.util.StringUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

public final class RcptPageBreakElement extends AbstractRcptElement
        implements IPageBreakElement, IXmlExportable {

    private static final Logger logger_ = LogManager.getLogger(RcptPageBreakElement.class);
    private static final long serialVersionUID = -2959450033124549729L;
    private final int percentage_;

    public static IDocElement fromXml(Element argXmlElement) {
        String attr = argXmlElement.getAttribute("percentage");
        int percentage = 100;
        // An absent attribute keeps 100, and an unparseable one is logged and also keeps 100,
        // unlike the integer helpers in the other element classes, which return 0.
        if (!StringUtils.isEmpty(attr)) {
            try {
                percentage = Integer.parseInt(attr);
            } catch (Exception ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }
        return new RcptPageBreakElement(percentage);
    }

    public RcptPageBreakElement() {
        this(100);
    }

    /**
     * Private, so percentages other than 100 come only from fromXml or clone.
     */
    private RcptPageBreakElement(int argPercentage) {
        percentage_ = argPercentage;
    }

    @Override
    public Object clone() {
        return new RcptPageBreakElement(percentage_);
    }

    @Override
    public List<? extends Object> getLines() {
        List<Object> rtn = new ArrayList<>(1);
        // For the default of 100, the line is the escape character followed by |100P.
        rtn.add("\u001b|" + Integer.toString(percentage_) + "P");
        return rtn;
    }

    @Override
    public int getPercentage() {
        return percentage_;
    }

    @Override
    public boolean isTextAppendable() {
        return false;
    }

    @Override
    public String toString() {
        return "DefaultPageBreakElement (" + percentage_ + "%)";
    }

    @Override
    public void trace(ITracer argTracer) {
        // nothing to do
    }

    @Override
    public void writeXml(XmlExportWriter w) throws IOException {
        w.writeElement("pagebreak",
                new XmlExportAttribute[] {
                    new XmlExportAttribute("percentage", String.valueOf(percentage_))});
    }
}
