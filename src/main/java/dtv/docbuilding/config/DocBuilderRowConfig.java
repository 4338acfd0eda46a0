/*
 * Lays out one text row of fields. makeMember binds each field to its named formatter. buildDoc
 * asks each field for its formatted value and wraps them in a single FormattedLine. It then
 * appends one text element per call.
 */
package dtv.docbuilding.config;

import dtv.docbuilding.DocSectionMap;
import dtv.docbuilding.FormattedLine;
import dtv.docbuilding.IDocBuilderSectionMember;
import dtv.docbuilding.IDocElementFactory;
import dtv.docbuilding.IPosDocument;
import dtv.docbuilding.IPrintablePosDocument;
import dtv.docbuilding.trace.ITracer;
import dtv.docbuilding.types.DocBuilderAlignmentType;
import dtv.docbuilding.types.DocBuilderRowStyleType;

import java.util.Collections;
import java.util.List;

/**
 * A text row of fields; values: "align" (of a row without columns), "style" (a
 * {@link DocBuilderRowStyleType}). What passes the line width is cut.
 */
public class DocBuilderRowConfig extends AbstractDocBuilderConfig implements IDocMemberConfig, IDocBuilderSectionMember {

    private static final long serialVersionUID = 1L;

    @Override
    public void buildDoc(IPosDocument argDoc, Object argSource, IDocElementFactory argFactory) {
        // Field order follows the order of the parts; with no fields, the row is built from an
        // empty array.
        List<DocBuilderFieldConfig> configs = getParts(DocBuilderFieldConfig.class);
        FormattedLine.Field[] fields = new FormattedLine.Field[configs.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = configs.get(i).makeField(argSource, argFactory);
        }
        String style = getString("style", null);
        // Field separators are used only when the document is printable and asks for them.
        boolean separate = (argDoc instanceof IPrintablePosDocument)
            && ((IPrintablePosDocument) argDoc).isIncludeFieldSeparator();
        // An unknown "align" name gives null from forName. The style is upper-cased before
        // valueOf, so an unknown style throws IllegalArgumentException, and an absent one passes
        // null to getRowStyle.
        FormattedLine line = new FormattedLine(fields, DocBuilderAlignmentType.forName(getString("align", "LEFT")),
            argFactory.getRowStyle((style == null) ? null : DocBuilderRowStyleType.valueOf(style.toUpperCase())), true,
            separate);
        argDoc.appendElement(argFactory.makeTextElement(Collections.singletonList(line)));
    }

    @Override
    public IDocBuilderSectionMember makeMember(DocSectionMap argSections, IDocElementFactory argFactory,
            FormatterMapConfig argFormatters) {
        // Formatters are looked up by name, so FormatterMapConfig.initialize must have run first;
        // otherwise each lookup misses and only a warning is logged.
        for (DocBuilderFieldConfig f : getParts(DocBuilderFieldConfig.class)) {
            f.initialize(argFormatters);
        }
        return this;
    }

    @Override
    public void trace(ITracer argTracer) {
        // The row is traced as a leaf, without its fields.
        argTracer.endNode(argTracer.startNode("ROW @@ " + getSourceDescription()));
    }
}
