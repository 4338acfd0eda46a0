package dtv.hardware.sigcap;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.HardwareI18nHelper;
import dtv.hardware.IDtvInputDevice;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.types.HardwareFamilyTypeConstants;
import dtv.hardware.types.HardwareType;
import dtv.i18n.FormattableFactory;
import dtv.i18n.FormatterType;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.util.TypeSafeMapKey;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.util.Map;

import jpos.JposException;
import jpos.SignatureCapture;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Signature capture wrapper around a JavaPOS SignatureCapture control. beginCapture shows the
 * message on the service (directIO command 1) and starts a capture; the data event of that capture
 * becomes a {@link Signature} posted on {@link IDtvSigCap#SIGCAP_EVENTS}, complete when the
 * customer signed (status 1) and incomplete when the capture was cancelled (status 0).
 * Property dtvFormName: the form passed to beginCapture (default empty).
 */
public class DtvSigCap extends AbstractDtvJposDevice<IStateLevelCallback> implements IDtvJposSigCap {
    /** The directIO command of the signature-capture services that sets the shown message. */
    private static final int SET_MESSAGE_DIRECT_IO = 1;

    private static final Logger LOG = LogManager.getLogger(DtvSigCap.class);

    private final Eventor events_ = new DefaultEventor(new EventDescriptor(SIGCAP_EVENTS, this));
    private final SignatureCapture control_;
    /** True from beginCapture until its data arrives or the capture is aborted. */
    private volatile boolean capturing_;

    /**
     * @param argHardwareType the hardware type of this device
     */
    public DtvSigCap(HardwareType<?> argHardwareType) {
        super(argHardwareType, "SignatureCapture");
        control_ = new SignatureCapture();
    }

    @Override
    public void beginCapture(Map<TypeSafeMapKey<?>, ?> argProperties) throws SigCapException {
        if (!isPresent()) {
            throw new SigCapException(getName() + " is not available");
        }
        // The device is claimed only after the presence check.
        claimOnDemand();
        try {
            String message = getMessage(argProperties);
            // Services take the message before the capture starts (the remote server) or after it
            // (the Swing service shows its own prompt when a capture begins), so it goes to both.
            showMessage(message);
            // Data left from an earlier capture is cleared, so it is not delivered as this
            // capture's signature.
            getJposControl().clearInput();
            // Set before data events are enabled, so dataOccurred does not drop a data event that
            // arrives right away.
            capturing_ = true;
            getJposControl().setDataEventEnabled(true);
            getJposControl().beginCapture(getProperty("dtvFormName", "", false));
            showMessage(message);
        } catch (Throwable t) {
            // Any failure ends the capture, so data that arrives later is dropped. The failure is
            // logged and thrown again as a SigCapException.
            capturing_ = false;
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException("problem beginning signature capture", this, ex);
            throw SigCapException.toSigCapException(ex);
        }
    }

    /**
     * Turns the data of the capture begun last into the signature event; data that arrives after
     * an abort is dropped.
     */
    @Override
    public void dataOccurred(DataEvent argDataEvent) {
        // Data that arrives while no capture is running is cleared and not posted.
        if (!capturing_) {
            clearInput();
            return;
        }
        // Cleared first, so a second data event for the same capture is dropped.
        capturing_ = false;
        Signature data;
        try {
            // A non-zero status means the customer signed. JavaPOS points have y growing downward,
            // so the screen flag makes Signature turn them over.
            data = new Signature(argDataEvent.getStatus() != 0, getType(), getJposControl().getPointArray(),
                true, false);
        } catch (JposException ex) {
            getHardwareMgr().logJposException("problem reading the signature", this, ex);
            // A read failure still ends the capture, with an incomplete error signature that is
            // posted as cancelled.
            data = Signature.forError(getType());
        }
        // The points are read before the input is cleared.
        clearInput();
        // An effectively final copy that the lambda can use.
        Signature signature = data;
        // The routed event goes through processInputNotificationWorker, while the complete or
        // cancel event is posted directly on this thread.
        processInputNotificationWorker(() -> getEventor().post(IDtvInputDevice.EVENT_ROUTED_EVENT,
            getHardwareMgr().getEventDiscriminator().translateEvent(signature)));
        events_.post(signature.isComplete() ? IDtvInputDevice.INPUT_COMPLETE_EVENT
            : IDtvInputDevice.INPUT_CANCELED_EVENT, signature);
    }

    @Override
    public void endCapture(boolean argAbort) {
        if (!isPresent()) {
            return;
        }
        if (argAbort) {
            // Cleared before endCapture, so any data event that ends the aborted capture is
            // dropped. Without an abort the flag stays set, and that data becomes the signature.
            capturing_ = false;
        }
        try {
            getJposControl().endCapture();
        } catch (Throwable t) {
            // A failure is logged but never thrown, so endCapture does not throw.
            getHardwareMgr().logJposException("problem ending signature capture", this, toJposException(t));
        }
        if (argAbort) {
            clearInput();
        }
    }

    @Override
    public void errorOccurred(ErrorEvent argErrorEvent) {
        // An error ends the capture. The input is cleared even if the error handler throws.
        capturing_ = false;
        Signature data = Signature.forError(getType());
        try {
            getHardwareMgr().handleErrorEvent(data, this, argErrorEvent);
        } finally {
            clearInput();
        }
        processInputNotificationWorker(() -> getEventor().post(IDtvInputDevice.INPUT_CANCELED_EVENT, data));
    }

    @Override
    public Eventor getEventor() {
        return events_;
    }

    @Override
    protected String getHardwareFamilyType() {
        return HardwareFamilyTypeConstants.SignatureCapture;
    }

    @Override
    protected final SignatureCapture getJposControl() {
        return control_;
    }

    private void clearInput() {
        try {
            getJposControl().clearInput();
        } catch (Throwable t) {
            getHardwareMgr().logJposException("problem clearing signature input", this, toJposException(t));
        }
    }

    private void showMessage(String argMessage) {
        // With a null message nothing is sent, and the service keeps its own prompt.
        if (argMessage != null) {
            try {
                // The directIO data array is required, although this command does not use it.
                getJposControl().directIO(SET_MESSAGE_DIRECT_IO, new int[1], argMessage);
            } catch (JposException ex) {
                // a service that shows no message still captures
                LOG.debug("message not shown on {}", getName(), ex);
            }
        }
    }

    /**
     * The message passed in, else the amount of the credit/debit line, else null (the service keeps
     * its own prompt).
     */
    private String getMessage(Map<TypeSafeMapKey<?>, ?> argProperties) {
        if (argProperties == null) {
            return null;
        }
        // An explicit message takes precedence over the amount of the line.
        IFormattable message = FORMATTABLE_MESSAGE_KEY.retrieve(argProperties);
        if (message != null) {
            return message.toString(OutputContextType.VIEW);
        }
        ICreditDebitTenderLineItem line = CREDIT_DEBIT_LINE_KEY.retrieve(argProperties);
        if (line == null) {
            return null;
        }
        // The line amount is formatted as money and put into the _sigcapAmountDisplay text.
        return HardwareI18nHelper.getInstance().translate(OutputContextType.VIEW, "_sigcapAmountDisplay",
            FormattableFactory.getInstance().getSimpleFormattable(line.getAmount(), FormatterType.MONEY));
    }
}
