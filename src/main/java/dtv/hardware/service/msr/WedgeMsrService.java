package dtv.hardware.service.msr;

import dtv.hardware.keyboard.DefaultKeySentinalPair;
import dtv.hardware.keyboard.IKeySentinalPair;
import dtv.hardware.keyboard.IKeyStreamHandler;
import dtv.hardware.keyboard.IPosKeyEventDispatcher;
import dtv.hardware.service.DtvJposEntry;
import dtv.util.temp.InjectionHammer;

import java.awt.event.KeyEvent;

import javax.inject.Inject;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;

import org.apache.log4j.Logger;

/**
 * This implementation of a MSR service is for use with 'wedge-based' MSR hardware that is connected to a keyboard.
 *
 * @see dtv.hardware.keyboard.IKeyStreamHandler
 * @see dtv.hardware.service.msr.AbstractMsrService
 */
public class WedgeMsrService extends AbstractMsrService {

    private static final Logger logger_ = Logger.getLogger(WedgeMsrService.class);

    /* One key stream handler per track index. */
    private final IKeyStreamHandler[] trackKeyStreamHandlers_ = new IKeyStreamHandler[4];
    private WedgeMsrNotifierThread notifierThread_ = null;

    @Inject private IPosKeyEventDispatcher _mainDispatcher;

    /**
     * The DtvJposEntry argument contains all pertinent data regarding the logical device name - physical device
     * name mapping.
     *
     * @param argEntry a DtvJposEntry object
     */
    public WedgeMsrService(DtvJposEntry argEntry) {
        super(argEntry);
        InjectionHammer.forceAtInjectProcessing(this);
    }

    /**
     * Called to handle an aggregation of KeyEvents from the keyboard.  This implementation basically takes an array of
     * KeyEvents as an argument and breaks down the data buffer in to the track data. Then it handles the necessary
     * data transformation and sets the data into the internal data buffer.
     *
     * @param argTrackIndex the track index
     * @param argKeys the array of KeyEvents
     */
    public void handleKeys(int argTrackIndex, KeyEvent[] argKeys) {
        // This just collects the keystream as read from the hardware; it is not logged.
        if (logger_.isDebugEnabled()) {
            // The buffer is built and then discarded; no key data reaches the log.
            StringBuffer sb = new StringBuffer(argKeys.length);
            for (KeyEvent argKey : argKeys) {
                sb.append(argKey.getKeyChar());
            }
        }

        try {
            IKeySentinalPair s = trackKeyStreamHandlers_[argTrackIndex].getSentinals();
            // Sentinel keys are stripped; for example, 10 keys with a 1-key begin and 1-key end
            // leave 8 data characters.
            int charCount = argKeys.length - s.getBeginLength() - s.getEndLength();
            char[] trackChars = new char[charCount];
            int keyIndex = s.getBeginLength();
            for (int i=0; i<charCount; i++) {
                trackChars[i] = argKeys[keyIndex++].getKeyChar();
            }

            // Every track read moves the notifier deadline forward, so readComplete fires only
            // after the last track.
            notifierThread_.trackRead();

            /*
             * Take the track data that was just read and move it to internal storage...
             * Note that track numbers start with 1 and arrays start with 0, hence the +1 below.
             */
            setTrackString(argTrackIndex + 1, trackChars);
            // The local copy is zeroed after it is handed to setTrackString.
            zeroize(trackChars);
        } catch (Exception ex) {
            // The exception is not logged, so no track data can leak into the log.
            logger_.warn("problem handling keys for track index " + argTrackIndex);
        }
    }

    /** {@inheritDoc} */
    protected void doClaim(int argTimeout) {
        // Handlers are built at open, so claiming before open would register null elements.
        for (IKeyStreamHandler element : trackKeyStreamHandlers_) {
            this._mainDispatcher.addKeyStreamHandler(element);
        }
    }

    /** {@inheritDoc} */
    protected void doClose() {
        // Stops the notifier started in doOpen; a later open starts a fresh thread.
        this.notifierThread_.requestExit();
        this.notifierThread_ = null;
        for (int i=0; i<trackKeyStreamHandlers_.length; i++) {
            this.trackKeyStreamHandlers_[i] = null;
        }
    }

    /** {@inheritDoc} */
    protected void doOpen(String argLogicalDeviceName, EventCallbacks argEventCallbacks) throws JposException {
        int streamTimeout = getProp("streamTimeout", 1000);
        int interTrackTimeout = getProp("interTrackTimeout", 500);
        this.notifierThread_ = new WedgeMsrNotifierThread(this, interTrackTimeout);
        notifierThread_.start();
        // Four handlers, indexes 0 to 3, each require beginSentinal and endSentinal properties
        // numbered 1 to 4.
        for (int i=0; i<trackKeyStreamHandlers_.length; i++) {
            this.trackKeyStreamHandlers_[i] =
                new MsrKeyStreamHandler(i, readSentinals(i), streamTimeout, this);
        }
    }

    /** {@inheritDoc} */
    protected void doRelease() {
        for (IKeyStreamHandler element : trackKeyStreamHandlers_) {
            this._mainDispatcher.removeKeyStreamHandler(element);
        }
    }

    /** {@inheritDoc} */
    protected String getActualHardwareDescription() {
        return "Generic Wedge MSR";
    }

    /** {@inheritDoc} */
    protected String getActualHardwareName() {
        return "Generic Wedge MSR";
    }

    /** {@inheritDoc} */
    protected String getActualServiceDescription() {
        return "MICROS Retail Wedge MSR Service";
    }

    /**
     * Pick up the beginning and ending sentinal characters for a "wedge" MSR.
     * This implementation looks in the Jpos config for values named "beginSentinal" and "endSentinal" where the track
     * number follows.
     *
     * @param argTrackIndex the zero-based track index
     * @return an IKeySentinalPair instance or throws a JposException.
     */
    private IKeySentinalPair readSentinals(int argTrackIndex) throws JposException {
        int trackNumber = argTrackIndex + 1;
        String beginSentinal = getProp("beginSentinal" + trackNumber, "");
        String endSentinal = getProp("endSentinal" + trackNumber, "");
        // An empty or missing sentinel fails the open with JposException 111, after the notifier
        // thread has already started.
        if ("".equals(beginSentinal) || "".equals(endSentinal)) {
            throw new JposException(JposConst.JPOS_E_FAILURE,
                "problem with track " + trackNumber + " sentinal configuration");
        }
        return new DefaultKeySentinalPair(beginSentinal, endSentinal);
    }
}
