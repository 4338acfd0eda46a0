/*
 * Implements a JavaPOS POS printer service that builds each receipt as an HTML string and prints
 * it through the Java print API when the paper is cut. printNormal hands escape-sequence text to
 * LaserPrinterParser, which appends markup to the shared _output buffer and calls back here for
 * stored bitmaps and paper cuts. printBarCode and printBitmap append inline image markup through
 * printDataImage. cutPaper closes the markup, parses it into an HTMLDocument, lays it out in a
 * JEditorPane inside PrintBean, paginates by walking the Swing view tree, and then resets the
 * buffer through initDocument, which doOpen must have run first. Paper geometry, printer selection
 * and tag text come from the JPOS entry properties.
 */
package dtv.hardware.service.posprinter;

import dtv.barcode.BarcodeFactory;
import dtv.barcode.BarcodeInfo;
import dtv.barcode.BarcodeRotationType;
import dtv.barcode.BarcodeTextType;
import dtv.barcode.BarcodeType;
import dtv.barcode.IBarcodeFactory;
import dtv.barcode.IBarcodeInfo;
import dtv.hardware.rcptbuilding.DataImage;
import dtv.hardware.rcptbuilding.IDataImage;
import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.types.PosPrintErrorStationType;
import dtv.util.CompositeObject;
import dtv.util.ImageUtils;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService17;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JPOS implementation for printing to a laser printer. HTML is used to build all the receipts.
 */
public final class LaserPrinterService
    extends AbstractDeviceService
    implements POSPrinterService17, POSPrinterConst {

    private static final Logger logger_ = LogManager.getLogger(LaserPrinterService.class);

    /**
     * Prefixes of JPOS entry property names; matching properties, with the prefix stripped, become
     * print service lookup attributes or per-job request attributes respectively.
     */
    private static final String PRINT_SERVICE_ATTRIBUTE = "PrintServiceAttribute_";
    private static final String PRINT_REQUEST_ATTRIBUTE = "PrintRequestAttribute_";

    private static final boolean DEFAULT_SHOW_DIALOG = false;
    private static final Integer DEFAULT_WIDTH = 50;
    private static final Integer DEFAULT_RCPT_WIDTH = 200;
    /**
     * The default wrapper puts the receipt in a 200-wide cell of a 600-wide table with an empty
     * 400-wide cell beside it; DEFAULT_DOC_END closes both cells and the table.
     */
    private static final String DEFAULT_DOC_START = "<table width=\"600\"><td width=\"200\">";
    private static final String DEFAULT_DOC_END   = "</td><td width=\"400\"></td></table>";
    private static final String DEFAULT_LINE_START = "<font face=\"monospace\">";
    /**
     * Each logical line ends by closing the font opened by DEFAULT_LINE_START and adding a break,
     * so configured line start and end tags must stay balanced with each other.
     */
    private static final String DEFAULT_LINE_END = "</font><br>\n";
    /**
     * Text appended inside the last open line just before a cut; configured through
     * dtvPrePaperCutText.
     */
    private static final String DEFAULT_PRE_PAPER_CUT = "";

    /** PNG image format constant */
    private static final String PNG_FORMAT = "png";

    /**
     * Renders barcodes to PNG bytes for printBarCode.
     */
    private IBarcodeFactory barcodeFactory_ = BarcodeFactory.getInstance();

    /**
     * Collects every entry property whose name starts with PRINT_SERVICE_ATTRIBUTE, strips the
     * prefix and hands the name/value pairs to the helper; for example a property
     * "PrintServiceAttribute_X" contributes the pair ("X", value). getPrinterJob uses the
     * resulting set to choose the printer.
     */
    private static AttributeSet getPrinterServiceAttributes(DtvJposEntry argEntry) {
        Collection<CompositeObject.TwoPiece<String, Object>> printerAttribs =
            new LinkedList<CompositeObject.TwoPiece<String, Object>>();
        for (JposEntry.Prop prop : argEntry) {
            String name = prop.getName();

            if (name.startsWith(PRINT_SERVICE_ATTRIBUTE)) {
                name = name.substring(PRINT_SERVICE_ATTRIBUTE.length());
                printerAttribs.add(CompositeObject.make(name, prop.getValue()));
            }
        }
        return JavaPrinterServiceAttributeHelper.getPrinterServiceAttributes(printerAttribs);
    }

    /**
     * Same prefix-stripping as getPrinterServiceAttributes but for PRINT_REQUEST_ATTRIBUTE; the
     * resulting set is passed to the print dialog and to every job.print call.
     */
    private static PrintRequestAttributeSet getPrintRequestAttributes(DtvJposEntry argEntry) {
        Collection<CompositeObject.TwoPiece<String, Object>> attribs =
            new LinkedList<CompositeObject.TwoPiece<String, Object>>();
        for (JposEntry.Prop prop : argEntry) {
            String name = prop.getName();
            if (name.startsWith(PRINT_REQUEST_ATTRIBUTE)) {
                name = name.substring(PRINT_REQUEST_ATTRIBUTE.length());
                attribs.add(CompositeObject.make(name, prop.getValue()));
            }

        }
        return JavaPrinterServiceAttributeHelper.getPrintRequestAttributeSet(attribs);
    }

    private boolean _debugContent;
    private boolean _showDialog;
    /**
     * Characters per receipt line, reported by getRecLineChars and getRecLineWidth and passed to
     * every LaserPrinterParser.
     */
    private int _rcptLineChars;
    /**
     * Target pixel width for images: barcodes are always scaled to it, bitmaps only when their
     * requested width is out of range.
     */
    private int _rcptWidth;
    private String _docTagStart;
    private String _docTagEnd;
    private String _lineTagStart;
    private String _lineTagEnd;
    /**
     * When true, PrintBean lays the document out right-to-left.
     */
    private boolean _rtlComponentOrientation;
    private final AttributeSet _printerServiceAttributes;
    private final PrintRequestAttributeSet _printRequestAttributes;
    private final HTMLEditorKit _htmlEditorKit;
    /**
     * HTML of the receipt being built; null until doOpen calls initDocument, then truncated and
     * restarted after each cutPaper.
     */
    private StringBuffer _output;
    /**
     * Slots for bitmaps 1 and 2 registered by setBitmap; the index is the bitmap number minus one,
     * and setBitmap writes the name, alignment and width arrays together.
     */
    private final String[] _storedBitmapNames;
    private final int[] _storedBitmapAligments;
    private final int[] _storedBitmapWidths;

    private String _prePaperCutText;

    /**
     * Page geometry copied into each PrintBean's PageFormat; a default Paper unless the dtvPaper
     * properties override its imageable area or size.
     */
    private Paper _paper;

    public LaserPrinterService(DtvJposEntry argEntry) {
        super(argEntry);
        // Defaults are assigned first and then overwritten by the entry properties read below.
        _rcptLineChars = DEFAULT_WIDTH;
        _rcptWidth = DEFAULT_RCPT_WIDTH;
        _debugContent = false;
        _showDialog = DEFAULT_SHOW_DIALOG;
        _docTagStart = DEFAULT_DOC_START;
        _docTagEnd = DEFAULT_DOC_END;
        _lineTagStart = DEFAULT_LINE_START;
        _lineTagEnd = DEFAULT_LINE_END;
        _htmlEditorKit = new HTMLEditorKit();
        _storedBitmapNames = new String[2];
        _storedBitmapNames[0] = "";
        _storedBitmapNames[1] = "";
        _storedBitmapAligments = new int[2];
        _storedBitmapAligments[0] = 0;
        _storedBitmapAligments[1] = 0;
        _storedBitmapWidths = new int[2];
        _storedBitmapWidths[0] = 0;
        _storedBitmapWidths[1] = 0;
        _prePaperCutText = DEFAULT_PRE_PAPER_CUT;
        _paper = new Paper();

        _printerServiceAttributes = getPrinterServiceAttributes(argEntry);
        _printRequestAttributes = getPrintRequestAttributes(argEntry);


        _rcptLineChars = getProp("lineChars", DEFAULT_WIDTH);
        _debugContent = getProp("debug", Boolean.FALSE);
        _showDialog = getProp("showDialog", DEFAULT_SHOW_DIALOG);
        _lineTagStart = getProp("lineStart", DEFAULT_LINE_START);
        _lineTagEnd = getProp("lineEnd", DEFAULT_LINE_END);
        _docTagStart = getProp("docTagStart", DEFAULT_DOC_START);
        _docTagEnd = getProp("docTagEnd", DEFAULT_DOC_END);
        _rtlComponentOrientation = getProp("rtlComponentOrientation", Boolean.FALSE, false);

        _prePaperCutText = getProp("dtvPrePaperCutText", DEFAULT_PRE_PAPER_CUT, false);

        // Geometry properties default to null so the code below can tell which ones were
        // configured.
        Double paperImageableX = getProp("dtvPaperImageableX", null, false);
        Double paperImageableY = getProp("dtvPaperImageableY", null, false);
        Double paperImageableWidth = getProp("dtvPaperImageableWidth", null, false);
        Double paperImageableHeight = getProp("dtvPaperImageableHeight", null, false);
        Double paperWidth = getProp("dtvPaperWidth", null, false);
        Double paperHeight = getProp("dtvPaperHeight", null, false);
        Integer receiptWidth = getProp("dtvReceiptWidthPixels", null, false);

        // The imageable area is applied only when all four values are present; missing paper size
        // and receipt width are then derived from it. Example: X=10, Y=5, width=180, height=700
        // gives a paper 2*10+180=200 wide and 5+700=705 high, and a receipt width of 180 pixels.
        if (paperImageableX != null && paperImageableY != null
            && paperImageableWidth != null && paperImageableHeight != null) {

            _paper.setImageableArea(paperImageableX, paperImageableY,
                paperImageableWidth, paperImageableHeight);

            if (paperWidth == null) {
                paperWidth = 2 * paperImageableX + paperImageableWidth;
            }
            if (paperHeight == null) {
                paperHeight = paperImageableY + paperImageableHeight;
            }
            if (receiptWidth == null) {
                receiptWidth = paperImageableWidth.intValue();
            }
        }

         // Size is set whether it was configured or derived above; if either dimension is still
         // null the Paper keeps its default size.
         if (paperWidth != null && paperHeight != null) {
            _paper.setSize(paperWidth, paperHeight);
         }

        // Falls back to DEFAULT_RCPT_WIDTH (200) when neither dtvReceiptWidthPixels nor a full
        // imageable area was configured.
        _rcptWidth = (receiptWidth != null) ? receiptWidth : DEFAULT_RCPT_WIDTH;

    }

    /**
     * Insertion, removal, side changes and the other slip and journal operations below are
     * rejected with a not-supported exception.
     */
    @Override
    public void beginInsertion(int timeout)
        throws JposException {
        throw makeNotSupportedException("beginInsertion");
    }

    @Override
    public void beginRemoval(int timeout)
        throws JposException {
        throw makeNotSupportedException("beginRemoval");
    }

    @Override
    public void changePrintSide(int side)
        throws JposException {
        throw makeNotSupportedException("changePrintSide");
    }

    @Override
    public void clearOutput()
        throws JposException {
        this.verifyClaimed();
    }

    /**
     * Closes the current receipt markup in the reverse order it was opened (pre-cut text, line
     * tag, then document tag) and prints it. The finally block always starts a fresh document, so
     * a failed or cancelled job discards the buffered receipt instead of carrying it into the next
     * one. The percentage argument is not used.
     */
    @Override
    public void cutPaper(int percentage)
        throws JposException {
        this.verifyEnabled();
        _output.append(getPrePaperCutTag());
        _output.append(getLineTagEnd());
        _output.append(getDocTagEnd());

        HTMLDocument doc = getDocumentForHtml(_output.toString());
        debugContent(doc);
        try {
            // print returns false only when the dialog is enabled and the user cancels it; that
            // becomes a JPOS failure.
            if (!print(doc)) {
                throw new JposException(JposConst.JPOS_E_FAILURE, "print canceled by user");
            }
        } catch (Exception ex) {
            // The cancellation exception thrown above is caught here too, so it is rethrown
            // unchanged rather than wrapped as "unable to print"; PrinterException and runtime
            // errors are wrapped with their cause.
            if (ex instanceof JposException) {
                throw (JposException) ex;
            }
            throw new JposException(JposConst.JPOS_E_FAILURE, "unable to print", ex);
        } finally {
            initDocument();
        }
    }

    @Override
    public void endInsertion()
        throws JposException {
        throw makeNotSupportedException("endInsertion");
    }

    @Override
    public void endRemoval()
        throws JposException {
        throw makeNotSupportedException("endRemoval");
    }

    @Override
    public boolean getAsyncMode() {
        return false;
    }

    @Override
    public int getCapCharacterSet() {
        return 997;
    }

    /**
     * Capability getters return fixed values; among the boolean ones only receipt bar code,
     * bitmap, paper cut and presence report true, and every journal and slip capability reports
     * false.
     */
    @Override
    public boolean getCapConcurrentJrnRec() {
        return false;
    }

    @Override
    public boolean getCapConcurrentJrnSlp() {
        return false;
    }

    @Override
    public boolean getCapConcurrentRecSlp() {
        return false;
    }

    @Override
    public boolean getCapCoverSensor() {
        return false;
    }

    @Override
    public boolean getCapJrn2Color() {
        return false;
    }

    @Override
    public boolean getCapJrnBold() {
        return false;
    }

    @Override
    public int getCapJrnCartridgeSensor() {
        return 0;
    }

    @Override
    public int getCapJrnColor() {
        return 1;
    }

    @Override
    public boolean getCapJrnDhigh() {
        return false;
    }

    @Override
    public boolean getCapJrnDwide() {
        return false;
    }

    @Override
    public boolean getCapJrnDwideDhigh() {
        return false;
    }

    @Override
    public boolean getCapJrnEmptySensor() {
        return false;
    }

    @Override
    public boolean getCapJrnItalic() {
        return false;
    }

    @Override
    public boolean getCapJrnNearEndSensor() {
        return false;
    }

    @Override
    public boolean getCapJrnPresent() {
        return false;
    }

    @Override
    public boolean getCapJrnUnderline() {
        return false;
    }

    @Override
    public boolean getCapMapCharacterSet() {
        return false;
    }

    @Override
    public boolean getCapRec2Color() {
        return false;
    }

    @Override
    public boolean getCapRecBarCode() {
        return true;
    }

    @Override
    public boolean getCapRecBitmap() {
        return true;
    }

    @Override
    public boolean getCapRecBold() {
        return false;
    }

    @Override
    public int getCapRecCartridgeSensor() {
        return 0;
    }

    @Override
    public int getCapRecColor() {
        return 1;
    }

    @Override
    public boolean getCapRecDhigh() {
        return false;
    }

    @Override
    public boolean getCapRecDwide() {
        return false;
    }

    @Override
    public boolean getCapRecDwideDhigh() {
        return false;
    }

    @Override
    public boolean getCapRecEmptySensor() {
        return false;
    }

    @Override
    public boolean getCapRecItalic() {
        return false;
    }

    @Override
    public boolean getCapRecLeft90() {
        return false;
    }

    @Override
    public int getCapRecMarkFeed() {
        return 0;
    }

    @Override
    public boolean getCapRecNearEndSensor() {
        return false;
    }

    @Override
    public boolean getCapRecPapercut() {
        return true;
    }

    @Override
    public boolean getCapRecPresent() {
        return true;
    }

    @Override
    public boolean getCapRecRight90() {
        return false;
    }

    @Override
    public boolean getCapRecRotate180() {
        return false;
    }

    @Override
    public boolean getCapRecStamp() {
        return false;
    }

    @Override
    public boolean getCapRecUnderline() {
        return false;
    }

    @Override
    public boolean getCapSlp2Color() {
        return false;
    }

    @Override
    public boolean getCapSlpBarCode() {
        return false;
    }

    @Override
    public boolean getCapSlpBitmap() {
        return false;
    }

    @Override
    public boolean getCapSlpBold() {
        return false;
    }

    @Override
    public boolean getCapSlpBothSidesPrint() {
        return false;
    }

    @Override
    public int getCapSlpCartridgeSensor() {
        return 0;
    }

    @Override
    public int getCapSlpColor() {
        return 1;
    }

    @Override
    public boolean getCapSlpDhigh() {
        return false;
    }

    @Override
    public boolean getCapSlpDwide() {
        return false;
    }

    @Override
    public boolean getCapSlpDwideDhigh() {
        return false;
    }

    @Override
    public boolean getCapSlpEmptySensor() {
        return false;
    }

    @Override
    public boolean getCapSlpFullslip() {
        return false;
    }

    @Override
    public boolean getCapSlpItalic() {
        return false;
    }

    @Override
    public boolean getCapSlpLeft90() {
        return false;
    }

    @Override
    public boolean getCapSlpNearEndSensor() {
        return false;
    }

    @Override
    public boolean getCapSlpPresent() {
        return false;
    }

    @Override
    public boolean getCapSlpRight90() {
        return false;
    }

    @Override
    public boolean getCapSlpRotate180() {
        return false;
    }

    @Override
    public boolean getCapSlpUnderline() {
        return false;
    }

    @Override
    public boolean getCapTransaction() {
        return false;
    }

    @Override
    public int getCartridgeNotify() {
        return 0;
    }

    @Override
    public int getCharacterSet()
        throws JposException {
        // Requires a claimed device and returns the same fixed set reported by getCapCharacterSet
        // and getCharacterSetList.
        verifyClaimed();
        return 997;
    }

    @Override
    public String getCharacterSetList() {
        return "997";
    }

    /**
     * Status getters from here on require an enabled device and return fixed values, so the
     * printer never reports a cover open, paper empty or near end.
     */
    @Override
    public boolean getCoverOpen()
        throws JposException {
        this.verifyEnabled();
        return false;
    }

    @Override
    public int getErrorLevel() {
        return 1;
    }

    @Override
    public int getErrorStation() {
        return 0;
    }

    @Override
    public String getErrorString() {
        return "";
    }

    @Override
    public boolean getFlagWhenIdle() {
        return false;
    }

    @Override
    public String getFontTypefaceList() {
        return "";
    }

    @Override
    public int getJrnCartridgeState()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public int getJrnCurrentCartridge()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public boolean getJrnEmpty()
        throws JposException {
        this.verifyEnabled();
        return false;
    }

    @Override
    public boolean getJrnLetterQuality()
        throws JposException {
        this.verifyEnabled();
        return false;
    }

    @Override
    public int getJrnLineChars()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public String getJrnLineCharsList() {
        return "";
    }

    @Override
    public int getJrnLineHeight()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public int getJrnLineSpacing()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public int getJrnLineWidth()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public boolean getJrnNearEnd()
        throws JposException {
        this.verifyEnabled();
        return false;
    }

    @Override
    public boolean getMapCharacterSet() {
        return false;
    }

    @Override
    public int getMapMode() {
        return 1;
    }

    @Override
    public int getOutputID() {
        return 0;
    }

    @Override
    public String getRecBarCodeRotationList() {
        return "0";
    }

    @Override
    public String getRecBitmapRotationList() {
        return "0";
    }

    @Override
    public int getRecCartridgeState()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public int getRecCurrentCartridge()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public boolean getRecEmpty()
        throws JposException {
        this.verifyEnabled();
        return false;
    }

    @Override
    public boolean getRecLetterQuality()
        throws JposException {
        this.verifyEnabled();
        return false;
    }

    @Override
    public int getRecLineChars()
        throws JposException {
        this.verifyEnabled();
        // Returns the configured lineChars value, unaffected by setRecLineChars.
        return _rcptLineChars;
    }

    @Override
    public String getRecLineCharsList() {
        // Only one width is offered: the configured value as text, "50" with the default.
        return _rcptLineChars + "";
    }

    @Override
    public int getRecLineHeight()
        throws JposException {
        this.verifyEnabled();
        return 10;
    }

    @Override
    public int getRecLineSpacing()
        throws JposException {
        this.verifyEnabled();
        return 1;
    }

    @Override
    public int getRecLinesToPaperCut()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public int getRecLineWidth()
        throws JposException {
        this.verifyEnabled();
        // Estimated at 10 units per character; with the default 50 characters this reports 500.
        return 10 * _rcptLineChars;
    }

    @Override
    public boolean getRecNearEnd()
        throws JposException {
        this.verifyEnabled();
        return false;
    }

    @Override
    public int getRecSidewaysMaxChars()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public int getRecSidewaysMaxLines()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public int getRotateSpecial() {
        return 1;
    }

    @Override
    public String getSlpBarCodeRotationList() {
        return "";
    }

    @Override
    public String getSlpBitmapRotationList() {
        return "0";
    }

    @Override
    public int getSlpCartridgeState()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public int getSlpCurrentCartridge()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public boolean getSlpEmpty()
        throws JposException {
        this.verifyEnabled();
        return false;
    }

    @Override
    public boolean getSlpLetterQuality()
        throws JposException {
        this.verifyEnabled();
        return false;
    }

    @Override
    public int getSlpLineChars()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public String getSlpLineCharsList() {
        return "";
    }

    @Override
    public int getSlpLineHeight()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public int getSlpLinesNearEndToEnd()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public int getSlpLineSpacing()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public int getSlpLineWidth()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public int getSlpMaxLines()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public boolean getSlpNearEnd()
        throws JposException {
        this.verifyEnabled();
        return false;
    }

    @Override
    public int getSlpPrintSide()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public int getSlpSidewaysMaxChars()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public int getSlpSidewaysMaxLines()
        throws JposException {
        this.verifyEnabled();
        return 0;
    }

    @Override
    public void markFeed(int type)
        throws JposException {
        throw makeNotSupportedException("markFeed");
    }

    /**
     * Prints only on station 2: builds barcode info from the JPOS symbology and text position with
     * no rotation, renders it to PNG, scales it to _rcptWidth and appends it through
     * printDataImage. Rendering or scaling failures are wrapped as a JPOS failure; any other
     * station is rejected as not supported.
     */
    @Override
    public void printBarCode(int argStation, String argData, int argSymbology, int argHeight, int argWidth,
            int argAlignment, int argTextPosition) throws JposException {



        if (argStation == 2) {
            verifyEnabled();
            try {


                BarcodeType bcType = BarcodeType.forJposEnum(argSymbology);
                IBarcodeInfo barcodeInfo = new BarcodeInfo(bcType, argData,
                        BarcodeTextType.forJposValue(argTextPosition),
                        (BarcodeRotationType)null, argWidth, argHeight);

                byte[] pngBytes = barcodeFactory_.asPng(barcodeInfo);
                IDataImage barcodeImage = new DataImage(pngBytes);

                // Scaling happens whatever argWidth was, so the printed barcode is always
                // _rcptWidth pixels wide.
                barcodeImage = barcodeImage.scaleToWidth(_rcptWidth);

                printDataImage(barcodeImage, argAlignment);
            } catch (Exception ex) {
                throw new JposException(JposConst.JPOS_E_FAILURE, "problem printing barcode", ex);
            }

        } else {
            throw makeNotSupportedException("printBarCode for station='"
                    + PosPrintErrorStationType.forJposEnum(argStation).toString() + "'");
        }
    }

    /**
     * Prints only on station 2: loads the image through getPrintableFilename and scales it to
     * _rcptWidth only when the requested width is negative or wider than the receipt. Example with
     * _rcptWidth 200: widths -1 and 250 scale to 200, while 150 keeps the image's own size, since
     * the width is used only for this range check.
     */
    @Override
    public void printBitmap(int argStation, String argFileName, int argWidth, int argAlignment)
        throws JposException {
        if (argStation == 2) {
            this.verifyEnabled();

            IDataImage img = getPrintableFilename(argFileName);
            // getPrintableFilename returns null when the file cannot be loaded or converted.
            if (img == null) {
                throw new JposException(JposConst.JPOS_E_FAILURE, "unable to load bitmap '" + argFileName + "'");
            }
            int width = argWidth;
            if (width < 0 || width > _rcptWidth) {
                img = img.scaleToWidth(_rcptWidth);
            }


            printDataImage(img, argAlignment);
        } else {
            throw makeNotSupportedException("printBitmap for station='"
                    + PosPrintErrorStationType.forJposEnum(argStation).toString() + "'");
        }

    }

    @Override
    public void printImmediate(int station, String data)
        throws JposException {
        throw makeNotSupportedException("printImmediate");
    }

    /**
     * Parses escape-sequence text for station 2 and lets LaserPrinterParser append HTML straight
     * into _output, calling back into this service for stored bitmaps and paper cuts; a cut
     * sequence inside the data therefore prints and resets the buffer during this call.
     */
    @Override
    public void printNormal(int station, String data)
        throws JposException {
        if (station == 2) {
            this.verifyEnabled();
            try {
                LaserPrinterParser parser =
                    new LaserPrinterParser(data, false, _output, _rcptLineChars,
                        new MyParserCallback(), station);
                parser.parse();
            } catch (PrintParseJposException ex) {
                // Converts the parser's exception back into a JposException, keeping both error
                // codes; an Error cause is wrapped in an Exception because the constructor takes
                // an Exception, and any other cause is cast.
                throw new JposException(ex.getErrorCode(), ex.getErrorCodeExtended(),
                    ex.getMessage(), ex.getCause() instanceof Error ?
                    new Exception(ex.getCause()) : (Exception)ex.getCause());
            }
        } else {
            throw makeNotSupportedException("printNormal for station='"
                    + PosPrintErrorStationType.forJposEnum(station).toString() + "'");
        }
    }

    @Override
    public void printTwoNormal(int stations, String data1, String data2)
        throws JposException {
        throw makeNotSupportedException("printTwoNormal");
    }

    @Override
    public void rotatePrint(int station, int rotation)
        throws JposException {
        throw makeNotSupportedException("rotatePrint");
    }

    @Override
    public void setAsyncMode(boolean asyncMode) {

    }

    /**
     * Registers bitmap 1 or 2 for later printing by storing its name, alignment and width in the
     * matching slot; the file must exist now but is only loaded when appendBitmap prints it.
     * Checks run in order: enabled state, bitmap number, station, file existence. Example: bitmap
     * number 2 writes index 1.
     */
    @Override
    public void setBitmap(int argBitmapNumber, int argStation, String argFileName, int argWidth,
        int argAlignment) throws JposException {
        verifyEnabled();
        if (argBitmapNumber >= 1 && argBitmapNumber <= 2) {
            if (argStation != 2) {
                throw makeNotSupportedException("setBitmap for station='"
                        + PosPrintErrorStationType.forJposEnum(argStation).toString() + "'");
            }
            File f = new File(argFileName);
            if (!f.exists()) {
                // A missing file is reported as JPOS_E_NOEXIST with a FileNotFoundException naming
                // the path as its cause.
                JposException jposException = new JposException(JposConst.JPOS_E_NOEXIST);
                jposException.initCause(new FileNotFoundException(argFileName));
                throw jposException;
            }
            int bitmapNumberIndex = argBitmapNumber - 1;
            _storedBitmapNames[bitmapNumberIndex] = argFileName;
            _storedBitmapAligments[bitmapNumberIndex] = argAlignment;
            _storedBitmapWidths[bitmapNumberIndex] = argWidth;
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "bitmap number must be 1 or 2");
        }
    }

    /**
     * Setters from here to setSlpLineSpacing only check the device state, or do nothing, and never
     * store the value, so the matching getters keep returning their fixed values.
     */
    @Override
    public void setCartridgeNotify(int notify)
        throws JposException {
        this.verifyClaimed();

    }

    @Override
    public void setCharacterSet(int characterSet)
        throws JposException {
        this.verifyClaimed();
    }

    @Override
    public void setFlagWhenIdle(boolean flagWhenIdle) {

    }

    @Override
    public void setJrnCurrentCartridge(int cartridge)
        throws JposException {
        this.verifyClaimed();
    }

    @Override
    public void setJrnLetterQuality(boolean jrnLetterQuality)
        throws JposException {
        this.verifyEnabled();
    }

    @Override
    public void setJrnLineChars(int jrnLineChars)
        throws JposException {
        this.verifyEnabled();
    }

    @Override
    public void setJrnLineHeight(int jrnLineHeight)
        throws JposException {
        this.verifyEnabled();
    }

    @Override
    public void setJrnLineSpacing(int jrnLineSpacing)
        throws JposException {
        this.verifyEnabled();
    }

    @Override
    public void setLogo(int location, String data)
        throws JposException {
        this.verifyEnabled();
    }

    @Override
    public void setMapCharacterSet(boolean mapCharacterSet) {

    }

    @Override
    public void setMapMode(int mapMode) {

    }

    @Override
    public void setRecCurrentCartridge(int cartridge)
        throws JposException {
        this.verifyClaimed();
    }

    @Override
    public void setRecLetterQuality(boolean recLetterQuality)
        throws JposException {
        this.verifyEnabled();
    }

    @Override
    public void setRecLineChars(int recLineChars)
        throws JposException {
        this.verifyEnabled();
    }

    @Override
    public void setRecLineHeight(int recLineHeight)
        throws JposException {
        this.verifyEnabled();
    }

    @Override
    public void setRecLineSpacing(int recLineSpacing)
        throws JposException {
        this.verifyEnabled();
    }

    @Override
    public void setRotateSpecial(int rotateSpecial) {

    }

    @Override
    public void setSlpCurrentCartridge(int cartridge)
        throws JposException {
        this.verifyEnabled();
    }

    @Override
    public void setSlpLetterQuality(boolean recLetterQuality)
        throws JposException {
        this.verifyEnabled();
    }

    @Override
    public void setSlpLineChars(int recLineChars)
        throws JposException {
        this.verifyEnabled();
    }

    @Override
    public void setSlpLineHeight(int recLineHeight)
        throws JposException {
        this.verifyEnabled();
    }

    @Override
    public void setSlpLineSpacing(int recLineSpacing)
        throws JposException {
        this.verifyEnabled();
    }

    @Override
    public void transactionPrint(int station, int control)
        throws JposException {
        throw makeNotSupportedException("transactionPrint");
    }

    /**
     * Checks the station before the enabled state, the reverse of printNormal, and passes a
     * throwaway StringBuffer instead of _output, so markup the parser appends is discarded; parser
     * errors come back converted as in printNormal.
     */
    @Override
    public void validateData(int station, String data)
        throws JposException {
        if (station != 2) {
            throw makeNotSupportedException("validateData for station='"
                    + PosPrintErrorStationType.forJposEnum(station).toString() + "'");
        }
        this.verifyEnabled();

        try {
            LaserPrinterParser parser = new LaserPrinterParser(data, true, new StringBuffer(),
                    _rcptLineChars, new MyParserCallback(), station);
            parser.parse();
        } catch (PrintParseJposException ex) {
            throw new JposException(ex.getErrorCode(), ex.getErrorCodeExtended(),
                    ex.getMessage(), ex.getCause() instanceof Error ?
                    new Exception(ex.getCause()) : (Exception)ex.getCause());
        }

    }

    /** {@inheritDoc} */
    @Override
    protected void doOpen(String argLogicalDeviceName, EventCallbacks argEventCallbacks)
        throws Exception {
        // Creates the receipt buffer and writes its opening tags; the print methods append to
        // _output and rely on this having run.
        initDocument();
    }

    /** {@inheritDoc} */
    @Override
    protected String getActualHardwareDescription() {
        return "Laser POS Printer";
    }

    /** {@inheritDoc} */
    @Override
    protected String getActualHardwareName() {
        return "Laser POS Printer";
    }

    /** {@inheritDoc} */
    @Override
    protected String getActualServiceDescription() {
        return "Acme Laser POSPrinter Service";
    }

    /** {@inheritDoc} */
    @Override
    protected String getDeviceType() {
        return "posprinter";
    }

    /**
     * Parses the markup into a new document from the shared editor kit; a parse failure is logged
     * with the full markup and the partly filled document is still returned, so printing goes
     * ahead with whatever was read.
     */
    protected HTMLDocument getDocumentForHtml(String argHtmlString) {
        HTMLDocument htmlDoc = (HTMLDocument) _htmlEditorKit.createDefaultDocument();
        try (Reader stringReader = new StringReader(argHtmlString)) {
            _htmlEditorKit.read(stringReader, htmlDoc, 0);
        } catch (BadLocationException | IOException ex) {
            logger_.warn("Could not successfully parse HTML content. [" + argHtmlString + "]", ex);
        }
        return htmlDoc;
    }

    /**
     * Called from the parser callback for a stored-bitmap sequence: reads slot bitmapNumber-1 and
     * prints it like printBitmap with the stored width and alignment. A JposException from
     * printBitmap is logged and swallowed so parsing continues.
     */
    void appendBitmap(int station, int bitmapNumber) {
        int bitmapIndex = bitmapNumber - 1;
        try {
            String name = _storedBitmapNames[bitmapIndex];
            int width = _storedBitmapWidths[bitmapIndex];
            int alignment = _storedBitmapAligments[bitmapIndex];
            this.printBitmap(station, name, width, alignment);
        } catch (JposException ex) {
            logger_.warn("CAUGHT EXCEPTION", ex);
        }
    }

    /**
     * When the debug property is set, writes the parsed document back out as HTML and then the raw
     * buffered markup to standard output between separator lines, so both forms can be compared.
     */
    private void debugContent(HTMLDocument doc) {
        if (_debugContent) {
            System.out.println("-------------------");
            try {
                _htmlEditorKit.write(System.out, doc, 0, doc.getLength());
            } catch (Exception ex) {
                logger_.warn("CAUGHT EXCEPTION", ex);
            }
            System.out.println("-------------------");
            System.out.println(_output.toString());
            System.out.println("-------------------");
        }
    }

    private String getDocTagEnd() {
        return _docTagEnd;
    }

    private String getDocTagStart() {
        return _docTagStart;
    }

    private String getLineTagEnd() {
        return _lineTagEnd;
    }

    private String getLineTagStart() {
        return _lineTagStart;
    }

    private String getPrePaperCutTag() {
        return _prePaperCutText;
    }

    /**
     * Non-BMP files are loaded directly. For a BMP name, compared case-insensitively, it prefers a
     * sibling with the same base name and a .gif, then .png, extension, and only if neither exists
     * decodes the BMP and re-encodes it as PNG bytes in memory. Example: "logo.BMP" tries
     * "logo.gif", then "logo.png", then converts "logo.BMP". Returns null when no PNG writer is
     * available or reading fails.
     */
    private DataImage getPrintableFilename(String argFileName) {
        // Text after the last dot; with no dot lastIndexOf gives -1, so the whole name is taken as
        // the extension and the direct-load branch is used.
        String extension = argFileName.substring(argFileName.lastIndexOf('.') + 1);


        if (!"BMP".equalsIgnoreCase(extension)) {
            return DataImage.forFileNameSafe(argFileName, logger_);
        }
        String gifFileName = argFileName.substring(0, argFileName.lastIndexOf('.')) + ".gif";
        File gifFile = new File(gifFileName);
        if (gifFile.exists()) {
            return DataImage.forFileNameSafe(gifFileName, logger_);
        }
        String pngFileName = argFileName.substring(0, argFileName.lastIndexOf('.')) + ".png";
        File pngFile = new File(pngFileName);
        if (pngFile.exists()) {
            return DataImage.forFileNameSafe(pngFileName, logger_);
        }
        try {
            Image image = ImageUtils.loadBMP(new File(argFileName));
            Iterator<ImageWriter> writers =
                    ImageIO.getImageWritersByFormatName(PNG_FORMAT);
            if (!writers.hasNext()) {
                logger_.error("There are no available writers that can write a PNG file.");
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageWriter writer = null;
            try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
                writer = writers.next();
                writer.setOutput(stream);
                writer.write(new IIOImage((BufferedImage)image, null, null));
            } finally {
                // The writer is disposed even when writing fails; the stream itself is closed by
                // the try-with-resources.
                if (writer != null) {
                    writer.dispose();
                }
            }
            return DataImage.forByteArraySafe(out.toByteArray(), logger_);
        } catch (IOException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
        return null;
    }

    /**
     * Starts from the platform default job and, when service attributes were built, switches to
     * the first print service matching them; no match, or any lookup error (which is logged),
     * leaves the default printer selected.
     */
    private PrinterJob getPrinterJob() {
        PrinterJob job = PrinterJob.getPrinterJob();
        try {
            if (_printerServiceAttributes != null) {
                PrintService[] services =
                    PrintServiceLookup.lookupPrintServices(null, _printerServiceAttributes);

                if (services != null && services.length > 0) {
                    job.setPrintService(services[0]);
                }
            }
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
        }
        return job;
    }

    /**
     * Truncates and reuses the buffer after the first call, then writes the document and line
     * start tags, so every receipt begins with one open line that cutPaper later closes.
     */
    private void initDocument() {
        if (_output == null) {
            _output = new StringBuffer(100);
        } else {
            _output.setLength(0);
        }
        _output.append(getDocTagStart());
        _output.append(getLineTagStart());
    }

    /**
     * Returns false only when the dialog is enabled and the user cancels it; otherwise prints and
     * returns true. The dialog may update _printRequestAttributes, which PrintBean.print then
     * passes to the job, and the change persists for later jobs.
     */
    private boolean print(HTMLDocument htmlDocument)
        throws PrinterException {
        PrintBean print = new PrintBean(htmlDocument,
                _rtlComponentOrientation ? ComponentOrientation.RIGHT_TO_LEFT : null);
        if (!_showDialog || print._job.printDialog(_printRequestAttributes)) {
            print.print();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Printable callback for one page: lays out the editor pane at the page's imageable width and
     * unbounded height, scales wide content down to fit, clips to the page, and shifts content up
     * by the height already printed. printView moves _pageEndY to the top of the first leaf that
     * does not fit, so the next page starts there. When no leaf reaches the clip, the pagination
     * state is reset and NO_SUCH_PAGE ends the job.
     */
    private int print(PrintBean argPrint, Graphics argGraphics, PageFormat argPageFormat,
            int argPageIndex) {
        Graphics2D g2 = (Graphics2D) argGraphics;



        // Check to see if we are on a new "page", this is used for clipping and height calculation.
        boolean pagechanged = argPageIndex > argPrint._currentPage;

        double pageWidth = argPageFormat.getImageableWidth();
        double pageHeight = argPageFormat.getImageableHeight();
        // The pane's own minimum width, measured in PrintBean, is added back so the content itself
        // gets the full imageable width.
        argPrint._jEditorPane.setSize((int) (pageWidth + argPrint._paneAddedWidth), Integer.MAX_VALUE);
        argPrint._jEditorPane.validate();

        Dimension minSize = argPrint._jEditorPane.getMinimumSize();
        Dimension prefSize = argPrint._jEditorPane.getPreferredSize();

        // Minimum width gives the narrowest the content can be laid out and preferred height the
        // full document height; both have the pane's own overhead removed.
        double realWidth = minSize.getWidth() - argPrint._paneAddedWidth;
        double realHeight = prefSize.getHeight() - argPrint._paneAddedHeight;

        // determine whether the width should be scaled so that it is not clipped
        double scale = 1.0;
        if (argPrint._scaleWidthToFit && realWidth > pageWidth) {
            // Example: content 300 wide on a 200-wide page gives scale 2/3, and the clip
            // coordinates below are divided by it so they cover the page after g2.scale.
            scale = pageWidth / realWidth;
            g2.scale(scale, scale);
        }

        // build the new clipping rectangle
        Rectangle clip =
            new Rectangle((int) (argPageFormat.getImageableX() / scale),
                (int) (argPageFormat.getImageableY() / scale),
                (int) (argPageFormat.getWidth() / scale),
                (int) (pageHeight / scale));
        // Assign this new rectangle as the clip
        g2.setClip(clip);
        // The print system may call print more than once for a page; only the first call for a new
        // index advances the start by the previous page's end, so repeated calls reuse the same
        // offsets.
        if (pagechanged) {
            argPrint._currentPage = argPageIndex;
            argPrint._pageStartY += argPrint._pageEndY;
            // Starts at the full clip height; printView lowers it to the top of the first leaf
            // that overflows this page.
            argPrint._pageEndY = g2.getClipBounds().getHeight();
        }
        g2.translate(g2.getClipBounds().getX(), g2.getClipBounds().getY());
        // The negative y places the content that starts at _pageStartY at the top of this page;
        // for example if page 0 ended at 690, page 1 draws content y 690 at its own y 0.
        Rectangle allocation = new Rectangle(0, (int) -argPrint._pageStartY, (int) realWidth, (int) realHeight);

        View rootView = argPrint._jEditorPane.getUI().getRootView(argPrint._jEditorPane);
        if (printView(argPrint, g2, allocation, rootView)) {
            return Printable.PAGE_EXISTS;
        } else {
            argPrint._pageStartY = 0;
            argPrint._pageEndY = 0;
            // Returns the pagination fields to their initial values, matching the state PrintBean
            // starts with.
            argPrint._currentPage = -1;
            return Printable.NO_SUCH_PAGE;
        }
    }

    /**
     * Closes the open text line, wraps the image tag in an aligned div and reopens a line
     * afterwards, so images sit between text lines and the buffer always ends inside an open line.
     * Alignment -3 gives right, -2 center, and -1 or any other value falls back to left.
     */
    private void printDataImage(IDataImage argImage, int argAlignment) {
        _output.append(getLineTagEnd());
        _output.append(getLineTagStart());


        switch (argAlignment) {
            case -3 :
                _output.append("<div align=\"RIGHT\">");
                break;
            case -2 :
                _output.append("<div align=\"CENTER\">");
                break;
            case -1 :
            default:
                _output.append("<div align=\"LEFT\">");
                break;
        }

        _output.append(argImage.toHtmlImg());

        _output.append("</div>\n");


        _output.append(getLineTagEnd());
        _output.append(getLineTagStart());
    }

    /**
     * Walks the view tree recursively and paints only leaf views that belong on the current page;
     * returns true if any leaf ends at or below the clip top, meaning content remains for this or
     * a later page. A leaf taller than the whole clip is painted where it intersects, so it is
     * split across pages rather than never fitting. A leaf that starts on the page but ends below
     * it is not painted and pulls _pageEndY up to its top so the next page begins with it.
     */
    private boolean printView(PrintBean _bean, Graphics2D g2, Shape allocation, View view) {
        boolean pageExists = false;
        Rectangle clipRectangle = g2.getClipBounds();
        if (view.getViewCount() > 0) {

            for (int i = 0; i < view.getViewCount(); i++) {
                Shape childAllocation = view.getChildAllocation(i, allocation);
                if (childAllocation != null) {
                    View childView = view.getView(i);
                    if (printView(_bean, g2, childAllocation, childView)) {
                        pageExists = true;
                    }
                }
            }
        } else {
            if (allocation.getBounds().getMaxY() >= clipRectangle.getY()) {
                pageExists = true;
                // if larger than the remaining page height
                if (allocation.getBounds().getHeight() > clipRectangle.getHeight() && allocation.intersects(clipRectangle)) {
                    view.paint(g2, allocation);
                } else {
                    // Leaves starting above the clip top but ending inside it are not painted
                    // again on this page.
                    if (allocation.getBounds().getY() >= clipRectangle.getY()) {
                        if (allocation.getBounds().getMaxY() <= clipRectangle.getMaxY()) {
                            // still in the current page
                            view.paint(g2, allocation);
                        } else {
                            // set the end of page
                            if (allocation.getBounds().getY() < _bean._pageEndY) {
                                _bean._pageEndY = allocation.getBounds().getY();
                            }
                        }
                    }
                }
            }
        }
        return pageExists;
    }

    /**
     * Asks the job to adjust the format to what the selected printer supports and, at info level,
     * logs the geometry before and after when any of the six dimensions changed; the adjusted
     * format is the one the job prints with.
     */
    private PageFormat validatePage(PrintBean print) {
        PageFormat validFormat = print._job.validatePage(print._format);

        if (logger_.isInfoEnabled()
            && (validFormat.getHeight() != print._format.getHeight()
            || validFormat.getWidth() != print._format.getWidth()
            || validFormat.getImageableX() != print._format.getImageableX()
            || validFormat.getImageableY() != print._format.getImageableY()
            || validFormat.getImageableWidth() != print._format.getImageableWidth()
            || validFormat.getImageableHeight() != print._format.getImageableHeight())) {
            logger_.info("Printer validation changed PageFormat from:\n"
                + "[" + print._format.getWidth() + "x" + print._format.getHeight()
                + " (" + print._format.getImageableX() + ", " + print._format.getImageableY()
                + ", " + print._format.getImageableWidth()
                + "x" + print._format.getImageableHeight() + ")] to:\n"
                + "[" + validFormat.getWidth() + "x" + validFormat.getHeight()
                + " (" + validFormat.getImageableX() + ", " + validFormat.getImageableY()
                + ", " + validFormat.getImageableWidth()
                + "x" + validFormat.getImageableHeight() + ")]");
        }

        return validFormat;
    }

    protected class PrinterParserCallback {

    }

    /**
     * Adapter that gives LaserPrinterParser access to this service's bitmap, cut and line-tag
     * methods; cut failures become PrintParseJposException with the same codes and cause, which
     * printNormal and validateData convert back.
     */
    private class MyParserCallback
        implements LaserPrinterParser.PrinterParserCallback {

        @Override
        public void appendBitmap(int argStation, int argBitmapNumber) {
            LaserPrinterService.this.appendBitmap(argStation, argBitmapNumber);
        }

        @Override
        public void cutPaper(int argPercentage)
            throws PrintParseJposException {
            try {
                LaserPrinterService.this.cutPaper(argPercentage);
            } catch (JposException ex) {
                throw new PrintParseJposException(ex.getErrorCode(), ex.getErrorCodeExtended(),
                        ex.getMessage(), ex.getCause());
            }
        }

        @Override
        public String getLineTagEnd() {
            return LaserPrinterService.this.getLineTagEnd();
        }

        @Override
        public String getLineTagStart() {
            return LaserPrinterService.this.getLineTagStart();
        }

    }
    /**
     * One print run: the page format seeded from _paper, the printer job, the editor pane that
     * lays out the document, and the pagination offsets read and updated by the outer print and
     * printView methods.
     */
    private class PrintBean
        implements Printable {
        private final PageFormat _format;
        private final PrinterJob _job;
        private final JEditorPane _jEditorPane;
        /**
         * Starts at -1 so page 0 counts as a new page on the first callback.
         */
        private int _currentPage = -1;
        private double _pageEndY = 0;
        private double _pageStartY = 0;
        /**
         * Minimum width of the empty pane, measured before the document is set and subtracted from
         * later measurements to get the content width.
         */
        private double _paneAddedWidth = 0;
        private double _paneAddedHeight = 0;
        /**
         * Allows wide content to be shrunk to the imageable width, both in autoSizePaper and in
         * the page callback.
         */
        private boolean _scaleWidthToFit = true;

        private PrintBean(HTMLDocument argHtmlDocument, ComponentOrientation argComponentOrientation) {
            _format = new PageFormat();
            _format.setPaper(_paper);
            _job = getPrinterJob();

            _jEditorPane = new JEditorPane();
            // Uses the kit whose factory loads images synchronously, so image sizes are known when
            // the pane is measured and painted.
            _jEditorPane.setEditorKit(new SyncHtmlEditorKit());

            _jEditorPane.setContentType("text/html");
            if (argComponentOrientation != null) {
                _jEditorPane.setComponentOrientation(argComponentOrientation);
            }

            _paneAddedWidth = _jEditorPane.getMinimumSize().getWidth();

            _jEditorPane.setDocument(argHtmlDocument);
        }

        @Override
        public int print(Graphics argGraphics, PageFormat argPageFormat, int argPageIndex)
            throws PrinterException {
            return LaserPrinterService.this.print(this, argGraphics, argPageFormat, argPageIndex);
        }

        /**
         * Runs only when the imageable width or height is negative, and fills each negative
         * dimension from the laid-out content size. Width becomes the content width with the left
         * margin repeated on the right; height becomes the content height shrunk by the same scale
         * the page callback applies, rounded up, with the top margin added twice. Example: X=Y=10,
         * content 300x1000, imageable width 200: scale 2/3, imageable height ceil(666.67)=667,
         * paper height 687.
         */
        private void autoSizePaper() {
            if (_format.getImageableWidth() < 0 || _format.getImageableHeight() < 0) {
                _jEditorPane.validate();
                Dimension preferred = _jEditorPane.getPreferredSize();

                double realWidth = preferred.getWidth() - _paneAddedWidth;
                double realHeight = preferred.getHeight() - _paneAddedHeight;

                double imageableWidth = _format.getImageableWidth();
                double width = _format.getWidth();

                if (imageableWidth < 0) {
                    imageableWidth = realWidth;
                    width = 2 * _format.getImageableX() + imageableWidth;
                }

                double imageableHeight = _format.getImageableHeight();
                double height = _format.getHeight();

                if (imageableHeight < 0) {
                    double scale = 1.0;
                    if (_scaleWidthToFit && realWidth > imageableWidth) {
                        scale = imageableWidth / realWidth;
                    }

                    imageableHeight = Math.ceil(realHeight * scale);
                    height = 2 * _format.getImageableY() + imageableHeight;
                }


                Paper paper = new Paper();
                paper.setImageableArea(_format.getImageableX(), _format.getImageableY(),
                    imageableWidth, imageableHeight);
                paper.setSize(width, height);
                _format.setPaper(paper);
            }
        }

        /**
         * Order matters: the paper is auto-sized from the layout first, then validated by the job,
         * and each page callback receives that validated format.
         */
        private void print()
            throws PrinterException {
            autoSizePaper();
            PageFormat validFormat = validatePage(this);
            _job.setPrintable(this,
                validFormat);
            _job.print(_printRequestAttributes);
        }
    }

    /**
     * Makes each image view load synchronously, so image dimensions are in place when the pane is
     * measured and painted for printing rather than arriving after the page is drawn.
     */
    private static class SyncHtmlFactory
        extends HTMLEditorKit.HTMLFactory {

        @Override
        public View create(Element argElem) {
            View view = super.create(argElem);
            if (view instanceof ImageView) {
                ((ImageView) view).setLoadsSynchronously(true);
            }
            return view;
        }
    }

    private static class SyncHtmlEditorKit
        extends HTMLEditorKit {
        private static final long serialVersionUID = 1L;
        /**
         * One shared factory instance serves every SyncHtmlEditorKit.
         */
        private static SyncHtmlFactory factory_ = new SyncHtmlFactory();

        @Override
        public ViewFactory getViewFactory() {
            return factory_;
        }
    }
}
