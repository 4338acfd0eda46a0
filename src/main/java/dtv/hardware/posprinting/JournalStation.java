/*
 * Maps the print station contract onto the journal properties of a shared JavaPOS POSPrinter, the
 * CapJrn and Jrn getters and setters. Each method catches JposException, logs it and returns a
 * fallback: false for flags, -1 for numbers and null for the list. Line chars is read lazily and
 * cached; every setter that can change the line width clears that cache first. The journal station
 * cannot print bitmaps, and it posts its events under the JournalStation event name.
 */
package dtv.hardware.posprinting;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.IHardwareMgr;

import jpos.JposException;
import jpos.POSPrinter;

/**
 * The implementation of a POS printer journal station control.
 */
public class JournalStation extends AbstractPrintStation implements
        IJournalStation {
    // Journal station events.
    private final Eventor events_ = new DefaultEventor(
            new EventDescriptor(JOURNAL_STATION_EVENTS, this));
    /**
     * Integer.MIN_VALUE means no cached value, so the next getLineChars reads the printer again.
     */
    private int lineChars_ = Integer.MIN_VALUE;

    /**
     * @return
     * @see IJournalStation#getCap2Color()
     */
    public boolean getCap2Color() {
        try {
            return getPrinterControl().getCapJrn2Color();
        } catch (JposException ex) {
            // The failure is logged and false is returned, the same answer as a printer that lacks
            // the capability.
            logJposException(this, ex);
            return false;
        }
    }

    /**
     * @return
     * @see IJournalStation#getCapBold()
     */
    public boolean getCapBold() {
        try {
            return getPrinterControl().getCapJrnBold();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    /**
     * @return
     * @see IJournalStation#getCapDhigh()
     */
    public boolean getCapDhigh() {
        try {
            return getPrinterControl().getCapJrnDhigh();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    /**
     * @return
     * @see IJournalStation#getCapDwide()
     */
    public boolean getCapDwide() {
        try {
            return getPrinterControl().getCapJrnDwide();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    /**
     * @return
     * @see IJournalStation#getCapDwideDhigh()
     */
    public boolean getCapDwideDhigh() {
        try {
            return getPrinterControl().getCapJrnDwideDhigh();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    /**
     * @return
     * @see IJournalStation#getCapEmptySensor()
     */
    public boolean getCapEmptySensor() {
        try {
            return getPrinterControl().getCapJrnEmptySensor();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    /**
     * @return
     * @see IJournalStation#getCapItalic()
     */
    public boolean getCapItalic() {
        try {
            return getPrinterControl().getCapJrnItalic();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    /**
     * @return
     * @see IJournalStation#getCapNearEndSensor()
     */
    public boolean getCapNearEndSensor() {
        try {
            return getPrinterControl().getCapJrnNearEndSensor();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    /**
     * @return
     * @see IJournalStation#getCapUnderline()
     */
    public boolean getCapUnderline() {
        try {
            return getPrinterControl().getCapJrnUnderline();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    /**
     * @return
     * @see IJournalStation#getEmpty()
     */
    public boolean getEmpty() {
        try {
            // A read failure reports the journal as not empty.
            return getPrinterControl().getJrnEmpty();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    public Eventor getEventor() {
        // Listeners see events tagged "dtv.hardware.input.JournalStation" with this station as
        // source.
        return events_;
    }

    /**
     * @return
     * @see IJournalStation#getLetterQuality()
     */
    public boolean getLetterQuality() {
        try {
            return getPrinterControl().getJrnLetterQuality();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    public int getLineChars() {
        if (lineChars_ == Integer.MIN_VALUE) {
            // Reads the printer only while the cache holds the sentinel; later calls return the
            // stored width.
            try {
                lineChars_ = getPrinterControl().getJrnLineChars();
            } catch (JposException ex) {
                logJposException(this, ex);
                // -1 goes back without being cached, so the next call tries the printer again
                // rather than reusing the failure.
                return -1;
            }
        }
        return lineChars_;
    }

    /**
     * @return
     * @see IJournalStation#getLineCharsList()
     */
    public String getLineCharsList() {
        try {
            return getPrinterControl().getJrnLineCharsList();
        } catch (JposException ex) {
            logJposException(this, ex);
            // null, not an empty list, marks a failed read.
            return null;
        }
    }

    /**
     * @return
     * @see IJournalStation#getLineHeight()
     */
    public int getLineHeight() {
        try {
            return getPrinterControl().getJrnLineHeight();
        } catch (JposException ex) {
            logJposException(this, ex);
            // Like the other numeric getters, this returns -1 on failure and does no caching.
            return -1;
        }
    }

    /**
     * @return
     * @see IJournalStation#getLineSpacing()
     */
    public int getLineSpacing() {
        try {
            return getPrinterControl().getJrnLineSpacing();
        } catch (JposException ex) {
            logJposException(this, ex);
            return -1;
        }
    }

    /**
     * @return
     * @see IJournalStation#getLineWidth()
     */
    public int getLineWidth() {
        try {
            return getPrinterControl().getJrnLineWidth();
        } catch (JposException ex) {
            logJposException(this, ex);
            return -1;
        }
    }

    /**
     * @return
     * @see IJournalStation#getNearEnd()
     */
    public boolean getNearEnd() {
        try {
            return getPrinterControl().getJrnNearEnd();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    public void init(IDtvPosPrinter argParent, POSPrinter argPrinterControl,
            IHardwareMgr argHardwareMgr) {
        // 1 is the JavaPOS PTR_S_JOURNAL station value; its name and a readable description are
        // passed along for the superclass.
        super.init(argParent, argPrinterControl, argHardwareMgr,
                1, "PTR_S_JOURNAL",
                "printer journal station");
    }

    /**
     * @param newValue
     * @see IJournalStation#setLetterQuality(boolean)
     */
    public void setLetterQuality(boolean newValue) {
        try {
            getPrinterControl().setJrnLetterQuality(newValue);
        } catch (JposException ex) {
            logJposException(this, ex);
        }
    }

    /**
     * @param newValue
     * @see IJournalStation#setLineChars(int)
     */
    public void setLineChars(int newValue) {
        // The cache is cleared before the write, so even if the write fails the next getLineChars
        // asks the printer for its real value.
        lineChars_ = Integer.MIN_VALUE;
        try {
            getPrinterControl().setJrnLineChars(newValue);
        } catch (JposException ex) {
            logJposException(this, ex);
        }
    }

    protected boolean deviceHasStation() {
        try {
            // The station counts as present only if the device reports a journal; a read failure
            // counts as absent.
            return getPrinterControl().getCapJrnPresent();
        } catch (JposException ex) {
            logJposException(this, ex);
            return false;
        }
    }

    @Override
    protected boolean getCapBitmap() {
        // Always false: the journal station never offers bitmap printing, whatever the device
        // reports.
        return false;
    }

    protected String getStationId() {
        // "Jrn" is the prefix the JavaPOS journal properties use, such as JrnLineChars.
        return "Jrn";
    }

    protected void setLineHeight(int newValue) {
        // Line height can change how many characters fit, so the cached line chars is dropped.
        lineChars_ = Integer.MIN_VALUE;
        try {
            getPrinterControl().setJrnLineHeight(newValue);
        } catch (JposException ex) {
            logJposException(this, ex);
        }
    }

    protected void setLineSpacing(int newValue) {
        // The cache is cleared here too, so a spacing change is followed by a fresh line-chars
        // read.
        lineChars_ = Integer.MIN_VALUE;
        try {
            getPrinterControl().setJrnLineSpacing(newValue);
        } catch (JposException ex) {
            logJposException(this, ex);
        }
    }
}
