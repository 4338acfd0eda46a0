/*
 * Turns one configured non-text member into document elements. While sections are built,
 * makeMember hands back a factory picture element in place of this config for PICTURE, and this
 * object itself for every other kind. At build time, buildDoc picks its branch from the
 * upper-cased kind and appends to the document.
 */
package dtv.docbuilding.config;

import dtv.barcode.BarcodeTextType;
import dtv.barcode.BarcodeType;
import dtv.docbuilding.DocSectionMap;
import dtv.docbuilding.IDocBuilderSectionMember;
import dtv.docbuilding.IDocElement;
import dtv.docbuilding.IDocElementFactory;
import dtv.docbuilding.IPosDocument;
import dtv.docbuilding.trace.ITracer;
import dtv.pos.iframework.hardware.AlignmentType;
import dtv.pos.iframework.hardware.Barcode;
import dtv.util.ObjectUtils;

import java.io.File;

/**
 * A non-text member, by its kind (the dtype):
 * <ul>
 * <li>Picture: "file", "preload";</li>
 * <li>PageBreak;</li>
 * <li>HorizontalRule: "width" (percent, 100), "style", "align";</li>
 * <li>Signature: the method chain "method" gives the signature data, "align";</li>
 * <li>Barcode: "method" gives the data, "type" (CODE128), "text" (BELOW), "align", "width",
 * "height", "prefix".</li>
 * </ul>
 * Signatures and barcodes without data are left out.
 */
public class DocBuilderElementConfig extends AbstractDocBuilderConfig implements IDocMemberConfig, IDocBuilderSectionMember {

    private static final long serialVersionUID = 1L;

    private final String kind_;

    public DocBuilderElementConfig(String argKind) {
        // Upper-casing lets the kind match the constants below in any case, so "pageBreak" becomes
        // "PAGEBREAK"; a null kind throws NullPointerException here.
        kind_ = argKind.toUpperCase();
    }

    @Override
    public void buildDoc(IPosDocument argDoc, Object argSource, IDocElementFactory argFactory) {
        if ("PAGEBREAK".equals(kind_)) {
            for (IDocElement e : argFactory.getPageBreakElements()) {
                argDoc.appendElement(e);
            }
        } else if ("HORIZONTALRULE".equals(kind_)) {
            // Alignment goes to the factory as raw text here (default "center"), unlike the enum
            // used for signatures and barcodes.
            argDoc.appendElement(argFactory.makeHorizontalRuleElement(getString("align", "center"),
                getInt("width", 100), getString("style", "")));
        } else {
            String method = getString("method", null);
            // Without "method" the source object itself is the data.
            Object data = (method == null) ? argSource : ObjectUtils.invokeMethodChain(method, argSource, getSourceDescription());
            // Null data, or data whose toString is empty, appends nothing at all.
            if (data == null || data.toString().isEmpty()) {
                return;
            }
            // The text is upper-cased before valueOf, so "left" works; a name that is not an
            // AlignmentType constant throws IllegalArgumentException.
            AlignmentType align = AlignmentType.valueOf(getString("align", "CENTER").toUpperCase());
            if ("SIGNATURE".equals(kind_)) {
                argDoc.appendElement(argFactory.makeSignatureElement(data.toString(), align));
            } else {
                // Every kind other than PAGEBREAK, HORIZONTALRULE and SIGNATURE reaches this
                // barcode branch; width and height default to 0 and the prefix to empty.
                argDoc.appendElement(argFactory.makeBarcodeElement(
                    new Barcode(data.toString(), BarcodeType.forName(getString("type", "CODE128")), null), align,
                    BarcodeTextType.forName(getString("text", "BELOW")), getInt("width", 0), getInt("height", 0),
                    getString("prefix", "")));
            }
        }
    }

    @Override
    public IDocBuilderSectionMember makeMember(DocSectionMap argSections, IDocElementFactory argFactory,
            FormatterMapConfig argFormatters) {
        if ("PICTURE".equals(kind_)) {
            return argFactory.makePictureElement(new File(getString("file", "")), getBoolean("preload", false));
        }
        return this;
    }

    @Override
    public void trace(ITracer argTracer) {
        // A leaf node: it is opened and closed at once, with no children.
        argTracer.endNode(argTracer.startNode(kind_ + " @@ " + getSourceDescription()));
    }
}
