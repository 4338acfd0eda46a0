/*
 * Converts the lines of one text element into a single printer string. parseTextElement renders
 * width-aware lines at the printer's line width. It uses IF_REPRINT, IF_ORIGINAL and END_IF marker
 * lines to switch the section mode, which appendLine checks against the reprint flag. Rule markers
 * and whole-line format markers become escape sequences, other lines go through the line escaper,
 * and every kept line gets a trailing newline. Printer info must be set by a constructor or by
 * init before parsing; the line transformer and the locale are optional.
 */
package dtv.hardware.posprinting;

import dtv.docbuilding.ITextElement;
import dtv.docbuilding.IWidthAwareString;
import dtv.util.StringUtils;

import java.util.List;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// A parser that turns the text elements of a receipt into printer output,
// resolving reprint/original sections, horizontal rules and line formatting
// directives using the capabilities described by the printer info.
public class PrintParser implements PrintFormatConst, JposPrintFormatConst {

    private static final Logger logger_ = LogManager.getLogger(PrintParser.class);

    /**
     * Supplies the line width and rule formatting. It stays null after the no-argument constructor
     * until init is called, and parseTextElement refuses to run while it is null.
     */
    private IPrinterInfo printerInfo_;

    /**
     * Applied only to plain lines; lines built from rule markers or format markers skip it.
     */
    private ILineEscaper _lineEscaper;

    protected String locale_;
    
    /**
     * When set, appendLine passes each kept line and the line width through it before appending.
     */
    private ILineTransformer lineTransformer_;

    /**
     * Injected into the field; when it is absent, REPRINT marker lines produce empty text.
     */
    @Inject private ReprintTextMgr _reprintTextMgr;

    public PrintParser() {
    }

    public PrintParser(IPrinterInfo argInfo) {
        printerInfo_ = argInfo;
        _lineEscaper  = new DefaultLineEscaper();
    }

    public PrintParser(IPrinterInfo argInfo, ILineEscaper argLineEscaper) {
        printerInfo_ = argInfo;
        _lineEscaper = argLineEscaper;
    }

    public ILineTransformer getLineTransformer() {
        return lineTransformer_;
    }

    public void init(IPrinterInfo argInfo) {
        init(argInfo, null);
    }

    /**
     * A null escaper falls back to the identity escaper, so lines pass through unchanged.
     */
    public void init(IPrinterInfo argInfo, ILineEscaper argLineEscaper) {
        printerInfo_ = argInfo;
        if (argLineEscaper == null) {
            _lineEscaper = new DefaultLineEscaper();
        } else {
            _lineEscaper = argLineEscaper;
        }
    }

    /**
     * Returns the text represented by the supplied {@link dtv.docbuilding.ITextElement ITextElement} fitted to the
     * {@link IPrinterInfo} provided at construction.
     * 
     * @param  argElement   Text element to print.
     * @param  argIsReprint Is this a reprint. Disables "if original" text on reprint.
     * @return              Text for the element.
     */
    public String parseTextElement(ITextElement argElement, boolean argIsReprint) {
        if (printerInfo_ == null) {
            throw new IllegalStateException(
                    "Illegal call to parseTextElement before init"
                    + " with valid printerInfo.");
        }

        List<?> lines = argElement.getLines();
        // The capacity assumes one full-width line plus a newline for each input line; for
        // example, 40 chars and 10 lines give 410.
        StringBuffer out = new StringBuffer(
                (printerInfo_.getLineChars() + 1) * lines.size());

        PrintMode printMode = PrintMode.ALWAYS;

        logger_.debug("start of text element");
        for (int i = 0; i < lines.size(); i++) {
            Object oLine = lines.get(i);
            String line;
            if (oLine instanceof IWidthAwareString) {
                IWidthAwareString fl = (IWidthAwareString) oLine;
                line = fl.toString(printerInfo_.getLineChars());
            } else {
                line = oLine.toString();
            }

            // A section marker must fill the whole line apart from surrounding spaces. The other
            // markers are matched with startsWith on the untrimmed line, so a leading space stops
            // them from being recognised.
            if (line.trim().equals(IF_REPRINT)) {
                printMode = PrintMode.REPRINT_ONLY;
            } else if (line.trim().equals(IF_ORIGINAL)) {
                printMode = PrintMode.ORIGINAL_ONLY;
            } else if (line.trim().equals(END_IF)) {
                printMode = PrintMode.ALWAYS;
            } else if (line.trim().equals(REPRINT)) {
                // Uses REPRINT_ONLY whatever the current section is, so the reprint text shows
                // only on reprints, even inside an IF_ORIGINAL block.
                appendLine(out, getReprintText(locale_), PrintMode.REPRINT_ONLY, argIsReprint);
            } else if (line.startsWith(HORIZONTAL_RULE)) {
                appendLine(out, getHorizontalRuleText(line), printMode, argIsReprint);
            } else if (line.startsWith(LINE_REVERSE)) {
                // create escape code for reverse line
                StringBuffer sb = new StringBuffer(
                        printerInfo_.getLineChars() + 10);
                sb.append(line.substring(LINE_REVERSE.length(), line.length()));
                // These escapes equal REVERSE_VIDEO and NORMAL with %ESC% already replaced by the
                // ESC character; for "%R%TOTAL" the result is ESC|rvCTOTALESC|N.
                sb.insert(0, "\u001b|rvC");
                sb.append("\u001b|N");
                appendLine(out, sb.toString(), printMode, argIsReprint);
            } else if (line.startsWith(LINE_UNDERLINE)) {
                // create escape code for underline line
                StringBuffer sb = new StringBuffer(
                        printerInfo_.getLineChars() + 10);
                sb.append(line.substring(LINE_UNDERLINE.length(), line.length()));
                sb.insert(0, "\u001b|uC");
                sb.append("\u001b|N");
                appendLine(out, sb.toString(), printMode, argIsReprint);
            } else if (line.startsWith(LINE_STRONG_UNDERLINE)) {
                // create escape code for stronger underline line
                StringBuffer sb = new StringBuffer(
                        printerInfo_.getLineChars() + 10);
                sb.append(line.substring(LINE_STRONG_UNDERLINE.length(), line.length()));
                sb.insert(0, "\u001b|uC");
                // Inserted at index 0 after the underline code, so bold comes first: ESC|bC, then
                // ESC|uC, then the text and ESC|N.
                sb.insert(0, "\u001b|bC");
                sb.append("\u001b|N");
                appendLine(out, sb.toString(), printMode, argIsReprint);
            } else {
                appendLine(out, _lineEscaper.escapeLine(line), printMode, argIsReprint);
            }
        }
        logger_.debug("end of text element");
        // Runs after every line has been escaped and filtered, turning each remaining %ESC% token,
        // such as one from BOLD embedded in a line, into the ESC character.
        StringUtils.replaceAll(out, "%ESC%", "\u001b");

        return out.toString();
    }

    
    public void setLineTransformer(ILineTransformer argLineTransformer) {
        lineTransformer_ = argLineTransformer;
    }
    
    public void setLocale(String argLocale) {
        locale_ = argLocale;
    }

    protected void appendLineBreak(StringBuffer argBuff) {
        logger_.debug("ending line");
        argBuff.append("\n");
    }

    /**
     * When the mode excludes this print, nothing is appended, not even the newline.
     */
    private void appendLine(StringBuffer sb, String argAdd, PrintMode argPrintMode, boolean argIsReprint) {
        if (shouldPrint(argPrintMode, argIsReprint)) {
            // Allow embedded CRLFs to be transformed
            if (lineTransformer_ != null) {
                appendString(sb, lineTransformer_.transformLines(argAdd, printerInfo_.getLineChars()));
            } else {
                appendString(sb, argAdd);
            }
            // Tests the untransformed text, so a newline is added unless argAdd already ends with
            // one.
            if (!argAdd.endsWith("\n")) {
                appendLineBreak(sb);
            }
        }
    }

    private void appendString(StringBuffer argBuff, String argAdd) {
        if (logger_.isDebugEnabled()) {
            logger_.debug("appending " + argAdd.length() + " characters");
        }
        argBuff.append(argAdd);
    }

    private String getHorizontalRuleText(String argLine) {
        // ESC replacement happens before the split on '%', so the style and prefix can carry
        // escape codes. For example, "%HR%DOUBLE%50%" splits into "", "HR", "DOUBLE", "50",
        // because trailing empty strings are dropped.
        String[] params = argLine.replaceAll("%ESC%", "\033").split("%");
        StringBuffer out = new StringBuffer(printerInfo_.getLineChars() + 6);
        String style = "";
        if (params.length > 2) {
            style = params[2];
        }

        // how long to make the rule
        int percent = 100;
        // A missing or non-numeric percent leaves the rule at full width.
        if (params.length > 3) {
            try {
                percent = Integer.parseInt(params[3]);
            } catch (NumberFormatException ex) {
                logger_.info("CAUGHT EXCEPTION", ex);
            }
        }
        // Integer arithmetic truncates: 50 percent of 40 chars gives 20, and 33 percent gives 13.
        int length = percent * printerInfo_.getLineChars() / 100;

        String prefix = "";
        // The prefix is the sixth '%'-separated field, and the fifth is skipped. Its length is
        // taken off the rule, so "ab" with a 20-char rule leaves 18 rule chars; a negative result
        // prints no rule chars.
        if (params.length > 5) {
            prefix = params[5];
        }
        length -= prefix.length();

        out.append(prefix);
        out.append(printerInfo_.getHorizontalRuleFormatting(style));
        char underlineChar = printerInfo_.getHorizontalRuleChar(style);
        for (int i = 0; i < length; i++) {
            out.append(underlineChar);
        }
        // Ends with the NORMAL escape so the rule style does not carry into the next line.
        out.append("\u001b|N");
        return out.toString();
    }

    private String getReprintText(String argLocale) {
        if (_reprintTextMgr != null) {
            return _reprintTextMgr.getReprintText(printerInfo_, argLocale);
        }
        return "";
    }

    private boolean shouldPrint(PrintMode argPrintMode, boolean argIsReprint) {
        boolean shouldPrint = true;
        // ALWAYS has no case and keeps the default of true.
        switch (argPrintMode) {
        case ORIGINAL_ONLY:
            shouldPrint = !argIsReprint;
            break;
        case REPRINT_ONLY:
            shouldPrint = argIsReprint;
            break;
        }
        return shouldPrint;
    }

    public interface ILineEscaper {
        String escapeLine(String argLine);
    }

    private enum PrintMode {
        REPRINT_ONLY,
        ORIGINAL_ONLY,
        ALWAYS;
    }

    /**
     * The identity escaper used when none is supplied.
     */
    private class DefaultLineEscaper implements ILineEscaper {
        @Override
        public String escapeLine(String argLine) {
            return argLine;
        }
    }

}
