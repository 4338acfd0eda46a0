package dtv.hardware.service.posprinter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts an escape-tagged String into a HTML String.
 */
public class LaserPrinterParser extends AbstractPrintParser {
    protected static final String UNDERLINE_TAG_BEGIN = "<u>";

    protected static final String UNDERLINE_WEIGHTED_TAG_BEGIN1 = "<u weight=\"";

    protected static final String UNDERLINE_WEIGHTED_TAG_BEGIN2 = "\">";

    protected static final String UNDERLINE_TAG_END = "</u>";

    protected static final String ITALICS_TAG_BEGIN = "<i>";

    protected static final String ITALICS_TAG_END = "</i>";

    protected static final String BOLD_TAG_BEGIN = "<b>";

    protected static final String BOLD_TAG_END = "</b>";

    protected static final String REVERSE_VIDEO_TAG_BEGIN = "<r>";

    protected static final String REVERSE_VIDEO_TAG_END = "</r>";

    /**
     * These values only need to differ from each other; flushCurrentLine compares against them and
     * pads only for center and right.
     */
    private static final int NORMAL_ALIGN = 1;

    private static final int CENTER_ALIGN = 0;

    private static final int RIGHT_ALIGN = -1;

    /**
     * Callback through which the caller handles bitmaps, paper cuts and the tags surrounding each
     * output line.
     */
    protected interface PrinterParserCallback {

        /**
         * Allow client to hook custom behavior for including a referenced graphic image (logo, etc.).
         * 
         * @param argStation
         *            The calling print class Station constant identifying where the print is to be sent.
         * @param argBitmapNumber
         *            Typically bitmap index, but it's really what ever the caller needs to reference a
         *            bitmap.
         */
        void appendBitmap(int argStation, int argBitmapNumber);

        /**
         * Cuts the paper at the specified amount.
         * 
         * @param argPercent 0 (no cut) to 100 percent (full cut).
         * @throws PrintParseJposException
         */
        void cutPaper(int argPercent) throws PrintParseJposException;

        /**
         * Returns the text to be included at the end of every output line.
         * 
         * @return suffix for every line of output.
         */
        String getLineTagEnd();

        /**
         * Returns the text to be included at the beginning of every output line.
         * 
         * @return prefix for every line of output.
         */
        String getLineTagStart();
    }

    private static final Logger logger_ = LogManager.getLogger(LaserPrinterParser.class);

    private final String source_;

    private final boolean validating_;

    private final int lineChars_;

    private boolean isBold_ = false;

    private boolean isItalics_ = false;

    private boolean isUnderlined_ = false;

    private boolean isReverse_ = false;

    private int alignment_ = NORMAL_ALIGN;

    private boolean doubleWide_ = false;

    private final StringBuffer currentLine_ = new StringBuffer(40);

    private int currentLineTextLength_ = 0;

    private final StringBuffer output_;

    private final PrinterParserCallback parent_;

    private final int station_;

    /**
     * Constructor.
     * 
     * @param argData Raw data to print.
     * @param argValidating Whether to strictly follow the escape standard or not.
     * @param argBuffer Where to put the generated HTML result.
     * @param argLineChars How wide the paper is; number of characters per line.
     * @param argParent Callback handling bitmaps, paper cuts and line tags.
     * @param argStation Station passed to the callback when appending bitmaps.
     */
    public LaserPrinterParser(String argData,
                              boolean argValidating,
                              StringBuffer argBuffer,
                              int argLineChars,
                              PrinterParserCallback argParent,
                              int argStation) {
        source_ = argData;
        validating_ = argValidating;
        // The caller owns this buffer; all generated HTML is appended to it and nothing is cleared
        // first.
        output_ = argBuffer;
        lineChars_ = argLineChars;
        parent_ = argParent;
        station_ = argStation;
    }

    /**
     * Parses the source data using the configured validation mode.
     */
    public void parse() throws PrintParseJposException {
        // source_ must not be null, since toString() on it would throw a NullPointerException.
        parse(source_.toString(), validating_);
    }

    /**
     * Adds tags necessary to return the given StringBuffer to normal print state.
     * 
     * @param argBuffer (Input/Output) The output buffer into which tags will be added.
     */
    protected void addReturnNormalTags(StringBuffer argBuffer) {
        // Only appends end tags for the flags currently set, in the fixed order bold, italics,
        // underline, reverse; the flags themselves are left unchanged.
        if (isBold_) {
            argBuffer.append(BOLD_TAG_END);
        }
        if (isItalics_) {
            argBuffer.append(ITALICS_TAG_END);
        }
        if (isUnderlined_) {
            argBuffer.append(UNDERLINE_TAG_END);

        }
        if (isReverse_) {
            argBuffer.append(REVERSE_VIDEO_TAG_END);
        }
    }

    /**
     * Passes the bitmap to the callback together with this parser's station.
     * 
     * @param bitmapNumber bitmap index.
     */
    protected void appendBitmap(int bitmapNumber) {
        // The station given at construction is passed along so the callback knows where the bitmap
        // is to be sent.
        parent_.appendBitmap(station_, bitmapNumber);
    }

    /**
     * Cuts the paper at the specified amount. This method is encapsulated here to allow derived
     * classes the ability to catch the callback and perform some special operation.
     * 
     * @param argPercent 0 (no cut) to 100 percent (full cut).
     * @throws PrintParseJposException
     */
    protected void callBackPaperCut(int argPercent) throws PrintParseJposException {
        parent_.cutPaper(argPercent);
    }

    /**
     * Returns the text to be included at the end of every output line.
     * 
     * @return suffix for every line of output.
     */
    protected String getLineTagEnd() {
        return parent_.getLineTagEnd();
    }

    /**
     * Returns the text to be included at the beginning of every output line.
     * 
     * @return prefix for every line of output.
     */
    protected String getLineTagStart() {
        return parent_.getLineTagStart();
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.service.posprinter.AbstractPrintParser#includeBottomLogoAt(int)
     */
    @Override
    protected String includeBottomLogoAt(int argStartEnd) {
        throw new UnsupportedOperationException("Method includeBottomLogoAt() not yet implemented.");
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.service.posprinter.AbstractPrintParser#includeTopLogoAt(int)
     */
    @Override
    protected String includeTopLogoAt(int argStartEnd) {
        throw new UnsupportedOperationException("Method includeTopLogoAt() not yet implemented.");
    }

    protected boolean isBold() {
        return isBold_;
    }

    protected boolean isItalics() {
        return isItalics_;
    }

    protected boolean isReverse() {
        return isReverse_;
    }

    protected boolean isUnderlined() {
        return isUnderlined_;
    }

    /**
     * Process the center align escape sequence.
     */
    @Override
    protected void processAlignCenterEscape() {
        alignment_ = CENTER_ALIGN;
    }

    /**
     * Process the right align escape sequence.
     */
    @Override
    protected void processAlignRightEscape() {
        alignment_ = RIGHT_ALIGN;
    }

    /**
     * Process the alternate color (default) escape sequence.
     * 
     * @throws PrintParseException
     */
    @Override
    protected void processAlternateColorEscape() throws PrintParseException {
        throwIfValidating();
    }

    /**
     * Process the alternate color escape sequence.
     * 
     * @param argColor Color to use.
     * @throws PrintParseException
     */
    @Override
    protected void processAlternateColorEscape(int argColor) throws PrintParseException {
        throwIfValidating();
    }

    /**
     * Process the bold escape sequence.
     */
    @Override
    protected void processBoldEscape() {
        isBold_ = true;
        currentLine_.append(BOLD_TAG_BEGIN);
    }

    /*
     * (non-Javadoc)
     * @see dtv.hardware.service.posprinter.AbstractPrintParser#processDeviceEscape(int)
     */
    @Override
    protected int processDeviceEscape(int argDevice) throws PrintParseException {
        // In non-validating mode this still ends with an exception, so callers cannot rely on it
        // being ignored.
        throwIfValidating();
        throw new UnsupportedOperationException("Method processDeviceEscape() not yet implemented.");
    }

    /**
     * Process the device print escape sequence.
     * 
     * @param argStart 0-based start/pos of the device type sequence in source string.
     * @param argEnd 0-based end of the device type sequence in source string.
     * @throws PrintParseException
     */
    @Override
    protected void processDeviceEscape(int argStart, int argEnd) throws PrintParseException {
        throwIfValidating();
    }

    /**
     * Process the double high escape sequence.
     * 
     * @throws PrintParseException
     */
    @Override
    protected void processDoubleHighEscape() throws PrintParseException {
        throwIfValidating();
    }

    /**
     * Process the double wide/double high escape sequence.
     */
    @Override
    protected void processDoubleWideDoubleHighEscape() {
        logger_.debug("processDoubleWideDoubleHighEscape()");
        // Only the width is emulated; the double-high part has no effect on the HTML.
        doubleWide_ = true;
    }

    /**
     * Process the double wide escape sequence.
     */
    @Override
    protected void processDoubleWideEscape() {
        doubleWide_ = true;
    }

    /**
     * Process the feed and cut paper escape sequence.
     */
    @Override
    protected void processFeedAndPaperCutEscape(int argPercent) throws PrintParseException,
            PrintParseJposException {
        throwIfValidating();
        // Flushing first puts the pending text ahead of the cut in the output.
        flushCurrentLine();
        callBackPaperCut(argPercent);
    }

    /**
     * Process the feed specified number of lines escape sequence.
     * 
     * @param argLineCount Number of lines to feed.
     */
    @Override
    protected void processFeedLinesEscape(int argLineCount) {
        flushCurrentLine();
        // The loop runs argLineCount + 1 times, so a count of 0 still ends the current line once,
        // a count of 2 emits three end/start tag pairs, and a count of -1 or less emits none after
        // the flush.
        for (int i = -1; i < argLineCount; i++) {
            output_.append(getLineTagEnd());
            output_.append(getLineTagStart());
        }
        logger_.debug("processFeedLinesEscape(" + argLineCount + ")");
    }

    /**
     * Process the feed, cut paper and stamp escape sequence; only the paper cut is performed.
     */
    @Override
    protected void processFeedPaperCutAndStampEscape(int argPercent) throws PrintParseException,
            PrintParseJposException {
        throwIfValidating();
        flushCurrentLine();
        callBackPaperCut(argPercent);
    }

    /**
     * Process feed paper (reverse feed of the specified motional units) escape sequence.
     * 
     * @param argUnits Units
     * @throws PrintParseException
     */
    @Override
    protected void processFeedReverseEscape(int argUnits) throws PrintParseException {
        throwIfValidating();
    }

    /**
     * Process feed paper (the specified motional units) escape sequence.
     * 
     * @param argUnits Units
     * @throws PrintParseException
     */
    @Override
    protected void processFeedUnitsEscape(int argUnits) throws PrintParseException {
        throwIfValidating();
    }

    /**
     * Process the fire stamp escape sequence. Nothing is printed for it.
     * 
     * @throws PrintParseException
     */
    @Override
    protected void processFireStampEscape() throws PrintParseException {
        throwIfValidating();
    }

    /**
     * Process users set font escape sequence.
     */
    @Override
    protected void processFontTypefaceSelectionEscape(int argTypeface) throws PrintParseException {
        throwIfValidating();
    }

    @Override
    protected void processISOControl(int argChar) {
        // no-op
    }

    /**
     * Process the italic escape sequence.
     */
    @Override
    protected void processItalicEscape() {
        isItalics_ = true;
        currentLine_.append(ITALICS_TAG_BEGIN);
    }

    /**
     * Process a newline.
     */
    @Override
    protected void processNewline() {
        // Style tags are not closed at line ends, so an open style continues across newlines until
        // a normal escape or the end of the parse.
        flushCurrentLine();
        output_.append(getLineTagEnd());
        // Ends the current line and opens the next, so n newlines give n end/start tag pairs.
        output_.append(getLineTagStart());
    }

    /**
     * Process the normal normal print mode escape sequence.
     */
    @Override
    protected void processNormalEscape() {
        logger_.debug("processNormalEscape()");
        // The end tags must be written before the flags are cleared, because addReturnNormalTags
        // decides which tags to close from those flags.
        addReturnNormalTags(currentLine_);
        isBold_ = false;
        isItalics_ = false;
        isUnderlined_ = false;
        isReverse_ = false;
        alignment_ = NORMAL_ALIGN;
        doubleWide_ = false;
    }

    /**
     * Process the partial paper cut escape sequence.
     * 
     * @param argPercent Percent of paper to cut: 0 to 100 percent.
     * @throws PrintParseJposException
     */
    @Override
    protected void processPaperCutEscape(int argPercent) throws PrintParseJposException {
        // Flushing first puts the pending text ahead of the cut in the output.
        flushCurrentLine();
        callBackPaperCut(argPercent);
    }

    /**
     * Called at end of parse to perform any post parse work.
     */
    @Override
    protected void processParseComplete() {
        logger_.debug("processParseComplete()");
        flushCurrentLine();
        // The current line is already empty here, so closing tags for any style still open go
        // straight to the output buffer after the last text.
        addReturnNormalTags(output_);
    }

    /**
     * Called before parse; nothing needs to be done here.
     */
    @Override
    protected void processParsePrologue() {
    // default does nothing, clients can override to add custom 'stuff'
    }

    /**
     * Process a printable text sequence.
     * 
     * @param argStart 0-based start index.
     * @param argEnd 0-based end index.
     */
    @Override
    protected void processPrintableText(int argStart, int argEnd) {
        logger_.debug("processPrintableText(" + argStart + ", " + argEnd + ")");
        for (int i = argStart; i < argEnd; i++) {
            char c = source_.charAt(i);
            boolean processChar = true;
            if (doubleWide_ && c == '&') {
                int idx = source_.indexOf(';', i);
                // An ampersand is only treated as an entity reference in double-wide mode, and
                // only when a ';' follows within nine characters and before argEnd; "&amp;" at
                // index i has its ';' at i + 4, which qualifies.
                if (idx > 1 && idx < Math.min(i + 10, argEnd)) {
                    // could be an HTML entity reference, so copy it through unchanged
                    processChar = false;
                    String htmlEscaped = source_.substring(i, source_.indexOf(';', i) + 1);
                    currentLine_.append(htmlEscaped); // includes the ; terminator
                    i += htmlEscaped.length() - 1; // the loop increment then steps past the ';'
                }
            }
            if (processChar) {
                // spaces and DEL become non-breaking spaces
                if (c == 0x7F || c == 0x20) {
                    currentLine_.append("&nbsp;");
                } else if (c > 0x7F) {
                    // Characters above 0x7F become numeric references; 'é' (233) is written as
                    // "&#233;".
                    currentLine_.append("&#").append((int) c).append(";");
                } else {
                    currentLine_.append(c);
                }
            }
            if (doubleWide_) {
                // pad each double-wide character with a space
                currentLine_.append("&nbsp;");
                ++currentLineTextLength_;
            }
            // One count per source character, or per copied entity, whatever markup was written,
            // plus one for the double-wide padding; this count alone drives the alignment padding
            // in flushCurrentLine.
            ++currentLineTextLength_;
        } // end for (chars)
    }

    /**
     * Process a bitmap print escape sequence.
     * 
     * @param bitmapNumber The bitmap number to print.
     */
    @Override
    protected void processPrintBitmapEscape(int bitmapNumber) {
        // Skipping the flush on an empty line keeps a centered or right aligned state from
        // emitting a line of padding alone before the bitmap.
        if (currentLine_.length() > 0) {
            flushCurrentLine();
        }
        appendBitmap(bitmapNumber);
    }

    /**
     * Process the reverse video escape sequence.
     */
    @Override
    protected void processReverseVideoEscape() {
        isReverse_ = true;
        currentLine_.append(REVERSE_VIDEO_TAG_BEGIN);
    }

    /**
     * Process the RGB color escape sequence.
     * 
     * @param argColor Color to use.
     * @throws PrintParseException
     */
    @Override
    protected void processRGBEscape(int argColor) throws PrintParseException {
        throwIfValidating();
    }

    /**
     * Process the amount to scale horizontally, typically could do same as double wide/single wide.
     * 
     * @param argScale The requested scale; typically 1 -> single wide, 2 -> double wide.
     * @throws PrintParseException
     */
    @Override
    protected void processScaleHorizontallyEscape(int argScale) throws PrintParseException {
        throwIfValidating();
    }

    /**
     * Process the amount to scale vertically, typically could do same as double wide/single wide.
     * 
     * @param argScale The requested scale; typically 1 -> single wide, 2 -> double wide.
     * @throws PrintParseException
     */
    @Override
    protected void processScaleVerticallyEscape(int argScale) throws PrintParseException {
        throwIfValidating();
    }

    /**
     * Process setting multitone shading to black escape sequence.
     * 
     * @throws PrintParseException
     */
    @Override
    protected void processShadingEscape() throws PrintParseException {
        throwIfValidating();
    }

    /**
     * Process setting multitone shading escape sequence.
     * 
     * @param argShade Shade indicator
     * @throws PrintParseException
     */
    @Override
    protected void processShadingEscape(int argShade) throws PrintParseException {
        throwIfValidating();
    }

    /**
     * Process the single wide/ single high escape sequence.
     */
    @Override
    protected void processSingleWideSingleHighEscape() {
        logger_.debug("processSingleWideSingleHighEscape()");
        // Only double width is cleared; bold, italics, underline, reverse and alignment stay as
        // they are.
        doubleWide_ = false;
    }

    /**
     * Process the subscript/superscript escape sequence: not supported, so an error only when
     * validating.
     * 
     * @param argSubscript subscript rather than superscript.
     * @throws PrintParseException
     */
    @Override
    protected void processSubAndSuperScriptEscape(boolean argSubscript)
            throws PrintParseException {
        logger_.debug("processSubAndSuperScriptEscape()");
        throwIfValidating();
    }

    /**
     * Process the underline escape sequence.
     */
    @Override
    protected void processUnderlineEscape() {
        isUnderlined_ = true;
        currentLine_.append(UNDERLINE_TAG_BEGIN);
    }

    /**
     * Process the underline escape sequence.
     * 
     * @param argLineWeight Weight of underline bar; no measure indicated, probably dots or
     *            motiongraphical units
     */
    @Override
    protected void processUnderlineEscape(int argLineWeight) {
        isUnderlined_ = true;
        // For a weight of 3 this writes <u weight="3">; it is closed by the same plain </u> as the
        // unweighted form.
        currentLine_.append("<u weight=\"" + argLineWeight + "\">");
    }

    /**
     * Flushes the contents of the current line buffer into the result buffer.
     */
    private void flushCurrentLine() {
        int spacesNeeded = 0;
        if (alignment_ == CENTER_ALIGN) {
            // Text longer than the line gives a negative count and no padding. For example, 40
            // chars per line and 10 chars of text give 15 spaces centered or 30 right aligned.
            spacesNeeded = (lineChars_ - currentLineTextLength_) / 2;
        } else if (alignment_ == RIGHT_ALIGN) {
            spacesNeeded = lineChars_ - currentLineTextLength_;
        }
        for (int i = 0; i < spacesNeeded; ++i) {
            // The padding goes in front of any style tags already in the buffer, so the padding
            // itself never carries bold, underline and the like.
            currentLine_.insert(0, "&nbsp;");
        }

        output_.append(currentLine_.toString());
        currentLine_.setLength(0);
        // Alignment and style flags are not reset here; they carry over to following lines until a
        // normal escape arrives.
        currentLineTextLength_ = 0;
    }

    private PrintParseJposException makeUnsupported() {
        return PrintParseJposException.forIllegal();
    }

    /**
     * Escapes that the HTML output cannot represent go through here: they fail in validating mode
     * and are ignored otherwise.
     */
    private void throwIfValidating() throws PrintParseException {
        if (validating_) {
            throw new PrintParseException();
        }
    }
}
