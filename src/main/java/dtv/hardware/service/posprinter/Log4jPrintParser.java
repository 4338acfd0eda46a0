/*
 * Turns a print string into receipt text for a log. Callbacks driven by AbstractPrintParser's
 * parse(String, boolean) append styled text and HTML-like tags to a per-line buffer. Each newline,
 * line feed or paper cut flushes that buffer into output_, with leading spaces for center or right
 * alignment. Style flags record which tags are open, so a normal escape or the end of parsing can
 * close them. In validating mode, escapes that have no log form raise PrintParseException;
 * otherwise they are dropped.
 */
package dtv.hardware.service.posprinter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A parser that takes a print string containing DTV pseudo tags and converts
 * them to log4j/html tags. Additionally it provides line justification
 * functionality, since log4j does not provide justification.
 */
public class Log4jPrintParser extends AbstractPrintParser {
    private static final String UNDERLINE_TAG_BEGIN = "<u>";
    private static final String UNDERLINE_WEIGHTED_TAG_BEGIN1 = "<u weight=\"";
    private static final String UNDERLINE_WEIGHTED_TAG_BEGIN2 = "\">";
    private static final String UNDERLINE_TAG_END = "</u>";
    private static final String ITALICS_TAG_BEGIN = "<i>";
    private static final String ITALICS_TAG_END = "</i>";
    private static final String BOLD_TAG_BEGIN = "<b>";
    private static final String BOLD_TAG_END = "</b>";
    private static final String REVERSE_VIDEO_TAG_BEGIN = "<r>";
    private static final String REVERSE_VIDEO_TAG_END = "</r>";
    /**
     * Lines end with a plain newline rather than a tag, so the output keeps one receipt line per
     * text line.
     */
    private static final String LINE_TAG_END = "\n";
    private static final String PAPER_CUT_TAG = "\n------PAPER CUT-----\n";

    /**
     * These values are only compared for equality; NORMAL_ALIGN gets no padding in
     * flushCurrentLine.
     */
    private static final int NORMAL_ALIGN = 1;
    private static final int CENTER_ALIGN = 0;
    private static final int RIGHT_ALIGN = -1;

    private static final Logger logger_ = LogManager.getLogger(Log4jPrintParser.class);

    private final String source_;
    private final boolean validating_;
    private final int lineChars_;
    /**
     * Each style flag marks an opening tag already written that still needs its closing tag from
     * addReturnNormalTags.
     */
    private boolean isBold_ = false;
    private boolean isItalics_ = false;
    private boolean isUnderlined_ = false;
    private boolean isReverse_ = false;
    /**
     * Alignment survives line flushes and is reset only by processNormalEscape.
     */
    private int alignment_ = NORMAL_ALIGN;
    /**
     * When set, each printable character is followed by a space.
     */
    private boolean doubleWide_ = false;
    private final StringBuffer currentLine_ = new StringBuffer(40);
    /**
     * Counts the printable characters in currentLine_ only; tags and double-wide padding spaces
     * are not counted, so alignment uses this count rather than currentLine_.length().
     */
    private int currentLineTextLength_ = 0;
    /**
     * Null until parse() first runs; once set, parse() skips parsing and returns its contents.
     */
    private StringBuffer output_;

    /**
     * Ctor.
     *
     * @param argData a non-null string
     * @param argValidating whether to throw an exception if an unprintable
     * character is encountered (true) or to ignore it (false)
     * @param argLineChars maximum number of printable characters that can fit
     * on a line
     */
    public Log4jPrintParser(String argData, boolean argValidating, int argLineChars) {
        source_ = argData;
        validating_ = argValidating;
        lineChars_ = argLineChars;
    }


    /**
     * Perform parsing.
     *
     * @return a non-null string
     * @throws PrintParseJposException if something goes wrong
     */
    public String parse() throws PrintParseJposException {
        if (output_ == null) {
            // The initial capacity is the source length; the base parse then drives the callbacks
            // that fill it.
            output_ = new StringBuffer(source_.length());
            parse(source_.toString(), validating_);
        }

        return (output_.toString());
    }

    @Override
    protected String includeBottomLogoAt(int argLine) {
        // Both logo hooks throw whether or not the parser is validating.
        throw new UnsupportedOperationException("Method includeBottomLogoAt() not yet implemented.");
    }

    @Override
    protected String includeTopLogoAt(int argLine) {
        throw new UnsupportedOperationException("Method includeTopLogoAt() not yet implemented.");
    }

    @Override
    protected void processAlignCenterEscape() {
        alignment_ = CENTER_ALIGN;
    }


    @Override
    protected void processAlignRightEscape() {
        alignment_ = RIGHT_ALIGN;
    }


    @Override
    protected void processAlternateColorEscape() throws PrintParseException {
        throwIfValidating();
    }


    @Override
    protected void processAlternateColorEscape(int argColor) throws PrintParseException {
        throwIfValidating();
    }


    @Override
    protected void processBoldEscape() {
        isBold_ = true;
        currentLine_.append(BOLD_TAG_BEGIN);
    }


    @Override
    protected int processDeviceEscape(int argDevice) throws PrintParseException {
        throwIfValidating();
        // Throws either way: PrintParseException when validating, otherwise
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Method processDeviceEscape() not yet implemented.");
    }


    @Override
    protected void processDeviceEscape(int argStart, int argEnd) throws PrintParseException {
        throwIfValidating();
    }


    @Override
    protected void processDoubleHighEscape() throws PrintParseException {
        throwIfValidating();
    }


    @Override
    protected void processDoubleWideDoubleHighEscape() {
        logger_.debug("processDoubleWideDoubleHighEscape()");
        // Only the width half is applied; double height has no log form.
        doubleWide_ = true;
    }


    @Override
    protected void processDoubleWideEscape() {
        doubleWide_ = true;
    }


    @Override
    protected void processFeedAndPaperCutEscape(int argPercent) throws PrintParseException {
        throwIfValidating();
    }


    @Override
    protected void processFeedLinesEscape(int argLineCount) {
        flushCurrentLine();
        // The loop starts at -1, so argLineCount + 1 newlines are appended. For 2, i runs -1, 0,
        // 1, giving three newlines; 0 gives one, and -1 gives none.
        for (int i = -1; i < argLineCount; ++i) {
            output_.append(LINE_TAG_END);
        }
        logger_.debug("processFeedLinesEscape(" + argLineCount + ")");
    }


    @Override
    protected void processFeedPaperCutAndStampEscape(int argPercent) throws PrintParseException {
        throwIfValidating();
    }


    @Override
    protected void processFeedReverseEscape(int argUnits) throws PrintParseException {
        throwIfValidating();
    }


    @Override
    protected void processFeedUnitsEscape(int argUnits) throws PrintParseException {
        throwIfValidating();
    }


    @Override
    protected void processFireStampEscape() throws PrintParseException {
        throwIfValidating();
    }


    @Override
    protected void processFontTypefaceSelectionEscape(int argTypeface) throws PrintParseException {
        throwIfValidating();
    }


    /**
     * ISO control characters are dropped without error, even when validating.
     */
    @Override
    protected void processISOControl(int character) {
    }


    @Override
    protected void processItalicEscape() {
        isItalics_ = true;
        currentLine_.append(ITALICS_TAG_BEGIN);
    }


    @Override
    protected void processNewline() {
        // The pending line is written, with its alignment padding, before the newline.
        flushCurrentLine();
        output_.append(LINE_TAG_END);
    }


    @Override
    protected void processNormalEscape() {
        logger_.debug("processNormalEscape()");

        // Closing tags go into the current line before the flags are cleared; with every flag
        // false afterwards, processParseComplete does not close them again.
        addReturnNormalTags(currentLine_);

        isBold_ = false;
        isItalics_ = false;
        isUnderlined_ = false;
        isReverse_ = false;
        alignment_ = NORMAL_ALIGN;
        doubleWide_ = false;
    }


    @Override
    protected void processPaperCutEscape(int argPercent) {
        flushCurrentLine();
        // The cut marker carries its own newlines; the percentage is only logged.
        output_.append(PAPER_CUT_TAG);
        logger_.debug("processPaperCutEscape(" + argPercent + ")");
    }


    @Override
    protected void processParseComplete() {
        logger_.debug("processParseComplete()");
        flushCurrentLine();
        // Closing tags for styles still open at the end go straight into output_, after the last
        // line.
        addReturnNormalTags(output_);
    }

    /**
     * responds to the end of the string being processed
     */
    protected void processParseEpilogue() {
        // The length includes tags, so a line holding only an opening tag is still flushed.
        if (currentLine_.length() > 0) {
            flushCurrentLine();
        }
    }


    @Override
    protected void processParsePrologue() {
    }


    @Override
    protected void processPrintableText(int argStart, int argEnd) {
        logger_.debug("processPrintableText(" + argStart + ", " + argEnd + ")");
        for (int i = argStart; i < argEnd; ++i) {
            // argStart and argEnd index into source_, with the end exclusive.
            currentLine_.append(source_.charAt(i));
            if (doubleWide_) {
                currentLine_.append(' ');
            }
            ++currentLineTextLength_;
        }
    }

    @Override
    protected void processPrintBitmapEscape(int bitmapNumber) throws PrintParseException {
        throwIfValidating();
    }


    @Override
    protected void processReverseVideoEscape() {
        isReverse_ = true;
        currentLine_.append(REVERSE_VIDEO_TAG_BEGIN);
    }


    @Override
    protected void processRGBEscape(int argColor) throws PrintParseException {
        throwIfValidating();
    }


    @Override
    protected void processScaleHorizontallyEscape(int argScale) throws PrintParseException {
        throwIfValidating();
    }


    @Override
    protected void processScaleVerticallyEscape(int argScale) throws PrintParseException {
        throwIfValidating();
    }


    @Override
    protected void processShadingEscape() throws PrintParseException {
        throwIfValidating();
    }


    @Override
    protected void processShadingEscape(int argShade) throws PrintParseException {
        throwIfValidating();
    }


    @Override
    protected void processSingleWideSingleHighEscape() {
        logger_.debug("processSingleWideSingleHighEscape()");
        doubleWide_ = false;
    }


    @Override
    protected void processSubAndSuperScriptEscape(boolean argSubscript)
                                                                          throws PrintParseException {
        // Not supported: an error only when validating, for subscript and superscript alike.
        logger_.debug("processSubAndSuperScriptEscape()");
        throwIfValidating();
    }


    @Override
    protected void processUnderlineEscape() {
        isUnderlined_ = true;
        currentLine_.append(UNDERLINE_TAG_BEGIN);
    }


    @Override
    protected void processUnderlineEscape(int argLineWeight) {
        isUnderlined_ = true;
        // With weight 2 this appends <u weight="2">, which addReturnNormalTags later closes with
        // the plain </u>.
        currentLine_.append(UNDERLINE_WEIGHTED_TAG_BEGIN1 + argLineWeight
                            + UNDERLINE_WEIGHTED_TAG_BEGIN2);
    }


    /**
     * Send return to normal tags to the provided Buffer.
     *
     * @param argBuffer a non-null {@link StringBuffer}
     */
    private void addReturnNormalTags(StringBuffer argBuffer) {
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
     * Flushes a line of text to the output buffer, adding the appropriate
     * number of spaces for alignment to the beginning of the line.
     */
    private void flushCurrentLine() {
        int spacesNeeded = 0;

        if (alignment_ == CENTER_ALIGN) {
            // Integer division: with a width of 40 and 11 characters, (40 - 11) / 2 gives 14
            // leading spaces, and right alignment gives 40 - 11 = 29. Text of 40 characters or
            // more makes spacesNeeded zero or negative, and the loop then adds nothing.
            spacesNeeded = (lineChars_ - currentLineTextLength_) / 2;
        } else if (alignment_ == RIGHT_ALIGN) {
            spacesNeeded = lineChars_ - currentLineTextLength_;
        }

        // add spaces to beginning of line
        for (int i = 0; i < spacesNeeded; ++i) {
            currentLine_.insert(0, ' ');
        }

        output_.append(currentLine_.toString());
        // The buffer and the count are cleared together so the next line starts at zero; style
        // flags and alignment_ are kept.
        currentLine_.setLength(0);
        currentLineTextLength_ = 0;
    }


    /**
     * Throw a print exception if validating.
     *
     * @throws PrintParseException
     */
    private void throwIfValidating() throws PrintParseException {
        // Every caller does nothing else apart from logging, except processDeviceEscape(int), so
        // in non-validating mode those escapes leave no trace in the output.
        if (validating_) {
            throw new PrintParseException();
        }
    }

}
