/*
 * Creates the receipt document elements used in document building and supplies the text markers
 * for field styles, row styles and horizontal rules. Each thread gets its own factory from
 * getInstance. That factory is an instance of the class named by a system property or, if that
 * fails, a plain RcptElementFactory. Picture elements are cached per factory by file path, and the
 * page-break array is built once per factory and returned on every call.
 */
package dtv.hardware.rcptbuilding;

import dtv.barcode.BarcodeTextType;
import dtv.docbuilding.DocSectionParamMap;
import dtv.docbuilding.IBarcodeElement;
import dtv.docbuilding.IDocElement;
import dtv.docbuilding.IDocElementFactory;
import dtv.docbuilding.IPictureElement;
import dtv.docbuilding.ISignatureElement;
import dtv.docbuilding.ITextElement;
import dtv.docbuilding.PrintableTextElement;
import dtv.docbuilding.types.DocBuilderRowStyleType;
import dtv.pos.iframework.hardware.AlignmentType;
import dtv.pos.iframework.hardware.IBarcode;
import dtv.util.StringUtils;
import dtv.util.crypto.EncString;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RcptElementFactory implements IDocElementFactory {

    /**
     * The property key is this class's own fully qualified name; its value names the factory class
     * to instantiate.
     */
    public static final String SYSTEM_PROPERTY = RcptElementFactory.class.getName();
    private static final Logger logger_ = LogManager.getLogger(RcptElementFactory.class);
    private static final String BOLD_STYLE = "bold";
    private static final String UNDERLINED_STYLE = "underline";
    private static final String UNDERLINED_STRONG_STYLE = "underlinestrong";
    private static final String UNDERLINED_STRONG_STYLE2 = "strongunderline";
    private static final String ITALICS_STYLE = "italics";
    private static final String REVERSE_VIDEO_STYLE = "reverse";
    /**
     * Each thread gets a separate factory, so the unsynchronized picture cache and parameter map
     * are not shared between threads that use getInstance.
     */
    private static ThreadLocal<IDocElementFactory> INSTANCE = new ThreadLocal<IDocElementFactory>() {
        @Override
        protected IDocElementFactory initialValue() {
            String className = System.getProperty(SYSTEM_PROPERTY);
            try {
                // When the property is unset, Class.forName(null) throws, as does an unknown
                // class, a class without an accessible no-argument constructor, or one that is not
                // an IDocElementFactory; each such failure silently falls back to the default
                // factory.
                return (IDocElementFactory) Class.forName(className).newInstance();
            } catch (Exception ex) {
                return new RcptElementFactory();
            }
        }
    };

    public static IDocElementFactory getInstance() {
        return INSTANCE.get();
    }
    /**
     * One page-break instance with the default percentage; every caller of getPageBreakElements
     * receives this same array and element.
     */
    private final IDocElement[] PAGE_BREAK = new IDocElement[] {new RcptPageBreakElement()};
    private final Map<String, IPictureElement> pictureElements_ = new HashMap<String, IPictureElement>();
    private final DocSectionParamMap parameters_ = new DocSectionParamMap();
    private Map<DocBuilderRowStyleType, String> rowStyleMap_;

    private RcptElementFactory() {
        initRowStyles();
    }

    @Override
    public String getFieldStyleEnd(String style) {
        // Any non-empty style, including one that getFieldStyleStart rejects, ends with the same
        // reset sequence.
        return StringUtils.isEmpty(style) ? "" : "%ESC%|N";
    }

    @Override
    public String getFieldStyleStart(String style) {
        // Styles match case-insensitively and use the %ESC% marker that Rcpt.fromXml also puts in
        // place of the escape character. Both spellings of strong underline map to one sequence,
        // and an unknown style throws UnsupportedOperationException.
        if (StringUtils.isEmpty(style)) {
            return "";
        } else if (BOLD_STYLE.equalsIgnoreCase(style)) {
            return "%ESC%|bC";
        } else if (UNDERLINED_STYLE.equalsIgnoreCase(style)) {
            return "%ESC%|uC";
        } else if (UNDERLINED_STRONG_STYLE.equalsIgnoreCase(style)
                || UNDERLINED_STRONG_STYLE2.equalsIgnoreCase(style)) {
            return "%ESC%|9uC";
        } else if (ITALICS_STYLE.equalsIgnoreCase(style)) {
            return "%ESC%|iC";
        } else if (REVERSE_VIDEO_STYLE.equalsIgnoreCase(style)) {
            return "%ESC%|rvC";
        } else {
            throw new UnsupportedOperationException("not yet implemented");
        }
    }

    @Override
    public String getHorizontalRuleText(String argAlignment, int argPercentWidth, String argStyle) {
        // Fields are joined in the order style, width, alignment, so ("center", 50, "bold") gives
        // %HR%bold%50%center%.
        return "%HR%" + argStyle + "%" + argPercentWidth + "%" + argAlignment + "%";
    }

    @Override
    public IDocElement[] getPageBreakElements() {
        return PAGE_BREAK;
    }

    @Override
    public DocSectionParamMap getParameterMap() {
        return parameters_;
    }

    @Override
    public String getRowStyle(DocBuilderRowStyleType style) {
        // A null style gives no markup. A style missing from the map is logged and also gives an
        // empty string, so only REVERSE, UNDERLINE and STRONGUNDERLINE produce markers.
        if (style == null) {
            return "";
        }

        String s = rowStyleMap_.get(style);
        if (s == null) {
            logger_.warn("unsupported formatting style='" + style + "'");
            return "";
        }
        return s;
    }

    public void initialize() {
        // nothing to do
    }

    @Override
    public boolean isTraceEnabled() {
        // The system property is read on each call, so tracing can be switched at runtime; only
        // the value true, ignoring case, enables it.
        return Boolean.getBoolean("dtv.hardware.rcptbuilding.RcptElementFactory.trace");
    }

    @Override
    public IBarcodeElement makeBarcodeElement(IBarcode argBarcode, AlignmentType argAlignment,
            BarcodeTextType argTextPosition, int argWidth, int argHeight, String argPrefix) {
        // Barcode data passes through EncString.getSensitiveData before it is stored; the
        // RcptBarcodeElement constructor supplies defaults for null alignment or text position and
        // for zero sizes.
        return new RcptBarcodeElement(EncString.getSensitiveData(argBarcode.getData()),
                argBarcode.getType(),
                argAlignment,
                argTextPosition,
                argWidth,
                argHeight,
                argPrefix);
    }

    @Override
    public IDocElement makeHorizontalRuleElement(String argAlignment, int argPercentWidth, String argStyle) {
        // The rule is a single text line carrying the marker from getHorizontalRuleText.
        return new PrintableTextElement(new String[] {getHorizontalRuleText(argAlignment, argPercentWidth, argStyle)});
    }

    @Override
    public IPictureElement makePictureElement(File argSource, boolean argPreload) {
        try {
            // The absolute path is the cache key, so each file gets one element per factory; the
            // preload flag of the first request for a path applies to every later request.
            String name = argSource.getAbsolutePath();
            IPictureElement ele = pictureElements_.get(name);
            if (ele == null) {
                ele = new RcptPictureElement(argSource, argPreload);
                pictureElements_.put(name, ele);
            }
            return ele;

        } catch (IllegalArgumentException ex) {
            logger_.warn("CAUGHT EXCEPTION", ex);
            return null;
        }
    }

    @Override
    public ISignatureElement makeSignatureElement(String argContent, AlignmentType argAlignment) {
        return new RcptSignatureElement(argContent, argAlignment);
    }

    @Override
    public ITextElement makeTextElement(Collection<? extends Object> argLines) {
        return new PrintableTextElement(argLines);
    }

    @Override
    public ITextElement makeTraceElement(String argLine) {
        return makeTextElement(Collections.singleton(argLine));
    }

    private void initRowStyles() {
        rowStyleMap_ = new HashMap<DocBuilderRowStyleType, String>();
        rowStyleMap_.put(DocBuilderRowStyleType.REVERSE, "%R%");
        rowStyleMap_.put(DocBuilderRowStyleType.UNDERLINE, "%U%");
        rowStyleMap_.put(DocBuilderRowStyleType.STRONGUNDERLINE, "%BU%");
    }
}
