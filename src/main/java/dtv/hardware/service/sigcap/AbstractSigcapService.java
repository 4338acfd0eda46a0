/*
 * Holds one captured signature and delivers it to JavaPOS listeners as a data event. Device code
 * reports a finished signature through signatureComplete, which stores the points and cancel flag,
 * marks data pending and calls fireComplete. fireComplete fires only when events are not frozen,
 * data events are enabled and data is pending. Enabling data events or unfreezing events calls it
 * again, so a signature that arrived while delivery was blocked is sent later. Configuration
 * lookups pass through to the JavaPOS entry.
 */
package dtv.hardware.service.sigcap;

import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;

import java.awt.Point;

import jpos.events.DataEvent;
import jpos.services.SignatureCaptureService17;

public abstract class AbstractSigcapService
    extends AbstractDeviceService
    implements SignatureCaptureService17, ISigcapCallback {

    public static final int SET_SIGNATURE_MESSAGE = 1;

    private boolean dataEventEnabled_ = false;
    private boolean autoDisable_ = false;
    private boolean realTimeDataEnabled_ = false;
    /**
     * Fixed bounds; getMaximumX and getMaximumY report them as they are.
     */
    private final int maximumX_ = Integer.MAX_VALUE;
    private final int maximumY_ = Integer.MAX_VALUE;

    private Point[] points_ = new Point[0];
    private boolean cancelled_ = false;
    /**
     * Pending flag holding 0 or 1: signatureComplete sets it to 1, and fireComplete or clearInput
     * reset it to 0.
     */
    private int dataCount_ = 0;

    public AbstractSigcapService(DtvJposEntry jposEntry) {
        super(jposEntry);
    }

    /** {@inheritDoc} */
    @Override
    public void clearInput() {
        // Dropping the pending count means a later enable or unfreeze fires nothing for the
        // discarded signature.
        points_ = new Point[0];
        cancelled_ = false;
        dataCount_ = 0;
    }

    /** {@inheritDoc} */
    @Override
    public final <V> V get(String key, V defaultValue) {
        return entry_.get(key, defaultValue);
    }

    @Override
    public final <V> V get(String key, V defaultValue, boolean required) {
        return entry_.get(key, defaultValue, required);
    }

    /** {@inheritDoc} */
    @Override
    public final boolean getAutoDisable() {
        return autoDisable_;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean getCapDisplay() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean getCapRealTimeData() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean getCapUserTerminated() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final int getDataCount() {
        return dataCount_;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean getDataEventEnabled() {
        return dataEventEnabled_;
    }

    /** {@inheritDoc} */
    @Override
    public final int getMaximumX() {
        return maximumX_;
    }

    /** {@inheritDoc} */
    @Override
    public final int getMaximumY() {
        return maximumY_;
    }

    /** {@inheritDoc} */
    @Override
    public final Point[] getPointArray() {
        // Returns the stored array reference itself, as last set by signatureComplete.
        return points_;
    }

    /** {@inheritDoc} */
    @Override
    public final byte[] getRawData() {
        return new byte[0];
    }

    /** {@inheritDoc} */
    @Override
    public final boolean getRealTimeDataEnabled() {
        return realTimeDataEnabled_;
    }

    /** {@inheritDoc} */
    @Override
    public final void setAutoDisable(boolean autoDisable) {
        autoDisable_ = autoDisable;
    }

    /** {@inheritDoc} */
    @Override
    public final void setDataEventEnabled(boolean dataEventEnabled) {
        dataEventEnabled_ = dataEventEnabled;
        // Enabling while a signature is pending delivers it at once; disabling fires nothing
        // because fireComplete checks the flag.
        fireComplete();
    }

    /** {@inheritDoc} */
    @Override
    public final void setRealTimeDataEnabled(boolean realTimeDataEnabled) {
        // The capability is always false, so the request is ignored and the flag stays false.
        if(getCapRealTimeData()) {
            realTimeDataEnabled_ = realTimeDataEnabled;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void signatureComplete(Point[] points, boolean canceled) {
        //set the data we captured
        points_ = points;
        cancelled_ = canceled;
        dataCount_ = 1;

        //we will fire any events necessary
        fireComplete();
    }

    @Override
    protected final void doUnfreezeEvents() {
        fireComplete();
    }

    protected final void fireComplete() {
        if(!areEventsFrozen() && dataEventEnabled_ && dataCount_ > 0) {
            // Clearing the count before firing keeps the re-entrant setDataEventEnabled(false)
            // call from firing a second event.
            dataCount_ = 0;
            if(getAutoDisable()) {
                setDataEventEnabled(false);
            }
            // A cancelled signature gives status 0 and a completed one gives status 1.
            getEventCallbacks().fireDataEvent(new DataEvent(this, cancelled_ ? 0 : 1));
        }
    }

    @Override
    protected final String getDeviceType() {
        return "SignatureCapture";
    }

}
