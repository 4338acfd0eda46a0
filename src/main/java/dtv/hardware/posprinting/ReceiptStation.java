/*
 * Exposes the receipt station of a JavaPOS POSPrinter to the rest of the printing layer. Nearly
 * every method forwards to the matching Rec-prefixed property or call on the printer control
 * supplied through init. A JposException becomes a log entry plus a fallback value rather than an
 * exception; markFeed differs by handing failures to handleJposException. Configuration read in
 * setConfig can force the paper-cut capability off, and it names document ids that printImpl drops
 * unless the print is a reprint or goes to the log. The line width in characters is cached, and
 * each line setter invalidates that cache.
 */
package dtv.hardware.posprinting;

import dtv.docbuilding.IPrintablePosDocument;
import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.IHardwareMgr;
import dtv.hardware.NoDocumentException;
import dtv.hardware.rcptbuilding.IRcpt;
import dtv.hardware.types.PosPrintMarkFeedType;
import dtv.util.IValueContainer;

import java.util.Arrays;
import java.util.List;

import jpos.JposException;
import jpos.POSPrinter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fallback values on a failed read are false for capabilities and states, -1 for most sizes, 0 for
 * lines to paper cut and null for the line-chars list, so callers cannot tell a failed boolean
 * read from a genuine false.
 */
public class ReceiptStation extends AbstractPrintStation implements IReceiptStation {

    private static final Logger logger_ = LogManager.getLogger(ReceiptStation.class);

    /**
     * Eventor whose descriptor uses this station as its source.
     */
    private final Eventor events_ = new DefaultEventor(
        new EventDescriptor("dtv.hardware.input.ReceiptStation", this));

    /**
     * Set from the dtvCapPapercut entry, which defaults to true; while false, getCapPapercut
     * reports no cutter without asking the device.
     */
    private boolean capPapercut_;
    /**
     * Cached receipt line width in characters; Integer.MIN_VALUE marks it as not read yet or
     * invalidated by setLineChars, setLineHeight or setLineSpacing.
     */
    private int lineChars_ = Integer.MIN_VALUE;
    /**
     * Ids from the comma-separated dtvDocumentIdsToSkipIfNotReprint entry; null until setConfig
     * runs, so setConfig must precede any printImpl call that reaches the lookup.
     */
    private List<String> documentIdsToSkipIfNotReprint_;

    @Override
    public void cutPaper(int percentage) {
        try {
            // The percentage is passed to the device unchanged; a cutter failure is only logged,
            // so the caller sees no error.
            getPrinterControl().cutPaper(percentage);
        } catch (JposException ex) {
            logJposException(this, ex);
        }
    }

    @Override
    public boolean getCap2Color() {
        try {
            return getPrinterControl().getCapRec2Color();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public boolean getCapBarCode() {
        try {
            return getPrinterControl().getCapRecBarCode();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public boolean getCapBitmap() {
        try {
            return getPrinterControl().getCapRecBitmap();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public boolean getCapBold() {
        try {
            return getPrinterControl().getCapRecBold();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public boolean getCapDhigh() {
        try {
            return getPrinterControl().getCapRecDhigh();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public boolean getCapDwide() {
        try {
            return getPrinterControl().getCapRecDwide();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public boolean getCapDwideDhigh() {
        try {
            return getPrinterControl().getCapRecDwideDhigh();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public boolean getCapEmptySensor() {
        try {
            return getPrinterControl().getCapRecEmptySensor();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public boolean getCapItalic() {
        try {
            return getPrinterControl().getCapRecItalic();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public boolean getCapLeft90() {
        try {
            return getPrinterControl().getCapRecLeft90();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    /**
     * Retrieves whether the device can mark a feed to current top of form.
     *
     * @return The capability
     */
    @Override
    public boolean getCapMarkFeedToCurrentTopOfForm() {
        try {
            // Tests one bit of the mark-feed capability bitmask; for example a reported value of 6
            // (2 | 4) makes this check and getCapMarkFeedToCutter true, while the take-up (1) and
            // next-top-of-form (8) checks stay false.
            return (getPrinterControl()
                .getCapRecMarkFeed() & 4) == 4;
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    /**
     * Retrieves whether the device can mark a feed to the cutter.
     *
     * @return The capability
     */
    @Override
    public boolean getCapMarkFeedToCutter() {
        try {
            return (getPrinterControl().getCapRecMarkFeed() & 2) == 2;
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    /**
     * Retrieves whether the device can mark a feed to next top of form.
     *
     * @return The capability
     */
    @Override
    public boolean getCapMarkFeedToNextTopOfForm() {
        try {
            return (getPrinterControl()
                .getCapRecMarkFeed() & 8) == 8;
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    /**
     * Retrieves whether the device can mark a feed to take-up.
     *
     * @return The capability
     */
    @Override
    public boolean getCapMarkFeedToTakeUp() {
        try {
            return (getPrinterControl().getCapRecMarkFeed() & 1) == 1;
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public boolean getCapNearEndSensor() {
        try {
            return getPrinterControl().getCapRecNearEndSensor();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    /**
     * Does this printer have a paper cutter?
     *
     * @return true if so; false otherwise.
     */
    @Override
    public boolean getCapPapercut() {
        // This configuration flag allows us to override the value reported by the
        // device for printers that do not correctly report it.
        if (!capPapercut_) {
            // A false flag short-circuits here, so the result is false even if the printer reports
            // a cutter; a true flag leaves the decision to the device below.
            return capPapercut_;
        }
        try {
            return getPrinterControl().getCapRecPapercut();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public boolean getCapRight90() {
        try {
            return getPrinterControl().getCapRecRight90();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public boolean getCapRotate180() {
        try {
            return getPrinterControl().getCapRecRotate180();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public boolean getCapStamp() {
        try {
            return getPrinterControl().getCapRecStamp();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public boolean getCapUnderline() {
        try {
            return getPrinterControl().getCapRecUnderline();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public boolean getEmpty() {
        try {
            // A failed read reports paper as not empty, the same default that getNearEnd uses.
            return getPrinterControl().getRecEmpty();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    /**
     * Retrieves the Eventor of this receipt station.
     *
     * @return the Eventor
     */
    @Override
    public Eventor getEventor() {
        // The same eventor instance is returned on every call, so listeners registered through it
        // stay attached for as long as the station exists.
        return events_;
    }

    @Override
    public boolean getLetterQuality() {
        try {
            return getPrinterControl().getRecLetterQuality();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public int getLineChars() {
        // The value is read from the device once and cached until one of the
        // line setters invalidates it.
        if (lineChars_ == Integer.MIN_VALUE) {
            try {
                lineChars_ = getPrinterControl().getRecLineChars();
            } catch (JposException ex) {
                logJposException(this, ex);
                // The cache is left unset on failure, so the next call asks the device again; -1
                // is returned only for this call.
                return -1;
            }
        }
        return lineChars_;
    }

    @Override
    public String getLineCharsList() {
        try {
            return getPrinterControl().getRecLineCharsList();
        } catch (JposException ex) {
            logJposException(this, ex);
            // Null on failure, unlike the numeric getters, which fall back to -1.
            return null;
        }
    }

    @Override
    public int getLineHeight() {
        try {
            return getPrinterControl().getRecLineHeight();
        } catch (JposException ex) {
            logJposException(this, ex);
            return -1;
        }
    }

    @Override
    public int getLineSpacing() {
        try {
            return getPrinterControl().getRecLineSpacing();
        } catch (JposException ex) {
            logJposException(this, ex);
            return -1;
        }
    }

    /**
     * Returns the number of lines left between the print head and the paper cut
     * position. This value will be 0 if the value cannot be read from the printer.
     *
     * @return the number of lines
     */
    @Override
    public int getLinesToPaperCut() {
        try {
            return getPrinterControl().getRecLinesToPaperCut();
        } catch (JposException ex) {
            logJposException(this, ex);
            return 0;
        }
    }

    @Override
    public int getLineWidth() {
        try {
            return getPrinterControl().getRecLineWidth();
        } catch (JposException ex) {
            logJposException(this, ex);
            return -1;
        }
    }

    @Override
    public boolean getNearEnd() {
        try {
            return getPrinterControl().getRecNearEnd();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    public int getSidewaysMaxChars() {
        try {
            return getPrinterControl().getRecSidewaysMaxChars();
        } catch (JposException ex) {
            logJposException(this, ex);
            return -1;
        }
    }

    @Override
    public int getSidewaysMaxLines() {
        try {
            return getPrinterControl().getRecSidewaysMaxLines();
        } catch (JposException ex) {
            logJposException(this, ex);
            return -1;
        }
    }

    @Override
    public void init(IDtvPosPrinter argParent, POSPrinter argPrinterControl, IHardwareMgr argHardwareMgr) {
        // Hands the base class fixed receipt-station identifiers (a numeric value, the constant
        // name and a readable label) along with the parent, printer control and hardware manager.
        super.init(argParent, argPrinterControl, argHardwareMgr,
            2, "PTR_S_RECEIPT", "printer receipt station");
    }

    /**
     * Marks the paper at current position with the specified type.
     *
     * @param type
     *            the paper mark feed type
     */
    @Override
    public void markFeed(PosPrintMarkFeedType type) throws PosPrinterException {
        try {
            // Any Throwable, not only a JposException, is converted with toJposException and
            // passed to handleJposException, so the declared PosPrinterException can come only
            // from that handling step, unlike the other methods here, which just log.
            getPrinterControl().markFeed(type.toJposEnum());
        } catch (Throwable ex) {
            handleJposException(this, toJposException(ex));
        }
    }

    /**
     * Configures this component based on an IValueContainer.
     *
     * @param argEntry the configuration values
     */
    @Override
    public void setConfig(IValueContainer argEntry) {
        super.setConfig(argEntry);
        capPapercut_ = argEntry.get("dtvCapPapercut", Boolean.valueOf(true), false);
        // The value is split on commas with no trimming, so "A, B" yields the ids "A" and " B",
        // and the second never matches a document id of "B".
        documentIdsToSkipIfNotReprint_ = Arrays.asList(argEntry.get(
            "dtvDocumentIdsToSkipIfNotReprint", "", false).split(","));
    }

    @Override
    public void setLetterQuality(boolean newValue) {
        try {
            getPrinterControl().setRecLetterQuality(newValue);
        } catch (JposException ex) {
            logJposException(this, ex);
        }
    }

    @Override
    public void setLineChars(int newValue) {
        // It's necessary to invalidate the cached lineChars here!
        lineChars_ = Integer.MIN_VALUE;
        try {
            // The cache was cleared before this device call, so even a failed set makes the next
            // getLineChars re-read the device.
            getPrinterControl().setRecLineChars(newValue);
        } catch (JposException ex) {
            logJposException(this, ex);
        }
    }

    @Override
    protected boolean deviceHasStation() {
        try {
            // A failed read counts as the station being absent.
            return getPrinterControl().getCapRecPresent();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    protected String getStationId() {
        return "Rcpt";
    }

    /**
     * Retrieves whether to include papercut feed info.
     *
     * @return the flag
     */
    @Override
    protected boolean isPaperCutFeedInfoRequired() {
        return true;
    }

    @Override
    protected IPrintJobCloser printImpl(IPrintablePosDocument argDocument, int argCopies, boolean argReprint,
        int argStartCopy, int argStartElementIndex, boolean argToLog)
        throws PosPrinterException, PageBreakException, NoDocumentException {
        // Skipping applies only to a receipt document printed for the first time: logging runs and
        // reprints always go through, and documents that are not IRcpt are never checked against
        // the list.
        if (!argToLog && !argReprint && argDocument instanceof IRcpt) {
            IRcpt rcpt = (IRcpt)argDocument;
            String documentId = rcpt.getDocumentId();
            if (documentIdsToSkipIfNotReprint_.contains(documentId)) {
                logger_.debug("Skipping document id: " + documentId);
                // Callers therefore receive a null closer for a skipped document rather than a job
                // closer.
                return null;
            }
        }
        return super.printImpl(argDocument, argCopies, argReprint, argStartCopy, argStartElementIndex, argToLog);
    }

    @Override
    protected void setLineHeight(int newValue) {
        // Clears the cached line width as setLineChars does, so the next getLineChars re-reads the
        // device after this change.
        lineChars_ = Integer.MIN_VALUE;
        try {
            getPrinterControl().setRecLineHeight(newValue);
        } catch (JposException ex) {
            logJposException(this, ex);
        }
    }

    @Override
    protected void setLineSpacing(int newValue) {
        // Same cache invalidation as setLineHeight, for the same reason.
        lineChars_ = Integer.MIN_VALUE;
        try {
            getPrinterControl().setRecLineSpacing(newValue);
        } catch (JposException ex) {
            logJposException(this, ex);
        }
    }

}
