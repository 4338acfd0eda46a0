/*
 * Holds an ordered, growable list of text lines, each a plain String or a FormattedLine that is
 * laid out only once the width is known. PrintablePosDocument grows it through appendLines when
 * later text follows. writeXml writes the lines and fromXml reads them back.
 */
package dtv.docbuilding;

import dtv.docbuilding.trace.ITracer;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Lines of text; written as &lt;text&gt; with a &lt;line&gt; per plain line and an &lt;fline&gt;
 * per {@link FormattedLine}.
 */
public class PrintableTextElement implements ITextElement, IXmlExportable {

    private static final long serialVersionUID = 1L;

    private final List<Object> lines_;

    /**
     * Reads what {@link #writeXml(XmlExportWriter)} wrote.
     *
     * @param argIncludeFieldSeparator whether formatted lines mark their fields
     */
    public static PrintableTextElement fromXml(Element argElement, boolean argIncludeFieldSeparator) {
        // Each child element becomes one line, in document order; any child that is not "fline" is
        // read back as its text.
        List<Object> lines = new ArrayList<>();
        for (Element e : DomUtils.getChildElements(argElement)) {
            // The XML holds no field-separator flag, so the caller supplies it for every formatted
            // line.
            lines.add("fline".equals(e.getNodeName()) ? FormattedLine.fromXml(e, argIncludeFieldSeparator)
                : DomUtils.getElementValue(e));
        }
        return new PrintableTextElement(lines);
    }

    public PrintableTextElement(String[] argLines) {
        // Arrays.asList gives a fixed-size list; the other constructor copies it into an ArrayList
        // so appendLines can still add.
        this(Arrays.asList(argLines));
    }

    public PrintableTextElement(Collection<? extends Object> argLines) {
        // Copying keeps later appends from changing the caller's collection.
        lines_ = new ArrayList<>(argLines);
    }

    /**
     * Adds lines at the end.
     */
    public void appendLines(List<? extends Object> argLines) {
        lines_.addAll(argLines);
    }

    @Override
    public Object clone() {
        // The clone gets its own list, but the line objects in it are shared with this element.
        return new PrintableTextElement(lines_);
    }

    @Override
    public List<? extends Object> getLines() {
        // The live list is returned rather than a copy, so changes to it by the caller reach this
        // element.
        return lines_;
    }

    @Override
    public boolean isTextAppendable() {
        // Always true, so a document merges any following appendable text into this element.
        return true;
    }

    @Override
    public String toString() {
        return "PrintableTextElement" + lines_;
    }

    @Override
    public void trace(ITracer argTracer) {
        argTracer.endNode(argTracer.startNode("TEXT (" + lines_.size() + " lines)"));
    }

    @Override
    public void writeXml(XmlExportWriter argWriter) throws IOException {
        argWriter.writeHeader("text", new XmlExportAttribute[0]);
        for (Object line : lines_) {
            // A FormattedLine keeps its fields so it can be laid out again; any other line is
            // written as its String.valueOf text and comes back as a plain String.
            if (line instanceof FormattedLine) {
                ((FormattedLine) line).writeXml(argWriter);
            } else {
                argWriter.writeValue("line", String.valueOf(line), true);
            }
        }
        argWriter.writeFooter("text");
    }
}
