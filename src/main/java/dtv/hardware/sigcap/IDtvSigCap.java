package dtv.hardware.sigcap;

import dtv.hardware.IDtvInputDevice;
import dtv.i18n.IFormattable;
import dtv.util.TypeSafeMapKey;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import java.util.Map;

/**
 * Defines interface for any class that is capable of taking a signature.
 * 
 */
public interface IDtvSigCap extends IDtvInputDevice {
    /** Event that fires for SigCap */
    String SIGCAP_EVENTS = "dtv.hardware.input.SigCap";

    /**
     * Property key under which beginCapture callers may pass the credit/debit line the signature
     * belongs to.
     */
    TypeSafeMapKey<ICreditDebitTenderLineItem> CREDIT_DEBIT_LINE_KEY = new TypeSafeMapKey<>("CREDIT_DEBIT_LINE_KEY", ICreditDebitTenderLineItem.class);
    /**
     * Property key for a message that may be passed along with the capture request.
     */
    TypeSafeMapKey<IFormattable> FORMATTABLE_MESSAGE_KEY = new TypeSafeMapKey<>("FORMATTABLE_MESSAGE", IFormattable.class);

    
    /**
     * Called to start the capture process
     * 
     * @throws SigCapException if there is a problem.
     */
    void beginCapture(Map<TypeSafeMapKey<?>, ?> argProperties) throws SigCapException;

    /**
     * Called to end the capture process. If {@code argAbort} is {@code true}, then the capture is
     * ended immediately and no digitizer data is sent. Otherwise, the method returns when the
     * digitizer data is ready.
     * 
     * @param argAbort to end immediately
     */
    void endCapture(boolean argAbort);
}
