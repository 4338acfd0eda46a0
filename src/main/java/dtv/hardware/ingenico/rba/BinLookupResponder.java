package dtv.hardware.ingenico.rba;

import dtv.hardware.events.CreditCardEvent;
import dtv.hardware.events.MsrErrorEvent;
import dtv.hardware.ingenico.rba.message.BinLookupMessage;
import dtv.hardware.ingenico.rba.message.CardType;
import dtv.hardware.ingenico.rba.message.PaymentTypeMessage;
import dtv.hardware.inputrules.EventDiscriminator;
import dtv.hardware.msr.MsrSwipe;
import dtv.hardware.types.HardwareFamilyTypeConstants;
import dtv.pos.iframework.event.IXstEvent;
import dtv.util.crypto.EncString;

import org.apache.log4j.Logger;

/**
 * {@code Runnable} which handles {@link BinLookupMessage}. Note well: this
 * implementation invokes the same InputRules used by the rest of the application and
 * makes no attempt to influence the decisions made by those rules.
 */
@SuppressWarnings("deprecation")
class BinLookupResponder implements Runnable {
    static final Logger logger_ = Logger.getLogger(BinLookupResponder.class);

    final ICommunicator communicator_;
    final byte[] requestBytes_;
    BinLookupMessage message_;

    /**
     * Ctor
     */
    public BinLookupResponder(ICommunicator argCommunicator, byte[] argRequestBytes) {
        communicator_ = argCommunicator;
        requestBytes_ = argRequestBytes;
    }

    @Override
    public void run() {
        try {
            BinLookupMessage request = new BinLookupMessage(requestBytes_);
            // Both tracks come from the device's request and are wrapped as a swipe of the MSR
            // hardware type, so they can go through the same input rules as a local swipe.
            MsrSwipe swipe = MsrSwipe.makeFromTracks(communicator_.getHardwareType(HardwareFamilyTypeConstants.MSR), new EncString[] {request.getTrack1(), request.getTrack2()});
            IXstEvent event = EventDiscriminator.getInstance().translateEvent(swipe);
            message_ = new BinLookupMessage(requestBytes_);

            // Snooze briefly before responding to the device.
            Thread.sleep(0, 1);

            // Walk the card event and its alternates to find out whether debit
            // and/or credit are possible. Debit is only possible for cards swiped
            // on the device.
            // Credit only: send a PaymentTypeMessage indicating CREDIT.
            // Credit and debit: respond with CUSTOMER_CHOICE.
            // Debit only: respond with DEBIT and send a PaymentTypeMessage indicating DEBIT.
            // Errors are reported to the device as INVALID. Anything else gets a reset().
            boolean debitPossible = false;
            boolean creditPossible = false;
            if (event instanceof CreditCardEvent) {
                CreditCardEvent evt = (CreditCardEvent) event;
                // Follows the chain of alternate events while each one is still a CreditCardEvent,
                // and stops early once both credit and debit are known to be possible.
                for (; evt != null && !(creditPossible && debitPossible); evt = evt.getAlternateEvent() instanceof CreditCardEvent ? (CreditCardEvent) evt.getAlternateEvent() : null) {
                    // Debit counts only for a DEBIT_CARD account on a card swiped on the device;
                    // every other account type, or a debit card from another source, counts as
                    // credit.
                    if ("DEBIT_CARD".equals(evt.getAccountType()) && request.getSource().isSwipedOnDevice()) {
                        debitPossible = true;
                    }
                    else {
                        creditPossible = true;
                    }
                }
            }

            try {
                if (event instanceof CreditCardEvent) {
                    // If debit is not possible the only reply is a CREDIT PaymentTypeMessage, and
                    // no response built from the request is sent.
                    if (!debitPossible) {
                        PaymentTypeMessage pm = new PaymentTypeMessage(CardType.CREDIT);
                        communicator_.send(pm);
                    }
                    else if (creditPossible) {
                        communicator_.send(request.response(CardType.CUSTOMER_CHOICE));
                    }
                    else {
                        // With debit only, the request response goes out first and is then
                        // followed by a DEBIT PaymentTypeMessage.
                        communicator_.send(request.response(CardType.DEBIT));
                        PaymentTypeMessage pm = new PaymentTypeMessage(CardType.DEBIT);
                        communicator_.send(pm);
                    }
                }
                else if (event instanceof MsrErrorEvent) {
                    communicator_.send(request.response(CardType.INVALID));
                }
                else {
                    // An event that is neither a card nor an MSR error makes the device reset
                    // instead of answering the lookup.
                    communicator_.send(communicator_.getParentDevice().getMessageFactory().reset());
                }
            }
            catch (Exception ex) {
                // A send failure is logged here so that a card swiped on the device is still
                // routed below.
                logger_.error("CAUGHT EXCEPTION", ex);
            }

            // Only a swipe taken on the device is routed to the application; other sources get
            // just the device reply.
            if (request.getSource().isSwipedOnDevice()) {
                communicator_.getParentDevice().routeMsrSwipe(swipe, event);
            }
        }
        catch (InterruptedException ex) {
            // ignore
        }
        catch (RuntimeException ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            // Runtime exceptions and Errors are logged and then rethrown, while an interrupt
            // during the sleep ends the run with nothing sent.
            throw ex;
        }
        catch (Error ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            throw ex;
        }
    }
}
