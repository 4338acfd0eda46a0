package dtv.docbuilding;

import dtv.barcode.BarcodeTextType;
import dtv.docbuilding.types.DocBuilderRowStyleType;
import dtv.pos.iframework.hardware.AlignmentType;
import dtv.pos.iframework.hardware.IBarcode;

import java.io.File;
import java.util.Collection;

/**
 * Makes the elements and markup of one kind of document (e.g. receipts).
 */
public interface IDocElementFactory {

    /**
     * @return markup ending a field style, "" for none
     */
    String getFieldStyleEnd(String argStyle);

    /**
     * @return markup starting a field style (e.g. "bold"), "" for none
     */
    String getFieldStyleStart(String argStyle);

    /**
     * @return the text line of a horizontal rule
     */
    String getHorizontalRuleText(String argAlignment, int argPercentWidth, String argStyle);

    /**
     * @return the elements that end a page
     */
    IDocElement[] getPageBreakElements();

    /**
     * @return the parameters of the section references being built
     */
    DocSectionParamMap getParameterMap();

    /**
     * @return markup in front of a row of that style, "" for none
     */
    String getRowStyle(DocBuilderRowStyleType argStyle);

    /**
     * @return true if documents should show where their parts come from
     */
    boolean isTraceEnabled();

    /**
     * Makes the element for a barcode with its alignment, text position, size and the prefix
     * printed in front of it.
     */
    IBarcodeElement makeBarcodeElement(IBarcode argBarcode, AlignmentType argAlignment, BarcodeTextType argTextPosition,
            int argWidth, int argHeight, String argPrefix);

    IDocElement makeHorizontalRuleElement(String argAlignment, int argPercentWidth, String argStyle);

    /**
     * @return the picture element, or null if the file cannot be used
     */
    IPictureElement makePictureElement(File argSource, boolean argPreload);

    ISignatureElement makeSignatureElement(String argContent, AlignmentType argAlignment);

    /**
     * Lines may be Strings or IWidthAwareStrings, as returned by IDocElement.getLines.
     */
    ITextElement makeTextElement(Collection<? extends Object> argLines);

    /**
     * A text line showing where a part of the document comes from, used when isTraceEnabled is
     * true.
     */
    ITextElement makeTraceElement(String argLine);
}
