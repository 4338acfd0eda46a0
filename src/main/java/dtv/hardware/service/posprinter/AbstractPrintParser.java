package dtv.hardware.service.posprinter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parses JavaPOS print data and dispatches the recognized escape sequences,
 * newlines, control characters and printable text to the subclass handlers.
 */
public abstract class AbstractPrintParser {

    /** Logger. */
    private static final Logger logger_ = LogManager.getLogger(AbstractPrintParser.class);

    // Constants

    /**
     * Escape character.
     */
    protected static final char ESC = 27;


    /**
     * Include a Bitmap against the bottom of the print area.
     *
     * @param argPosition current position, placed after the escape sequence
     * @return the data to continue parsing with
     */
    protected abstract String includeBottomLogoAt(final int argPosition);

    /**
     * Include a Bitmap against the top of the print area
     *
     * @param argPosition current position, placed after the escape sequence
     * @return the data to continue parsing with
     */
    protected abstract String includeTopLogoAt(final int argPosition);

    /**
     * Perform the parsing.
     *
     * @param argSource the source
     * @param argThrowWhenInvalid if <tt>true</tt> throw exception when invalid
     *            control sequence occurs
     * @throws PrintParseJposException on invalid control sequence, if argument 2
     *             is <tt>true</tt>
     */
    protected void parse(final String argSource, final boolean argThrowWhenInvalid)
            throws PrintParseJposException {

        // source String
        String source = argSource;

        // indices (start and next)
        int start = 0;
        int next = 0;
        int end = source.length();

        // Parse begin
        try {
            // The prologue runs before any character is read. Its PrintParseException is wrapped
            // as a JavaPOS failure, so the parse loop never starts.
            processParsePrologue();
        } catch (PrintParseException e) {
            throw PrintParseJposException.forFailure("JPOS_E_FAILURE (pre-parsing): "
                    + e.getMessage(), e);
        }

        // The loop ends once start reaches end. A line break that ends the data is left to the
        // completion hook, where the serial, fiscal and log parsers end the last line.
        while (start < end && !(start == end - 1
                && (source.charAt(start) == '\n' || source.charAt(start) == '\r'))) {

            try {

                // We read forward from "next" to get the next character.
                switch (source.charAt(next++)) {

                // Newline.
                case '\n':
                    processNewline();
                    break;

                // carriage return
                case '\r':
                    // A CR followed by LF is consumed as one newline, so "\r\n" triggers a single
                    // newline call, not two. A bare CR still produces one newline.
                    if (next < end && source.charAt(next) == '\n') {
                        next++;
                    }
                    processNewline();
                    break;

                // Escape
                case ESC:

                    // Reading past the end in any nested switch throws
                    // StringIndexOutOfBoundsException. The handler below turns it into
                    // unknown-escape recovery.
                    switch (source.charAt(next++)) {

                    // escape sequences of the form ESC|...
                    case '|':
                        switch (source.charAt(next++)) {

                        // normal
                        case 'N':
                            processNormalEscape();
                            break;

                        // paper cut
                        case 'P':
                            // ESC|P with no number passes 100 as the fixed argument. The numeric
                            // form "ESC|<n>P" passes n instead.
                            processPaperCutEscape(100);
                            break;

                        // bold or bottom logo
                        case 'b':
                            switch (source.charAt(next++)) {

                            case 'C':
                                processBoldEscape();
                                break;

                            case 'L':
                                // include the bottom logo and continue with the returned data
                                source = includeBottomLogoAt(next);
                                break;

                            default:
                                // The unknown-escape handler returns a length measured from start,
                                // the ESC position, so adding it to start skips the whole
                                // unrecognised sequence, not just the characters read so far. This
                                // same pattern is used by every default branch below.
                                next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                break;
                            }
                            break;

                        // align center
                        case 'c':
                            switch (source.charAt(next++)) {

                            case 'A':
                                processAlignCenterEscape();
                                break;

                            default:
                                next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                break;
                            }
                            break;

                        // feed and paper cut, or RGB color
                        case 'f':
                            switch (source.charAt(next++)) {

                            case 'P':
                                // The un-numbered feed-and-cut form also uses 100, while its
                                // numeric form passes the parsed value.
                                processFeedAndPaperCutEscape(100);
                                break;

                            case 'C':
                                // The un-numbered RGB color form passes 0 as its value.
                                processRGBEscape(0);
                                break;

                            default:
                                next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                break;
                            }
                            break;

                        // italic
                        case 'i':
                            switch (source.charAt(next++)) {

                            case 'C':
                                processItalicEscape();
                                break;

                            default:
                                next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                break;
                            }
                            break;

                        // feed line
                        case 'l':
                            switch (source.charAt(next++)) {

                            case 'F':
                                // The un-numbered feed forms pass 1. The numeric forms below pass
                                // the parsed count.
                                processFeedLinesEscape(1);
                                break;

                            default:
                                next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                break;
                            }
                            break;

                        // align right, alternate color, feed reverse, reverse video
                        case 'r':
                            switch (source.charAt(next++)) {

                            // align right
                            case 'A':
                                processAlignRightEscape();
                                break;

                            case 'C':
                                processAlternateColorEscape();
                                break;

                            case 'F':
                                processFeedReverseEscape(1);
                                break;

                            // reverse video
                            case 'v':
                                switch (source.charAt(next++)) {

                                case 'C':
                                    processReverseVideoEscape();
                                    break;

                                default:
                                    next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                    break;
                                }
                                break;

                            default:
                                next = start + processUnknownEscape(start, argThrowWhenInvalid);
                            }
                            break;

                        // shading, fire stamp, feed paper cut and stamp
                        case 's':
                            switch (source.charAt(next++)) {

                            case 'C':
                                processShadingEscape();
                                break;

                            case 'L':
                                processFireStampEscape();
                                break;

                            case 'P':
                                processFeedPaperCutAndStampEscape(100);
                                break;

                            default:
                                next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                break;
                            }
                            break;

                        // top logo, sub- and superscript
                        case 't':
                            switch (source.charAt(next++)) {

                            case 'L':
                                // Like the bottom logo, source is replaced by the returned data
                                // and next keeps its value as the resume index.
                                source = includeTopLogoAt(next);
                                break;

                            case 'p':

                            case 'b':
                                // 'p' falls through to 'b', and both require a trailing 'C'. The
                                // character before the 'C' decides the flag: 'b' means subscript
                                // and 'p' means superscript.
                                if (source.charAt(next++) == 'C') { // C
                                    // next - 2 is the 'p' or 'b': next is already past the 'C'.
                                    processSubAndSuperScriptEscape(source.charAt(next - 2) == 'b');
                                } else {
                                    next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                }
                                break;

                            default:
                                next = start + processUnknownEscape(start, argThrowWhenInvalid);
                            }
                            break;

                        // underline, feed unit
                        case 'u':
                            switch (source.charAt(next++)) {

                            case 'C':
                                processUnderlineEscape();
                                break;

                            case 'F':
                                processFeedUnitsEscape(1);
                                break;

                            default:
                                next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                break;
                            }
                            break;

                        // numeric escape: ESC|[-]<digits><command>
                        default:
                            // The character just consumed was not a letter command, so step back
                            // one. It is re-read as either a '-' sign or the first digit.
                            next--; // back to start of the numeric value

                            boolean isNegativeValue = false;

                            // check isNegativeValue
                            if (source.charAt(next) == '-') {
                                isNegativeValue = true;
                                next++;
                            }

                            // A value needs at least one digit after the optional sign. "ESC|-x"
                            // or "ESC|x" with no digits is therefore handled as unknown.
                            if (source.charAt(next) < '0' || source.charAt(next) > '9') {
                                next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                break;
                            }
                            int value = 0;

                            // loop
                            while (source.charAt(next) >= '0' && source.charAt(next) <= '9') {
                                // Digits accumulate in decimal. For example, "ESC|25lF" yields 25,
                                // and the 'l' then stops the loop.
                                value = value * 10 + (source.charAt(next) - '0');
                                next++;
                            }

                            // check isNegativeValue
                            if (isNegativeValue) {
                                // The sign is applied after all digits are read. For example,
                                // "ESC|-3rF" passes -3 to the feed-reverse handler.
                                value = -value;
                            }

                            switch (source.charAt(next++)) {

                            // character size
                            case 'C':
                                // Only sizes 1 to 4 are recognised. Any other value, including 0
                                // or a negative value, goes to the unknown-escape handler.
                                switch (value) {

                                case 1:
                                    processSingleWideSingleHighEscape();
                                    break;

                                case 2:
                                    processDoubleWideEscape();
                                    break;

                                case 3:
                                    processDoubleHighEscape();
                                    break;

                                case 4:
                                    processDoubleWideDoubleHighEscape();
                                    break;

                                default:
                                    next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                    break;
                                }
                                break;

                            case 'P':
                                // paper cut
                                processPaperCutEscape(value);
                                break;

                            case 'v':
                                switch (source.charAt(next++)) {

                                case 'C':
                                    processScaleVerticallyEscape(value);
                                    break;

                                default:
                                    next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                    break;
                                }
                                break;

                            case 'h':
                                switch (source.charAt(next++)) {

                                case 'C':
                                    processScaleHorizontallyEscape(value);
                                    break;

                                default:
                                    next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                    break;
                                }
                                break;

                            case 'l':
                                switch (source.charAt(next++)) {

                                case 'F':
                                    processFeedLinesEscape(value);
                                    break;

                                default:
                                    next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                    break;
                                }
                                break;

                            case 'u':
                                // feed units or underline
                                switch (source.charAt(next++)) {

                                case 'F':
                                    processFeedUnitsEscape(value);
                                    break;
                                case 'C':
                                    processUnderlineEscape(value);
                                    break;
                                default:
                                    next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                    break;
                                }
                                break;


                            // feed reverse or alternate color
                            case 'r':
                                switch (source.charAt(next++)) {

                                case 'F':
                                    processFeedReverseEscape(value);
                                    break;

                                case 'C':
                                    // When argThrowWhenInvalid is false, an unaccepted color value
                                    // does not stop the call. The alternate-color handler still
                                    // receives the value unchanged.
                                    validateColorSelection(value, argThrowWhenInvalid);
                                    processAlternateColorEscape(value);
                                    break;

                                default:
                                    next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                    break;
                                }

                                break;

                            // RGB color, feed and paper cut, font typeface
                            case 'f':
                                switch (source.charAt(next++)) {

                                case 'C':
                                    processRGBEscape(value);
                                    break;

                                case 'P':
                                    processFeedAndPaperCutEscape(value);
                                    break;

                                case 'T':
                                    processFontTypefaceSelectionEscape(value);
                                    break;

                                default:
                                    next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                    break;
                                }
                                break;

                            case 's':
                                switch (source.charAt(next++)) {

                                case 'C':
                                    processShadingEscape(value);
                                    break;

                                case 'P':
                                    // feed, paper cut and stamp
                                    processFeedPaperCutAndStampEscape(value);
                                    break;

                                default:
                                    next = start + processUnknownEscape(start, argThrowWhenInvalid);
                                    break;
                                }
                                break;

                            case 'B':
                                // Print bitmap with specified number
                                processPrintBitmapEscape(value);
                                break;

                            case 'E':
                                // device specific escape sequence of the given length
                                processDeviceEscape(next, ((next + value) <= end) ? (next + value)
                                        : end);
                                // next advances by the full declared value even when the range was
                                // clipped, so the next loop test can see next beyond end and stop.
                                next += value;
                                break;

                            default:
                                // An unrecognised command letter after a numeric value is dropped
                                // silently. Parsing resumes after that letter, and the
                                // unknown-escape handler is not called.
                                break;
                            }
                            break; // end default case
                        }
                        break;

                    default:
                        next = start + processUnknownEscape(start, argThrowWhenInvalid);
                        break;

                    } // end switch escape
                    break;

                default:
                    // An ISO control character other than CR, LF and ESC is passed on one
                    // character at a time.
                    if (Character.isISOControl(source.charAt(start))) {
                        processISOControl(start);
                        next = start + 1;
                    } else {
                        // The scan gathers the longest run of plain characters. It stops at CR,
                        // LF, ESC or any other ISO control character, so the text handler never
                        // sees one of these inside [start, next).
                        for (next = start; next < end && next < source.length(); next++) {
                            char c = source.charAt(next);
                            if (c != '\r' && c != '\n' && c != ESC && !Character.isISOControl(c)) {
                                continue;
                            }
                            break;
                        }
                        // The text handler receives start inclusive and next exclusive. For
                        // example, in "AB\n" it gets 0 and 2.
                        processPrintableText(start, next);
                    }

                } // end switch next character

            } catch (PrintParseException ex) {
                // Only failures that did not begin at an ESC are dumped. A failure starting at ESC
                // is an expected malformed escape and is simply recovered from.
                if (source.charAt(start) != ESC) {
                    dump("PrintParseException when source.charAt(start) != ESC", ex, source, start, next, end);
                }
                // A PrintParseException from any handler is treated like an unrecognised sequence
                // at start. The device-escape hook gets a chance to claim it; if it fails, one
                // character is skipped, or an exception is thrown when argThrowWhenInvalid is
                // true.
                next = start + processUnknownEscape(start, argThrowWhenInvalid);
            } catch (StringIndexOutOfBoundsException ex) {
                if (source.charAt(start) != ESC) {
                    dump("StringIndexOutOfBoundsException when source.charAt(start) != ESC", ex, source, start, next, end);
                }
                // Reading past the end of the string inside a truncated sequence lands here. For
                // example, a lone ESC followed only by '|' at the end of the data is handed to the
                // unknown-escape handler instead of ending the parse.
                next = start + processUnknownEscape(start, argThrowWhenInvalid);
            } catch (PrintParseJposException ex) {
                // The JavaPOS exception must be rethrown before the generic Exception catch.
                // Otherwise it would be wrapped a second time as an unexpected failure.
                throw ex;
            } catch (Exception ex) {
                // Any other runtime failure is logged with a full dump of the data and the
                // positions, and then ends the parse as a JavaPOS failure.
                dump("Unexpected Exception", ex, source, start, next, end);
                throw PrintParseJposException.forFailure("JPOS_E_FAILURE: PrintDataParser: Unexpected Exception", ex);
            }

            start = next;
            // end is re-read every pass because the logo handlers may replace source with a string
            // of a different length.
            end = source.length();

        } // end while

        // Parse complete
        try {
            // The completion hook runs once the loop exits, after all the handlers have run.
            processParseComplete();
        } catch (PrintParseException ex) {
            // Errors from the completion hooks are wrapped with a post-parsing prefix so they can
            // be told apart from failures inside the loop.
            throw PrintParseJposException.forFailure("JPOS_E_FAILURE (post-parsing): " + ex.getMessage(), ex);
        } catch (PrintParseJposException ex) { // re-throw JPOS exception
            throw ex;
        } catch (Exception ex) { // catch all other exceptions
            throw PrintParseJposException.forFailure(ex.getMessage(), ex);
        }
    }

    /**
     * Parsing align center escape sequence
     * <p>
     *
     *
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processAlignCenterEscape()
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing align right escape sequence
     * <p>
     *
     *
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processAlignRightEscape()
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing alternate color escape sequence
     * <p>
     *
     *
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processAlternateColorEscape()
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing alternate color escape sequence
     * <p>
     *
     *
     * @param argColor the color selection
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processAlternateColorEscape(int argColor)
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing bold escape sequence
     * <p>
     *
     *
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processBoldEscape()
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing proprietary device escape sequence.
     * <p>
     *
     * @param argPosition the index of the escape sequence in the parsed string
     * @return the length of the escape sequence
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract int processDeviceEscape(int argPosition)
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing proprietary device escape sequence.
     * <p>
     *
     * @param argStart start of escape sequence in the source string
     * @param argEnd this is the start + length of escape sequence
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processDeviceEscape(int argStart, int argEnd)
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing double high escape sequence
     * <p>
     *
     *
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processDoubleHighEscape()
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing double wide double high escape sequence
     * <p>
     *
     *
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processDoubleWideDoubleHighEscape()
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing double wide escape sequence
     * <p>
     *
     *
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processDoubleWideEscape()
            throws PrintParseException, PrintParseJposException;



    /**
     * Parsing feed and paper cut escape sequence
     * <p>
     *
     *
     * @param argLines number of line(s)
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processFeedAndPaperCutEscape(int argLines)
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing feed line(s) escape sequence
     * <p>
     *
     *
     * @param argLines number of line(s)
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processFeedLinesEscape(int argLines)
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing feed and paper cut and stamp escape sequence
     * <p>
     *
     *
     * @param argLines number of line(s)
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processFeedPaperCutAndStampEscape(int argLines)
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing feed reverse line(s) escape sequence
     * <p>
     *
     *
     * @param argLines number of line(s)
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processFeedReverseEscape(int argLines)
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing feed unit(s) escape sequence
     * <p>
     *
     *
     * @param argUnit number of unit(s)
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processFeedUnitsEscape(int argUnit)
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing fire stamp escape sequence
     * <p>
     *
     *
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processFireStampEscape()
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing font typeface selection escape sequence
     * <p>
     *
     *
     * @param argTypeface the typeface selection
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processFontTypefaceSelectionEscape(int argTypeface)
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing ISO control character.
     * <p>
     *
     *
     * @param argPosition current position
     */
    protected abstract void processISOControl(int argPosition);

    /**
     * Parsing italic escape sequence
     * <p>
     *
     *
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processItalicEscape()
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing newline
     * <p>
     */
    protected abstract void processNewline();

    /**
     * Parsing normal escape
     * <p>
     *
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     * is <tt>true</tt>
     */
    protected abstract void processNormalEscape()
            throws PrintParseException, PrintParseJposException;

    /**
     * Parse paper cut escape sequence
     * <p>
     *
     *
     * @param argLines number of line(s)
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processPaperCutEscape(int argLines)
            throws PrintParseException, PrintParseJposException;

    /**
     * Command to indicate the parse has finished. Called by {@link #parse(String, boolean)}.
     * <p>
     * This is useful as a signal to process any data which may have been buffered
     * while parsing. If no such processing is required, then
     * an implementation of this method may be empty.
     *
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on JPOS parser exception; preferred way to
     *                                 signal error conditions
     */
    protected abstract void processParseComplete()
            throws PrintParseException,
                   PrintParseJposException;

    /**
     * Command to indicate a parse is about to start. Called by {@link #parse(String, boolean)}.
     * <p>
     * This is useful as a signal to process any data which may need to be processed
     * before any parsing. If no such processing is required, then
     * an implementation of this method may be empty.
     *
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on JPOS parser exception; preferred way to
     *                                 signal error conditions
     */
    protected abstract void processParsePrologue()
            throws PrintParseException,
                   PrintParseJposException;

    /**
     * Parsing printable string.
     * <p>
     *
     * @param argStart string starting index
     * @param argNext string ending index
     */
    protected abstract void processPrintableText(int argStart, int argNext);

    /**
     * Print bitmap with the bitmap number specified.
     * <p>
     *
     * @param argNumber bitmap number
     */
    protected abstract void processPrintBitmapEscape(int argNumber)
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing reverse video escape sequence
     * <p>
     *
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     * is <tt>true</tt>
     */
    protected abstract void processReverseVideoEscape()
            throws PrintParseException, PrintParseJposException;

    /**
     * process RGB escape sequence
     * @param argRGBValue the RGB value
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     */
    protected abstract void processRGBEscape(int argRGBValue)
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing scale horizontally escape
     * <p>
     *
     *
     * @param argHorizontal horizontal
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     * is <tt>true</tt>
     */
    protected abstract void processScaleHorizontallyEscape(int argHorizontal)
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing scale vertically escape
     * <p>
     *
     *
     * @param argVertical vertical
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     * is <tt>true</tt>
     */
    protected abstract void processScaleVerticallyEscape(int argVertical)
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing shading escape sequence
     * <p>
     *
     *
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     * is <tt>true</tt>
     */
    protected abstract void processShadingEscape()
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing shading escape sequence
     * <p>
     *
     *
     * @param argPercent percentage
     * @throws PrintParseException on parse exception
     * @throws PrintParseJposException on bad control sequence, if throw flag
     * is <tt>true</tt>
     */
    protected abstract void processShadingEscape(int argPercent)
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing single wide single high escape sequence.
     * <p>
     *
     *
     * @throws PrintParseException on error
     * @throws PrintParseJposException on bad control sequence, if throw flag
     * is <tt>true</tt>
     */
    protected abstract void processSingleWideSingleHighEscape()
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing sub- and superscript escape sequence
     * <p>
     *
     *
     * @param argSubscript flag to indicate if text subscripted
     * @throws PrintParseException on error
     * @throws PrintParseJposException on bad control sequence, if throw flag
     * is <tt>true</tt>
     */
    protected abstract void processSubAndSuperScriptEscape(boolean argSubscript)
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing underline escape sequence
     * <p>
     *
     *
     * @throws PrintParseException on error
     * @throws PrintParseJposException on bad control sequence, if throw flag
     * is <tt>true</tt>
     */
    protected abstract void processUnderlineEscape()
            throws PrintParseException, PrintParseJposException;

    /**
     * Parsing underline escape sequence
     * <p>
     *
     *
     * @param argType the underline type
     * @throws PrintParseException on error
     * @throws PrintParseJposException on bad control sequence, if throw flag
     * is <tt>true</tt>
     */
    protected abstract void processUnderlineEscape(int argType)
            throws PrintParseException, PrintParseJposException;

    private void dump(String message, Exception ex, String argSource, int argStart,
                      int argNext, int argEnd) {
        StringBuilder sb = new StringBuilder();
        logger_.error("AbstractPrintParser: debug dump: " + message, ex);
        sb.append("\nsource length == " + argSource.length());
        sb.append("start/next/end  == " + argStart + "/" + argNext + "/" + argEnd);
        sb.append("\nsource:\n  ");
        for (int i = 0; i < argSource.length(); i++) {
            // Ten characters are written per output line, separated by tabs.
            sb.append((i % 10 == 0 ? "\n  " : "\t"));
            sb.append("'" + argSource.charAt(i) + "'");
            int c = (int)argSource.charAt(i) & 0xffff;
            // The leading zeros are padded and then cut to four hex digits. For example, 0x1b
            // becomes "001b".
            String tmp = "000" + Integer.toHexString(c);
            sb.append("(\\u" + tmp.substring(tmp.length() - 4) + ")");
        }
        logger_.error(sb);
    }

    /**
     * Parsing unknown escape sequences.
     *
     *
     * @param argStart start of escape sequence in source
     * @param argThrowWhenInvalid if <tt>true</tt> throw exception when invalid
     * control sequence occurs
     * @return the length of the escape sequence (including esc)
     * @throws PrintParseJposException when control sequence invalid, if this
     * flag is <tt>true</tt>
     */
    private int processUnknownEscape(int argStart, boolean argThrowWhenInvalid)
            throws PrintParseJposException {

        // Starts at zero, but both paths below overwrite it before it is returned.
        int escapeSequenceLength = 0;
        try {
            // The subclass may claim an unrecognised sequence as device specific. The returned
            // length is counted from argStart and includes the ESC.
            escapeSequenceLength = processDeviceEscape(argStart);
        } catch (PrintParseException ex) {
            if (argThrowWhenInvalid) {
                // In strict mode, an unclaimed sequence aborts the whole parse with a JavaPOS
                // failure.
                throw PrintParseJposException.forFailure("Illegal device-specific escape sequence");
            }
            // In lenient mode, the first character of the sequence is handed on as a control
            // character. Only that one character is skipped, so the characters after it are parsed
            // again as ordinary data.
            processISOControl(argStart);
            escapeSequenceLength = 1;
        }
        return escapeSequenceLength;
    }

    /**
     * Validates a color selection is one of the accepted values.
     *
     * @param colorSelection the value to validate
     * @param argThrowWhenInvalid if <tt>true</tt> throw exception when
     * invalid selection occurs
     *
     * @throws PrintParseJposException when argument 2 is <tt>true</tt>
     */
    private void validateColorSelection(int colorSelection, boolean argThrowWhenInvalid)
            throws PrintParseJposException {

        // The accepted values are Integer.MIN_VALUE plus the listed powers of two. 128 is not
        // among them, so for example 3 or 128 are rejected.
        switch (colorSelection) {
        case Integer.MIN_VALUE:
        case 1:
        case 2:
        case 4:
        case 8:
        case 16:
        case 32:
        case 64:
        case 256:
        case 512:
        case 1024:
            break;
        default:
            // If not in strict mode, an unaccepted value is ignored here and the caller continues.
            if (argThrowWhenInvalid) {
                throw PrintParseJposException.forIllegal();
            }
        }
    }
}
