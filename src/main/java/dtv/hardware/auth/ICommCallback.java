package dtv.hardware.auth;

import dtv.i18n.IFormattable;
import dtv.util.IValueContainer;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

/**
 * Protocol for communication between comm loggers and implementations. Simplifies the information
 * passed to the comm loggers.
 */
public interface ICommCallback {

    /**
     * Throws when the user has cancelled, so callers can abort at safe points.
     */
    void checkUserCancelled() throws UserCancelledException;

    IValueContainer getConfig();

    void log(Object message);

    void log(Object message, Throwable t);

    /**
     * The registered thread may be interrupted on cancel; pair each call with
     * unregisterForInterruptOnUserCancel.
     */
    void registerForInterruptOnUserCancel(Thread thread);

    void setCancelAllowed(boolean cancelAllowed);

    void setNotCancelled();

    void setStatus(IFormattable message, int id, int amount, int total);

    void unregisterForInterruptOnUserCancel(Thread thread);

    void updateLineItem(ICreditDebitTenderLineItem tli, byte[] response);

}
