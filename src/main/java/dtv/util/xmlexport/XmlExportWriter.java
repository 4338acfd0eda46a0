package dtv.util.xmlexport;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

/**
 * Writes XML element by element straight to a writer (nothing is held back, so the writer's
 * content is complete after each call). The document starts with a UTF-8 XML declaration. In
 * indented mode each element begins on a line of its own, two spaces per level; the text of an
 * element is never changed by the indentation. Null values write nothing.
 */
public class XmlExportWriter implements Closeable {

    private final Writer out_;
    private final boolean indent_;
    /** Per open element: whether it holds child elements (true) or text only so far (false). */
    private final Deque<boolean[]> open_ = new ArrayDeque<>();
    private boolean started_;

    /**
     * @param argWriter where the XML goes; closed by {@link #close()}
     * @param argIndent whether to put elements on lines of their own, indented by depth
     */
    public XmlExportWriter(Writer argWriter, boolean argIndent) {
        out_ = argWriter;
        indent_ = argIndent;
    }

    /** Opens an element with the attributes. */
    public void writeHeader(String argTag, XmlExportAttribute... argAttributes) throws IOException {
        // startTag runs before the push, so it marks the parent as having children, not this
        // element.
        startTag(argTag, argAttributes);
        out_.write('>');
        // Starts as false: text-only until a child tag is written.
        open_.push(new boolean[1]);
    }

    public void writeHeader(String argTag, Collection<XmlExportAttribute> argAttributes) throws IOException {
        writeHeader(argTag, argAttributes.toArray(new XmlExportAttribute[0]));
    }

    /** Closes the element last opened. */
    public void writeFooter(String argTag) throws IOException {
        // Pops without checking argTag, so elements must be closed in the order opened. With
        // nothing open, ArrayDeque.pop throws NoSuchElementException.
        boolean[] hasChildren = open_.pop();
        // The newline comes after the pop, at the parent's depth, which lines it up with its
        // opening tag. Text-only elements close inline: <a>text</a>.
        if (hasChildren[0]) {
            newLine();
        }
        out_.write("</" + argTag + ">");
        // A trailing newline is written only when the root element closes.
        if (open_.isEmpty() && indent_) {
            out_.write('\n');
        }
    }

    /** Writes an empty element with the attributes. */
    public void writeElement(String argTag, XmlExportAttribute... argAttributes) throws IOException {
        startTag(argTag, argAttributes);
        out_.write("/>");
    }

    public void writeElement(String argTag, Collection<XmlExportAttribute> argAttributes) throws IOException {
        writeElement(argTag, argAttributes.toArray(new XmlExportAttribute[0]));
    }

    /** Writes an element holding the text (tag shortcut for {@link #writeValue(String, Object, boolean)}). */
    public void writestring(String argTag, String argValue) throws IOException {
        writeValue(argTag, argValue, true);
    }

    /**
     * Writes text into the open element.
     *
     * @param argEscape whether to escape the XML markup characters; false writes the text as is
     */
    public void writeValue(String argValue, boolean argEscape) throws IOException {
        if (argValue != null) {
            // Text does not mark the element as having children, so its footer stays on the same
            // line.
            out_.write(argEscape ? escape(argValue, false) : argValue);
        }
    }

    /** Writes an element holding the value's text. */
    public void writeValue(String argTag, Object argValue, boolean argEscape) throws IOException {
        writeValue(argTag, argValue, argEscape, null);
    }

    /** Writes an element with the attributes holding the value's text. */
    public void writeValue(String argTag, Object argValue, boolean argEscape,
            Collection<XmlExportAttribute> argAttributes) throws IOException {
        // A null value writes no element at all, not an empty one.
        if (argValue != null) {
            writeHeader(argTag, (argAttributes == null) ? new XmlExportAttribute[0]
                : argAttributes.toArray(new XmlExportAttribute[0]));
            writeValue(String.valueOf(argValue), argEscape);
            writeFooter(argTag);
        }
    }

    public void flush() throws IOException {
        out_.flush();
    }

    /** Closes the underlying writer. */
    @Override
    public void close() throws IOException {
        // No closing tags are added for elements still open.
        out_.close();
    }

    private void startTag(String argTag, XmlExportAttribute[] argAttributes) throws IOException {
        // The first tag gets the declaration and no leading newline. Every later tag starts a new
        // line at the current depth; depth 2 gives "\n" plus four spaces.
        if (!started_) {
            started_ = true;
            out_.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            if (indent_) {
                out_.write('\n');
            }
        }
        else {
            if (!open_.isEmpty()) {
                open_.peek()[0] = true;
            }
            newLine();
        }
        StringBuilder sb = new StringBuilder().append('<').append(argTag);
        for (XmlExportAttribute a : argAttributes) {
            // Attributes with a null value are left out.
            if (a.value_ != null) {
                sb.append(' ').append(a.name_).append("=\"").append(escape(a.value_, true)).append('"');
            }
        }
        out_.write(sb.toString());
    }

    private void newLine() throws IOException {
        if (indent_) {
            out_.write('\n');
            out_.write("  ".repeat(open_.size()));
        }
    }

    /**
     * In attribute mode, quotes, newlines and tabs become references, since attribute
     * normalization would turn raw whitespace into spaces. '\r' is always encoded because parsers
     * turn a raw CR into LF. For example, escape("a<b", false) gives "a&lt;b".
     */
    private static String escape(String argText, boolean argAttribute) {
        StringBuilder sb = new StringBuilder(argText.length() + 16);
        for (char c : argText.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append(argAttribute ? "&quot;" : "\""); break;
                case '\n': sb.append(argAttribute ? "&#10;" : "\n"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append(argAttribute ? "&#9;" : "\t"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
