package dtv.hardware.rcptbuilding;

import dtv.barcode.BarcodeFactory;
import dtv.barcode.BarcodeInfo;
import dtv.barcode.BarcodeRotationType;
import dtv.barcode.BarcodeType;
import dtv.barcode.IBarcodeFactory;
import dtv.barcode.IBarcodeInfo;
import dtv.docbuilding.IBarcodeElement;
import dtv.docbuilding.IDocElement;
import dtv.docbuilding.IPageBreakElement;
import dtv.docbuilding.IPictureElement;
import dtv.docbuilding.ISignatureElement;
import dtv.docbuilding.ITextElement;
import dtv.docbuilding.types.DocBuilderAlignmentType;
import dtv.hardware.posprinting.IHtmlLineTransformer;
import dtv.hardware.posprinting.IPrinterInfo;
import dtv.hardware.posprinting.LineTransformerResolver;
import dtv.hardware.posprinting.PrintParser;
import dtv.hardware.service.posprinter.LaserPrinterParser;
import dtv.hardware.sigcap.Signature;
import dtv.hardware.sigcap.SignatureComponent;
import dtv.pos.iframework.hardware.AlignmentType;
import dtv.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Renders a receipt as an HTML string. Each toHtml call reconfigures the parser and the RTL and
 * double-wide flags from the receipt's locale.
 */
public class HtmlRcptHelper {

    private static final Logger LOG = LogManager.getLogger(HtmlRcptHelper.class);

    private static final String DEFAULT_LINE_STYLE = "monospace";

    /** Builds barcodes. */
    private IBarcodeFactory _barcodeFactory = BarcodeFactory.getInstance();

    /** Loads graphics from a resolved path. */
    private IDataImageProvider _dataImageProvider = new DataImageProvider();

    /** Indicates whether this is a reprint or not. */
    private boolean _reprint = false;

    /** Indicates the number of characters per line. */
    private int _lineCharacters = 50;

    /** Indicates the style of font used for each line. */
    private String _lineStyle = DEFAULT_LINE_STYLE;

    private boolean addRtl_ = false;

    private boolean isDoubleWideCapable_ = true;

    private String locale_;

    /** The current document's buffer. */
    private ThreadLocal<StringBuffer> _buffer = new ThreadLocal<StringBuffer>() {

        @Override
        protected StringBuffer initialValue() {
            return new StringBuffer(1024);
        }
    };

    /** Used for printer line calculations. */
    private final IPrinterInfo printInfo_ = new IPrinterInfo() {

        @Override
        public char getHorizontalRuleChar(String argStyle) {
            if (argStyle == null || argStyle.length() == 0 || "Normal".equalsIgnoreCase(argStyle)) {
                return ' ';
            }
            if ("Double".equalsIgnoreCase(argStyle)) {
                return '_';
            }
            if ("High".equalsIgnoreCase(argStyle)) {
                return '-';
            }
            if ("Mid".equalsIgnoreCase(argStyle)) {
                return '-';
            }
            if ("Strong".equalsIgnoreCase(argStyle)) {
                return '_';
            }
            // Any other one-character style is used as the rule character itself. For example, "*"
            // draws the rule with '*'. Longer unknown styles give a blank rule.
            if (argStyle.length() == 1) {
                return argStyle.charAt(0);
            }
            return ' ';
        }

        @Override
        public String getHorizontalRuleFormatting(String argStyle) {
            return "";
        }

        @Override
        public int getLineChars() {
            return _lineCharacters;
        }
    };
    @Inject
    private PrintParser _parser;
    @Inject
    private LineTransformerResolver _resolver;

    public int getLineCharacters() {
        return _lineCharacters;
    }

    public String getLocale() {
        return locale_;
    }

    @Deprecated
    public void init(IRcpt argReceipt) {
        init(argReceipt.getLocale());
    }

    public void init(String argLocale) {
        _parser.init(printInfo_);
        // A null locale throws NullPointerException here, before this helper's locale, RTL and
        // double-wide fields change.
        _parser.setLocale(Objects.requireNonNull(argLocale));
        IHtmlLineTransformer transformer = _resolver.getHtmlLineTransformer(argLocale);
        _parser.setLineTransformer(transformer);
        // These flags drive the dir attribute in getLineTagStart and whether HtmlPrinterParser
        // honours double-wide escapes.
        addRtl_ = transformer.isRtl();
        isDoubleWideCapable_ = transformer.isDoubleWideCapable();
        locale_ = argLocale;
    }

    public boolean isAddRtl() {
        return addRtl_;
    }

    public boolean isDoubleWideCapable() {
        return isDoubleWideCapable_;
    }

    public boolean isReprint() {
        return _reprint;
    }

    /**
     * Replaces any injected parser with one bound to this helper's printer info.
     */
    public void makeParser() {
        _parser = new PrintParser(printInfo_);
    }

    public void setDataImageProvider(IDataImageProvider argProvider) {
        _dataImageProvider = argProvider;
    }

    public void setLineCharacters(int argLineCharacters) {
        this._lineCharacters = argLineCharacters;
    }

    public void setLineStyle(String argLineStyle) {
        this._lineStyle = StringUtils.isEmpty(argLineStyle) ? DEFAULT_LINE_STYLE : argLineStyle;
    }

    /**
     * Setter for the reprint flag.
     */
    public void setReprint(boolean argReprint) {
        _reprint = argReprint;
    }

    /**
     * Renders the receipt into html and returns it as a string, using the organization ID from the system properties.
     *
     * @return the receipt as html
     */
    public String toHtml(IRcpt argReceipt) {
        // A missing or empty property leaves the ID at 0, and an unparseable value logs a warning
        // and also uses 0. Because 0 is not negative, org-specific image names are still tried.
        long orgId = 0;
        try {
            String orgIdString = System.getProperty("dtv.location.organizationId");
            if (!StringUtils.isEmpty(orgIdString)) {
                orgId = Long.parseLong(orgIdString);
            }
        }
        catch (Exception ee) {
            // Can ignore; just fallback to zero.
            LOG.warn("Failed to load org id.", ee);
        }
        return toHtml(orgId, argReceipt);
    }

    public String toHtml(long argOrganizationId, IRcpt argReceipt) {
        // Re-initialised for every receipt, so RTL direction and double-wide support follow each
        // receipt's own locale.
        init(argReceipt.getLocale());
        StringBuffer sb = _buffer.get();
        sb.setLength(0);
        // For an RTL locale "ar" this yields ` dir="rtl" locale="ar"`, placed on both the html and
        // table tags. Non-RTL locales add nothing.
        String rtlDir = this.addRtl_ ? " dir=\"rtl\" " + (StringUtils.isEmpty(locale_) ? "" : "locale=\"" + locale_ + "\"") : "";
        sb.append("<html" + rtlDir + "><table" + rtlDir + " width=\"400\"><td>").append(getLineTagStart());
        for (IDocElement element : argReceipt.getElements()) {
            renderElement(argOrganizationId, sb, element);
        }
        sb.append(getLineTagEnd());
        sb.append("</td></table>\n</html>");
        // The parser marks reverse video with <r> pseudo-tags, which become white-on-black spans
        // here. This runs after all elements are rendered because it rewrites the whole buffer.
        // Receipt text was HTML-escaped earlier, so a literal "<r>" typed in that text is not
        // matched.
        StringUtils.replaceAll(sb, "<r>", "<span style=\"color: white;background-color:black;\">");
        StringUtils.replaceAll(sb, "</r>", "</span>");
        return sb.toString();
    }

    /**
     * Gets the correct data image depending on the picture element's file name.
     *
     * @param argOrganizationId
     * @param argElement
     * @return the resolved data image
     */
    protected IDataImage getDataImage(long argOrganizationId, IPictureElement argElement) {
        return _dataImageProvider.getDataImage(argOrganizationId, argElement.getFileName());
    }

    protected String getLineTagEnd() {
        return "</font><br/>\n";
    }

    protected String getLineTagStart() {
        return "<font" + (addRtl_ ? " dir=\"rtl\" " + (StringUtils.isEmpty(locale_) ? "" : "locale=\"" + locale_ + "\"") : "") + " face=\"" + _lineStyle + "\">";
    }

    /**
     * Pictures are scaled down to this pixel width, which fits inside the 400-wide table.
     */
    protected int getMaxImageWidth() {
        return 325;
    }

    /**
     * Renders one element into the StringBuffer.
     *
     * @param argOrganizationId
     * @param sb
     * @param element
     */
    protected void renderElement(long argOrganizationId, StringBuffer sb, IDocElement element) {
        if (element instanceof ITextElement) {
            renderTextElement(sb, (ITextElement) element);
        }
        else if (element instanceof IBarcodeElement) {
            renderBarcodeElement(sb, (IBarcodeElement) element);
        }
        else if (element instanceof ISignatureElement) {
            renderSignatureElement(sb, (ISignatureElement) element);
        }
        else if (element instanceof IPictureElement) {
            renderPictureElement(argOrganizationId, sb, (IPictureElement) element);
        }
        else if (element instanceof IPageBreakElement) {
            renderPageBreakElement(sb, (IPageBreakElement) element);
        }
        else {
            LOG.warn("  -- element skipped");
        }
    }

    /**
     * The element argument is never read, and callBackPaperCut passes null. The open font tag is
     * closed and a new one reopened, so line tags stay balanced.
     */
    protected void renderPageBreakElement(StringBuffer sb, IPageBreakElement argElement) {
        // A page break is the easy one; just close the line tag and add an <hr>
        sb.append("<br/></font>\n<!--page break--><hr>\n" + getLineTagStart());
    }

    void setBarcodeFactory(IBarcodeFactory argFact) {
        _barcodeFactory = argFact;
    }

    /**
     * The current line tag is closed before the div and reopened after it, so the image is not
     * nested inside a font tag. A null width omits the attribute.
     */
    private void appendPicture(Integer argWidth, StringBuffer sb, int argAlignment, IDataImage argImagePath) {
        sb.append(getLineTagEnd());
        // JPOS alignment values: -3 right, -2 center, anything else left
        switch (argAlignment) {
            case -3:
                sb.append("\n<div align=\"RIGHT\">");
                break;
            case -2:
                sb.append("\n<div align=\"CENTER\">");
                break;
            default:
                sb.append("\n<div align=\"LEFT\">");
                break;
        }
        sb.append("\n<img alt=\"\" ");
        if (argWidth != null) {
            sb.append("width=\"").append(argWidth).append("\" ");
        }
        sb.append("src=\"" + argImagePath.toDataUriString() + "\"/>");
        sb.append("</div>");
        sb.append(getLineTagStart());
    }

    /**
     * Renders a barcode element.
     *
     * @param sb
     * @param argElement
     */
    private void renderBarcodeElement(StringBuffer sb, IBarcodeElement argElement) {
        try {
            BarcodeType bcType = argElement.getBarcodeType();
            // Create a minimal IBarcodeInfo with the minimum information to
            // create the barcode.
            IBarcodeInfo barcodeInfo = new BarcodeInfo(bcType, argElement.getContent(), argElement.getTextPosition(), (BarcodeRotationType) null,
                    argElement.getWidth(), argElement.getHeight());
            byte[] pngBytes = _barcodeFactory.asPng(barcodeInfo);
            IDataImage image = new DataImage(pngBytes);
            // A null width lets the PNG show at its generated size.
            appendPicture(null, sb, argElement.getAlignment().toJposEnum(), image);
        }
        catch (Exception ex) {
            // A failing barcode is logged and left out, and the rest of the receipt still renders.
            LOG.error("CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * Renders a picture element for display in HTML.
     *
     * @param argOrganizationId
     *            the organization ID
     * @param sb
     *            the buffer to which the image should be printed.
     * @param argElement
     *            a non-null picture element.
     */
    private void renderPictureElement(long argOrganizationId, StringBuffer sb, IPictureElement argElement) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Rendering picture element for file name [" + argElement.getFileName() + "]");
        }
        IDataImage imagePath = getDataImage(argOrganizationId, argElement);
        if (LOG.isTraceEnabled()) {
            LOG.trace("Picture element file name [" + argElement.getFileName() + "] yielded imagePath [" + imagePath + "]");
        }
        int alignment;
        // These are the JPOS-style values appendPicture expects. Anything other than centered or
        // right, including null, renders left-aligned.
        if (argElement.getAlignment() == DocBuilderAlignmentType.CENTERED) {
            alignment = -2;
        }
        else if (argElement.getAlignment() == DocBuilderAlignmentType.RIGHT) {
            alignment = -3;
        }
        else {
            alignment = -1;
        }
        // The width attribute comes from the scaled image, not from the original.
        imagePath = imagePath.scaleToWidth(getMaxImageWidth());
        appendPicture(imagePath.getWidth(), sb, alignment, imagePath);
    }

    private void renderSignatureElement(StringBuffer sb, ISignatureElement argElement) {
        int alignment;
        // A signature with no alignment is centered.
        if (argElement.getAlignment() == null) {
            alignment = AlignmentType.CENTER.toJposEnum();
        }
        else {
            alignment = argElement.getAlignment().toJposEnum();
        }
        try {
            // The signature is rendered at 250 px, and the img width attribute is set to the same
            // value.
            int exportWidth = 250;
            SignatureComponent sigComponent = new SignatureComponent();
            sigComponent.setOpaque(true);
            sigComponent.setSignature(new Signature(argElement.getContent(), "SignatureCapture"));
            sigComponent.setScaledWidth(exportWidth);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            sigComponent.saveToPNG(out);
            appendPicture(exportWidth, sb, alignment, new DataImage(out.toByteArray()));
        }
        catch (Throwable ex) {
            LOG.error("CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * Renders a text element, parsing the embedded control codes.
     *
     * @param sb
     * @param argElement
     */
    private void renderTextElement(StringBuffer sb, ITextElement argElement) {
        try {
            String s = _parser.parseTextElement(argElement, _reprint);

            // Escaping happens before HtmlPrinterParser adds its tags. Markup characters in
            // receipt text therefore show literally, while the parser's own tags stay live.
            s = StringEscapeUtils.escapeHtml3(s);
            HtmlPrinterParser pp = new HtmlPrinterParser(s, sb);
            pp.parse();
        }
        catch (Exception ex) {
            LOG.error("CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * A HTML implementation of the printer parser.
     *
     */
    private class HtmlPrinterParser extends LaserPrinterParser {

        HtmlPrinterParser(String argData, StringBuffer sb) {
            // The HTML parser wraps text at the same width this helper reports to the print
            // parser.
            super(argData, false, sb, HtmlRcptHelper.this._lineCharacters, null, 0);
        }

        @Override
        protected void addReturnNormalTags(StringBuffer argBuffer) {
            // Find out which tags need to be added to return the font to normal.
            Map<Integer, String> tagOrder = new HashMap<Integer, String>();
            if (isBold()) {
                tagOrder.put(argBuffer.lastIndexOf("<b>"), "</b>");
            }
            if (isItalics()) {
                tagOrder.put(argBuffer.lastIndexOf("<i>"), "</i>");
            }
            if (isUnderlined()) {
                tagOrder.put(argBuffer.lastIndexOf("<u>"), "</u>");
            }
            if (isReverse()) {
                tagOrder.put(argBuffer.lastIndexOf("<r>"), "</r>");
            }
            List<Integer> tagOrderKeys = Arrays.asList(tagOrder.keySet().toArray(new Integer[0]));
            Collections.sort(tagOrderKeys);
            Collections.reverse(tagOrderKeys);
            for (Integer key : tagOrderKeys) {
                argBuffer.append(tagOrder.get(key));
            }
        }

        @Override
        protected void appendBitmap(int bitmapNumber) {
            // HTML printer doesn't currently support bitmaps
        }
        @Override
        protected void callBackPaperCut(int argPercent) {
            // signal a page break.
            renderPageBreakElement(_buffer.get(), null);
        }

        @Override
        protected String getLineTagEnd() {
            return HtmlRcptHelper.this.getLineTagEnd();
        }

        @Override
        protected String getLineTagStart() {
            return HtmlRcptHelper.this.getLineTagStart();
        }

        @Override
        protected void processBoldEscape() {
            if (isBold()) {
                // If it's already bold, unbold it first. The html renderer doesn't work that way.
                processNormalEscape();
            }
            super.processBoldEscape();
        }

        @Override
        protected void processDoubleWideDoubleHighEscape() {
            if (!HtmlRcptHelper.this.isDoubleWideCapable()) {
                // This is a no-op if the receipt does not support double wide
                return;
            }
            super.processDoubleWideDoubleHighEscape();
        }

        @Override
        protected void processDoubleWideEscape() {
            if (!HtmlRcptHelper.this.isDoubleWideCapable()) {
                // This is a no-op if the receipt does not support double wide
                return;
            }
            super.processDoubleWideEscape();
        }

        @Override
        protected void processItalicEscape() {
            if (isItalics()) {
                // If it's already italics, unitalicize it. The html renderer doesn't work that way.
                processNormalEscape();
            }
            super.processItalicEscape();
        }

        @Override
        protected void processReverseVideoEscape() {
            if (isReverse()) {
                // If it's already reversed, unreverse it first. The html renderer doesn't work that way.
                processNormalEscape();
            }
            super.processReverseVideoEscape();
        }

        @Override
        protected void processUnderlineEscape() {
            if (isUnderlined()) {
                // If it's already underlined, undo it first. The html renderer doesn't work that way.
                processNormalEscape();
            }
            super.processUnderlineEscape();
        }

        @Override
        protected void processUnderlineEscape(int argLineWeight) {
            if (isUnderlined()) {
                // If it's already underlined, undo it first. The html renderer doesn't work that way.
                processNormalEscape();
            }
            super.processUnderlineEscape(argLineWeight);
        }
    }


}
