package dtv.hardware.ppad;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.IDtvInputDevice;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.types.HardwareType;
import dtv.util.crypto.EncString;

import java.math.BigDecimal;

import jpos.JposException;
import jpos.PINPad;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An abstract DTV adaptation of the JPOS PinPad device.
 */
public abstract class AbstractDtvPinPad
    extends AbstractDtvJposDevice<IStateLevelCallback>
    implements IDtvJposPinPad {

    /**
     * Logs the reflective factory lookup failure at debug level only, so a bad class name falls
     * back silently.
     */
    private static final Logger LOG = LogManager.getLogger(AbstractDtvPinPad.class);

    /**
     * Configuration for the {@link IJposPinEntryFactory}
     */
    private static final String PROP_PIN_ENTRY_FACTORY = "dtvPinEntryFactory";

    /**
     * Returns an array of bytes based on the given EncString
     *
     * @param argString an encrypted string
     * @return empty byte array if null, otherwise uses the given string's array of bytes
     */
    protected static final byte[] getBytes(EncString argString) {
        // A null string maps to an empty array rather than null, so the device setters always
        // receive an array.
        if (argString == null) {
            return (new byte[0]);
        }

        return (EncString.getBytes(argString));
    }

    /**
     * Returns the amount as a long-value with 4 decimal places
     *
     * @param argAmount a non-null amount
     * @return argAmount * 10000 as a long value
     */
    protected static long getPinpadAmount(BigDecimal argAmount) {
        // Moves the decimal point four places and truncates any further digits. For example,
        // 12.345678 becomes 123456, and 19.99 becomes 199900.
        return (argAmount.movePointRight(4).longValue());
    }

    /**
     * Posts the events of this device to interested listeners
     */
    private final Eventor events_ = new DefaultEventor(new EventDescriptor(IDtvPinPad.PINPAD_EVENTS, this));
    /**
     * The underlying device
     */
    private final PINPad control_;
    /**
     * If true, indicates that the device is currently between a <code>beginEFTTransaction</code> and an
     * <code>endEFTTransaction</code>
     */
    private boolean inEFT_ = false;

    /**
     * An internal factory of {@link PinEntry} objects
     */
    private IJposPinEntryFactory pinEntryFactory_;

    /**
     * Creates a PIN pad device
     */
    public AbstractDtvPinPad(HardwareType<?> argHardwareType) {
        super(argHardwareType, "PinPad");

        control_ = new PINPad();
    }

    /**
     * Aborts a PIN entry currently in progress, and then restarts the device.
     */
    @Override
    public void abortPinEntry() {
        // Aborts the EFT before the restart so the device is not left inside an open transaction
        // when it is shut down.
        endEFTTransaction(false);
        doShutdown();
        // Restarts the device with a null argument once the shutdown has finished. The cancel
        // event is posted only after the restart.
        startup(null);

        events_.post(IDtvInputDevice.INPUT_CANCELED_EVENT);
    }

    /**
     * see {@link DataListener#dataOccurred(DataEvent)}
     */
    @Override
    public void dataOccurred(final DataEvent argDataEvent) {
        // A null error makes the factory mark this entry as SUCCESS.
        final PinEntry data = getPinEntryFactory().make(this, control_, (ErrorEvent) null);
        // Routed-event listeners are notified through the input worker, before the device is
        // re-enabled. INPUT_COMPLETE is posted last, after the transaction has ended.
        processInputNotificationWorker(() -> events_.post(IDtvInputDevice.EVENT_ROUTED_EVENT,
                                                          getHardwareMgr().getEventDiscriminator().translateEvent(data)));
        // Data events are re-armed here, so the next PIN entry is only reported if this runs after
        // every data event.
        enableDeviceImpl();
        enableDataEvents();
        // Always ends the transaction normally, even if the entry itself holds no PIN. Callers
        // must check PinEntry.isError.
        endEFTTransaction(true);

        events_.post(IDtvInputDevice.INPUT_COMPLETE_EVENT, data);
    }

    /**
     * see {@link ErrorListener#errorOccurred(ErrorEvent)}
     */
    @Override
    public void errorOccurred(ErrorEvent argErrorEvent) {
        PinEntry data = getPinEntryFactory().make(this, control_, argErrorEvent);
        // The hardware manager sees the error before the input is cleared and the transaction is
        // aborted.
        getHardwareMgr().handleErrorEvent(data, this, argErrorEvent);

        // clear the input
        clearInput();

        enableDeviceImpl();
        enableDataEvents();
        // Ends the transaction with the abort code, because an error event never completes
        // normally.
        endEFTTransaction(false);

        events_.post(IDtvInputDevice.INPUT_CANCELED_EVENT, data);
    }

    /**
     * This device's event system
     *
     * @return the eventor for this device
     */
    @Override
    public Eventor getEventor() {
        return (events_);
    }

    /**
     * Clears the input buffer of this device
     *
     * @return an error or null if no error occurred
     */
    protected JposException clearInput() {
        // Returns the error instead of throwing it, so the error and data handlers can continue
        // their cleanup.
        JposException ex = null;

        try {
            control_.clearInput();
        } catch (Throwable t) {
            ex = toJposException(t);
            appendMessage("_errorClearingInput", ex);
            getHardwareMgr().logJposException("problem clearing Pinpad input", this, ex);
        }

        return (ex);
    }

    /**
     * Signals the PIN pad to inform us of events as they occur
     *
     * @return an error or null if no error occurred
     */
    protected JposException enableDataEvents() {
        // Returns the error instead of throwing it. onEnable turns a non-null result into a
        // RuntimeException.
        JposException ex = null;

        try {
            control_.setDataEventEnabled(true);
        } catch (Throwable t) {
            ex = toJposException(t);
            appendMessage("_errorEnablingDataEvents", ex);
            getHardwareMgr().logJposException("problem enabling Pinpad data events (" + getType().getName() + ")",
                                              this,
                                              ex);
        }

        return (ex);
    }

    /**
     * Ends processing of an EFT transaction
     *
     * @param argNormal true to end the transaction normally, false to abort it
     * @return true if we successfully completed the transaction
     */
    protected boolean endEFTTransaction(boolean argNormal) {
        boolean result = false;

        try {
            // The flag is cleared before the device call, so a failed end still leaves this object
            // outside an EFT.
            inEFT_ = false;
            int completionCode;

            if (argNormal) {
                // 1 is passed for a normal end and 2 for an abort.
                completionCode = 1;
            } else {
                completionCode = 2;
            }

            control_.endEFTTransaction(completionCode);
            // True only when the device accepted the end call. Any failure is logged, never
            // thrown.
            result = true;
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException("problem ending EFT transaction", this, ex);
        }

        return (result);
    }

    /**
     * This is the type of device used by the hardware manager.
     *
     * @return PinPad
     */
    @Override
    protected String getHardwareFamilyType() {
        return ("PinPad");
    }

    @Override
    protected final PINPad getJposControl() {
        return (control_);
    }

    /**
     * By default, a {@link DefaultJposPinEntryFactory} is used. However, an "IJposPinEntryFactory" will be created using
     * reflection if the device's configuration contains a class name. For example:
     * <br>
     * dtvPinEntryFactory=com.my.pin.Pad ...<br>
     * <br>
     * Subclasses may override this method to change the default.
     *
     * @return the PinEntryFactory for this hardware device.
     */
    protected IJposPinEntryFactory getPinEntryFactory() {
        // The factory is created lazily once and then cached. A failed lookup is not retried,
        // because the default is cached instead.
        if (pinEntryFactory_ == null) {
            try {
                // A missing property gives a null class name. Class.forName then throws, and the
                // catch below selects the default factory.
                Class<?> rendererClass = Class.forName(getProperty(PROP_PIN_ENTRY_FACTORY, (String) null, false));
                // Only a no-argument constructor is used. setConfig is never called on a factory
                // created here.
                pinEntryFactory_ = (IJposPinEntryFactory) rendererClass.newInstance();
            } catch (Throwable ex) {
                LOG.debug("CAUGHT EXCEPTION", ex);
            }

            if (pinEntryFactory_ == null) {
                LOG.debug("using default PIN entry factory");
                pinEntryFactory_ = makeDefaultPinEntryFactory();
            }
        }

        return (pinEntryFactory_);
    }

    /**
     * Gets the (jpos) host [destination] to which the transaction is to be routed; determined by using the
     * <i>dtvTransactionHost</i> property in the hardware configuration.
     *
     * @return the destination host
     */
    protected int getTransactionHost() {
        // Defaults to host 1 when the property is absent.
        return getProperty("dtvTransactionHost", 1, true);
    }

    /**
     * Subclasses may override to provide a default {@link IJposPinEntryFactory}. the
     * {@link DefaultJposPinEntryFactory} is the default implementation.
     *
     * @return a new factory
     */
    protected IJposPinEntryFactory makeDefaultPinEntryFactory() {
        return (new DefaultJposPinEntryFactory());
    }

    /**
     * Signals that an EFT is taking place; {@link #resetEFT()} uses this to end an EFT that has not completed.
     */
    protected void markInEFT() {
        inEFT_ = true;
    }

    /**
     * Set the PIN pad to enabled.
     */
    @Override
    protected void onEnable() {
        // register for data and error events
        JposException ex = enableDataEvents();

        if (ex != null) {
            // Enabling must fail loudly here, unlike in the event handlers, which only log.
            throw new RuntimeException("problem enabling data events", ex);
        }

        // clear out input buffers
        ex = clearInput();

        // Any stale input from before enabling is discarded, so old data cannot be reported as a
        // new entry.
        if (ex != null) {
            throw new RuntimeException("problem clearing input", ex);
        }
    }

    /**
     * Resets this device between transactions.
     */
    protected void resetEFT() {
        // Only sends an abort to the device when markInEFT was called and no end has happened
        // since.
        if (inEFT_) {
            inEFT_ = false;
            endEFTTransaction(false);
        }
    }

    /**
     * Sets the maximum PIN length on the jpos PinPad control; there is an optional store property called
     * <b>dtvMaximumPINLength</b> that if present, is used to set the max PIN length.
     */
    protected void setMaximumPINLength() {
        // Nothing is sent to the device when the property is absent, so the device keeps its
        // current limit.
        Integer max = getProperty("dtvMaximumPINLength", (Integer) null, false);
        if (max != null) {
            try {
                getJposControl().setMaximumPINLength(max);
            } catch (Throwable t) {
                JposException ex = toJposException(t);
                getHardwareMgr().handleJposException(this, ex);
            }
        }
    }

    /**
     * Sets the minimum PIN length on the jpos PinPad control. There is an optional store property called
     * <b>dtvMinimumPINLength</b> that if present, is used to set the min PIN length.
     */
    protected void setMinimumPINLength() {
        // Nothing is sent to the device when the property is absent, so the device keeps its
        // current limit.
        Integer min = getProperty("dtvMinimumPINLength", (Integer) null, false);
        if (min != null) {
            try {
                getJposControl().setMinimumPINLength(min);
            } catch (Throwable t) {
                JposException ex = toJposException(t);
                getHardwareMgr().handleJposException(this, ex);
            }
        }
    }

    /**
     * Set the prompt on the jpos PinPad control. There is an optional store property called <b>dtvEnterPINPrompt</b>
     * that if present, is used to set the prompt.
     */
    protected void setPrompt() {
        // The prompt is an integer code passed unchanged to the device.
        Integer prompt = getProperty("dtvEnterPINPrompt", (Integer) null, false);
        if (prompt != null) {
            try {
                getJposControl().setPrompt(prompt);
            } catch (Throwable t) {
                JposException ex = toJposException(t);
                getHardwareMgr().handleJposException(this, ex);
            }
        }
    }
}
