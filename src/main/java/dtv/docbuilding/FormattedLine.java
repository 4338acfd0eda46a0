package dtv.docbuilding;

import dtv.docbuilding.types.DocBuilderAlignmentType;
import dtv.util.xml.DomUtils;
import dtv.util.xmlexport.XmlExportAttribute;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A line of fields laid out once the line width is known.
 * <p>
 * A field without a column follows the field before it. A field with a column is anchored there
 * (a negative column counts from the right edge, so -1 is the last position): a LEFT field starts
 * at its anchor, a RIGHT field ends just before it, a CENTERED field is centred on it. A field that
 * overlaps earlier fields cuts those of lower priority; one of equal or higher priority makes it
 * move right instead. A line without anchored fields is aligned as a whole. With cutting
 * on, nothing passes the line width. With field separators on, the fields are joined by "%!!%"
 * and anchored fields carry "%||*column*||%", for the right-to-left line transformers.
 */
public class FormattedLine implements IWidthAwareString, Serializable {

    /**
     * Serial form version; Field has its own.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Put between the pieces of a line, including the space padding, only when field separators
     * are on.
     */
    private static final String SEPARATOR = "%!!%";

    private final Field[] fields_;
    private final DocBuilderAlignmentType alignment_;
    private final String rowStyle_;
    private final boolean cut_;
    private final boolean separate_;

    /**
     * @param argFields the fields, in line order
     * @param argAlignment alignment of a line without anchored fields
     * @param argRowStyle markup put in front of the whole line (e.g. "%R%"), may be empty
     * @param argCut true to cut what passes the line width
     */
    public FormattedLine(Field[] argFields, DocBuilderAlignmentType argAlignment, String argRowStyle, boolean argCut) {
        // Field separators stay off.
        this(argFields, argAlignment, argRowStyle, argCut, false);
    }

    /**
     * @param argSeparate true to mark the fields for the line transformers
     */
    public FormattedLine(Field[] argFields, DocBuilderAlignmentType argAlignment, String argRowStyle, boolean argCut,
            boolean argSeparate) {
        fields_ = argFields;
        // A null alignment becomes LEFT, which means a line without anchored fields is never
        // shifted.
        alignment_ = (argAlignment == null) ? DocBuilderAlignmentType.LEFT : argAlignment;
        rowStyle_ = (argRowStyle == null) ? "" : argRowStyle;
        cut_ = argCut;
        separate_ = argSeparate;
    }

    /**
     * Reads back what writeXml writes. A missing or empty column means the field follows the one
     * before. The priority attribute must be a number, or parseInt throws. The separator flag is
     * not in the XML, so the caller supplies it.
     */
    static FormattedLine fromXml(Element argElement, boolean argSeparate) {
        List<Field> fields = new ArrayList<>();
        for (Element e : DomUtils.getChildElements(argElement)) {
            String col = e.getAttribute("column");
            fields.add(new Field(col.isEmpty() ? null : Integer.valueOf(col),
                new FormattedString(e.getAttribute("prefix"), DomUtils.getElementValue(e), e.getAttribute("suffix")),
                DocBuilderAlignmentType.forName(e.getAttribute("alignment")),
                Integer.parseInt(e.getAttribute("priority"))));
        }
        return new FormattedLine(fields.toArray(new Field[0]),
            DocBuilderAlignmentType.forName(argElement.getAttribute("alignment")), argElement.getAttribute("style"),
            Boolean.parseBoolean(argElement.getAttribute("cut")), argSeparate);
    }

    @Override
    public String toString() {
        // With width 0, negative columns clamp to 0, nothing is cut and the line is never aligned.
        return toString(0);
    }

    @Override
    public String toString(int argWidth) {
        int n = fields_.length;
        int[] start = new int[n];
        int[] len = new int[n];
        boolean anchored = false;
        int pos = 0;
        for (int i = 0; i < n; i++) {
            Field f = fields_[i];
            // Only the contents take room; prefix and suffix markup is not counted.
            len[i] = f.text_.contents_.length();
            if (f.column_ == null) {
                start[i] = pos;
            } else {
                anchored = true;
                // For example, column -1 on a 40-wide line anchors at 39.
                int anchor = (f.column_ >= 0) ? f.column_ : (argWidth + f.column_);
                if (f.alignment_ == DocBuilderAlignmentType.RIGHT) {
                    // RIGHT ends just before the anchor: anchor 39 and length 5 give start 34,
                    // filling 34 to 38.
                    anchor -= len[i];
                } else if (f.alignment_ == DocBuilderAlignmentType.CENTERED) {
                    // CENTERED: anchor 20 and length 5 give start 18, since 5/2 is 2.
                    anchor -= len[i] / 2;
                }
                // Never starts before column 0, even when a right or negative anchor would.
                start[i] = Math.max(0, anchor);
            }
            // Walks back only while earlier fields reach past this start, nearest first, and stops
            // at the first one that doesn't.
            for (int j = i - 1; j >= 0 && start[j] + len[j] > start[i]; j--) {
                if (fields_[j].priority_ < f.priority_) {
                    // A lower-priority field is shortened to end where this one starts. Its length
                    // can drop to 0.
                    len[j] = Math.max(0, start[i] - start[j]);
                } else {
                    // An equal or higher-priority field keeps its text, so this one starts right
                    // after it.
                    start[i] = start[j] + len[j];
                    break;
                }
            }
            // An unanchored field after this one starts here.
            pos = start[i] + len[i];
        }
        // Whole-line alignment applies only without anchors and with room left. For example, width
        // 40 and 10 used give RIGHT a shift of 30 and CENTERED a shift of 15.
        if (!anchored && pos < argWidth && alignment_ != DocBuilderAlignmentType.LEFT) {
            int shift = (alignment_ == DocBuilderAlignmentType.RIGHT) ? (argWidth - pos) : ((argWidth - pos) / 2);
            for (int i = 0; i < n; i++) {
                start[i] += shift;
            }
        }
        List<String> pieces = new ArrayList<>();
        int cursor = 0;
        for (int i = 0; i < n; i++) {
            // Cutting needs a known width. For example, start 38, length 5 and width 40 give end
            // 40, so 2 characters are kept.
            int end = (cut_ && argWidth > 0) ? Math.min(start[i] + len[i], argWidth) : (start[i] + len[i]);
            // A field cut to nothing is dropped with its markup and marker.
            if (end <= start[i]) {
                continue;
            }
            // Gaps are filled with spaces. cursor counts contents only, so markup never shifts
            // columns.
            if (start[i] > cursor) {
                pieces.add(" ".repeat(start[i] - cursor));
            }
            Field f = fields_[i];
            // The marker carries the configured column, which may be negative, not the computed
            // start.
            String marker = (separate_ && f.column_ != null) ? ("%||*" + f.column_ + "*||%") : "";
            pieces.add(marker + f.text_.prefix_ + f.text_.contents_.substring(0, end - start[i]) + f.text_.suffix_);
            cursor = end;
        }
        // The row style goes ahead of everything, including leading spaces.
        return rowStyle_ + String.join(separate_ ? SEPARATOR : "", pieces);
    }

    /**
     * Written as read by fromXml. The column is written only when set, so it reads back as null.
     * The separator flag is not written.
     */
    void writeXml(XmlExportWriter argWriter) throws IOException {
        argWriter.writeHeader("fline", new XmlExportAttribute[] {
            new XmlExportAttribute("alignment", alignment_.getName()), new XmlExportAttribute("style", rowStyle_),
            new XmlExportAttribute("cut", String.valueOf(cut_))});
        for (Field f : fields_) {
            List<XmlExportAttribute> l = new ArrayList<>();
            if (f.column_ != null) {
                l.add(new XmlExportAttribute("column", f.column_.toString()));
            }
            l.add(new XmlExportAttribute("alignment", f.alignment_.getName()));
            l.add(new XmlExportAttribute("priority", String.valueOf(f.priority_)));
            l.add(new XmlExportAttribute("prefix", f.text_.prefix_));
            l.add(new XmlExportAttribute("suffix", f.text_.suffix_));
            argWriter.writeHeader("field", l.toArray(new XmlExportAttribute[0]));
            argWriter.writeValue(f.text_.contents_, true);
            argWriter.writeFooter("field");
        }
        argWriter.writeFooter("fline");
    }

    /**
     * One field of a line.
     */
    public static class Field implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * null means the field follows the one before instead of being anchored.
         */
        final Integer column_;
        final FormattedString text_;
        final DocBuilderAlignmentType alignment_;
        final int priority_;

        /**
         * @param argColumn the anchor column, or null to follow the field before
         * @param argText the text
         * @param argAlignment alignment on the anchor
         * @param argPriority fields of lower priority are cut first
         */
        public Field(Integer argColumn, FormattedString argText, DocBuilderAlignmentType argAlignment, int argPriority) {
            column_ = argColumn;
            text_ = argText;
            // A null alignment means LEFT: the field starts at its anchor.
            alignment_ = (argAlignment == null) ? DocBuilderAlignmentType.LEFT : argAlignment;
            priority_ = argPriority;
        }
    }
}
