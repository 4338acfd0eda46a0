package dtv.hardware.service.msr;

import dtv.hardware.msr.MsrParser;
import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;
import dtv.util.crypto.EncString;

import java.util.Arrays;

import jpos.JposConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.services.MSRService17;

import org.apache.log4j.Logger;

/**
 * Abstract base class of all MSR services. This class handles basic MSR JPOS functionality, including parsing
 * provided track data once available.
 *
 */
public abstract class AbstractMsrService extends AbstractDeviceService implements MSRService17 {
    private static final Logger logger_ = Logger.getLogger(AbstractMsrService.class);

    /**
     * Sets the value of each element in the provided array to 0.
     *
     * @param argData The array to be zeroized.
     */
    protected static final void zeroize(char[] argData) {
        Arrays.fill(argData, (char) 0x00);
    }

    /**
     * Sets the value of each element in each of the provided arrays to 0.
     *
     * @param argTrackData The arrays to be zeroized.
     */
    protected static final void zeroize(char[][] argTrackData) {
        for (char[] trackData : argTrackData) {
            zeroize(trackData);
        }
    }

    private boolean autoDisable_ = false;
    private boolean dataEventEnabled_ = true;
    private int tracksToRead_ = 3;
    private final int errorReportingType_ = 0;
    private int dataCount_ = 0;
    /**
     * Holds four slots, one per track. Track n is stored at index n - 1.
     */
    private final EncString[] trackString_ = new EncString[4];
    private MsrParser parsed_ = new MsrParser();

    /**
     * Instantiates a new abstract msr service and clears its input.
     *
     */
    public AbstractMsrService(DtvJposEntry argEntry) {
        super(argEntry);
        // Fills every track slot with a blank value, so parsing never sees a null slot.
        clearInput();
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#clearInput()
     */
    public final void clearInput() {
        //clear the buffers (this clears parsed as well)
        logger_.debug("CLEARING INPUT");
        parsed_ = new MsrParser();
        for (int i = 0; i < trackString_.length; i++) {
            trackString_[i] = EncString.blank();
        }
        dataCount_ = 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getAccountNumber()
     */
    public final String getAccountNumber() {
        return EncString.getSensitiveData(parsed_.getAccountNumber());
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getAutoDisable()
     */
    public final boolean getAutoDisable() {
        return autoDisable_;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getCapISO()
     */
    public final boolean getCapISO() { return true; }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getCapJISOne()
     */
    public final boolean getCapJISOne() { return true; }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getCapJISTwo()
     */
    public final boolean getCapJISTwo() { return true; }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getCapTransmitSentinels()
     */
    public final boolean getCapTransmitSentinels() { return false; }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService15#getDataCount()
     */
    public final int getDataCount() {
        return dataCount_;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getDataEventEnabled()
     */
    public final boolean getDataEventEnabled() {
        return dataEventEnabled_;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getDecodeData()
     */
    public final boolean getDecodeData() {
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getErrorReportingType()
     */
    public final int getErrorReportingType() { return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getExpirationDate()
     */
    public final String getExpirationDate() {
        return parsed_.getExpirationDate();
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getFirstName()
     */
    public final String getFirstName() {
        return parsed_.getFirstName();
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getMiddleInitial()
     */
    public final String getMiddleInitial() {
        return parsed_.getMiddleInitial();
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getParseDecodeData()
     */
    public final boolean getParseDecodeData() { return true; }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getServiceCode()
     */
    public final String getServiceCode() { return parsed_.getServiceCode(); }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getSuffix()
     */
    public final String getSuffix() {
        return parsed_.getSuffix();
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getSurname()
     */
    public final String getSurname() {
        return parsed_.getSurname();
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getTitle()
     */
    public final String getTitle() {
        return parsed_.getTitle();
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getTrack1Data()
     */
    public final byte[] getTrack1Data() {
        return EncString.getBytes(parsed_.getTrack1Data());
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getTrack1DiscretionaryData()
     */
    public final byte[] getTrack1DiscretionaryData() {
        return EncString.getBytes(parsed_.getTrack1DiscretionaryData());
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getTrack2Data()
     */
    public final byte[] getTrack2Data() {
        return EncString.getBytes(parsed_.getTrack2Data());
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getTrack2DiscretionaryData()
     */
    public final byte[] getTrack2DiscretionaryData() {
        return EncString.getBytes(parsed_.getTrack2DiscretionaryData());
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getTrack3Data()
     */
    public final byte[] getTrack3Data() {
        return EncString.getBytes(parsed_.getTrack3Data());
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getTrack4Data()
     */
    public final byte[] getTrack4Data() {
        return EncString.getBytes(parsed_.getTrack4Data());
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getTracksToRead()
     */
    public final int getTracksToRead() { return tracksToRead_; }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#getTransmitSentinels()
     */
    public final boolean getTransmitSentinels() { return false; }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#setAutoDisable(boolean)
     */
    public void setAutoDisable(boolean newValue) {
        autoDisable_ = newValue; //todo: actually disable upon a read
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#setDataEventEnabled(boolean)
     */
    public void setDataEventEnabled(boolean newValue) {
        dataEventEnabled_ = newValue;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#setDecodeData(boolean)
     */
    public final void setDecodeData(boolean newValue) {}

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#setErrorReportingType(int)
     */
    public final void setErrorReportingType(int newValue) {}

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#setParseDecodeData(boolean)
     */
    public final void setParseDecodeData(boolean newValue) {}

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#setTracksToRead(int)
     */
    public final void setTracksToRead(int newValue) {
        tracksToRead_ = newValue;
    }

    /**
     * {@inheritDoc}
     *
     * @see jpos.services.MSRService14#setTransmitSentinels(boolean)
     */
    public final void setTransmitSentinels(boolean newValue) {}

    /**
     * Fire a general error event for a failed read.
     */
    protected void fireError() {
        if (!areEventsFrozen()) {
            logger_.debug("firing general error event");
            // Fires an extended error with code 201 at input level. Nothing is sent while events
            // are frozen.
            getEventCallbacks().fireErrorEvent(new ErrorEvent(this, JposConst.JPOS_E_EXTENDED, 201,
                    JposConst.JPOS_EL_INPUT, 0));
        }
    }

    /**
     * Fire the provided error event.
     */
    protected void fireError(ErrorEvent argErrorEvent) {
        if (!areEventsFrozen()) {
            logger_.debug("firing specific error event");
            getEventCallbacks().fireErrorEvent(argErrorEvent);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.service.AbstractDeviceService#getDeviceType()
     */
    @Override
    protected final String getDeviceType() {
        return "MSR";
    }

    /**
     * Callback to be notified when a card read is complete.
     */
    protected final void readComplete() {
        // dataCount_ is set to 1 before the event is fired. It goes back to 0 only if the event is
        // actually delivered, so a swipe whose event is frozen or disabled is still counted.
        logger_.debug("read complete");
        dataCount_ = 1;
        parsed_ = MsrParser.parse(trackString_);
        fireSwipeComplete();
    }

    /**
     * Sets the raw track string data for the specified track
     * @param argTrack
     * @param argValue
     */
    protected void setTrackString(int argTrack, char[] argValue) {
        // argTrack is 1-based, from 1 to 4. A value of 0 or above 4 throws
        // ArrayIndexOutOfBoundsException.
        trackString_[argTrack - 1] = EncString.valueOf(argValue);
    }
    /**
     * Fire a data event indicating that new swipe data has been received.
     */
    private void fireSwipeComplete() {
        if (!areEventsFrozen() && dataEventEnabled_) {
            getEventCallbacks().fireDataEvent(new DataEvent(this, 0));
            dataCount_ = 0;
        }
    }
}
