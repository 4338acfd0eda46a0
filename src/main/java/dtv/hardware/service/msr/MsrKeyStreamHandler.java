package dtv.hardware.service.msr;

import dtv.hardware.keyboard.IKeySentinalPair;
import dtv.hardware.keyboard.IKeyStreamHandler;

import java.awt.event.KeyEvent;

/**
 * Keyboard stream handler that imports the swipe data of one track and passes it to the wedge MSR service.
 *
 */
public class MsrKeyStreamHandler implements IKeyStreamHandler {

    private final int trackIndex_;
    private final IKeySentinalPair sentinals_;
    private final int streamTimeout_;
    private final WedgeMsrService parent_;

    public MsrKeyStreamHandler(
            int argTrackIndex, IKeySentinalPair argSentinals, int argStreamTimeout,
            WedgeMsrService argParent) {
        trackIndex_ = argTrackIndex;
        sentinals_ = argSentinals;
        streamTimeout_ = argStreamTimeout;
        parent_ = argParent;
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.keyboard.IKeyStreamHandler#getSentinals()
     */
    @Override
    public IKeySentinalPair getSentinals() {
        return sentinals_;
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.keyboard.IKeyStreamHandler#getStreamTimeout()
     */
    @Override
    public int getStreamTimeout() {
        return streamTimeout_;
    }

    /**
     * {@inheritDoc}
     *
     * @see dtv.hardware.keyboard.IKeyStreamHandler#handleKeys(java.awt.event.KeyEvent[])
     */
    @Override
    public void handleKeys(KeyEvent[] argKeys) {
        // trackIndex_ tells the parent which track these keys belong to.
        parent_.handleKeys(trackIndex_, argKeys);
    }
}
