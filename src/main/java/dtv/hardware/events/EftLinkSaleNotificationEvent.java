package dtv.hardware.events;

import dtv.pos.framework.event.XstEvent;
import dtv.pos.iframework.event.IXstEventType;
import dtv.xst.dao.trn.IPosTransaction;

/**
 * Event for notifying the XST app that an EFTLink has successfully finished a
 * sale.
 *
 */
public class EftLinkSaleNotificationEvent
        extends XstEvent {

    private IPosTransaction _transaction;

    /**
     * Event constructor Can't be informed of the payment if the XST POS
     * Transaction is unaware.
     *
     * @param argEventType
     */
    public EftLinkSaleNotificationEvent(IXstEventType argEventType) {
        // Leaves the transaction null, so getTransaction() then returns null.
        super(argEventType);
    }

    /**
     * Create this event.
     *
     * @param argEventType of the event
     * @param argTransaction for the payment
     */
    public EftLinkSaleNotificationEvent(IXstEventType argEventType, IPosTransaction argTransaction) {
        this(argEventType);
        // Delegates first, so the event type is set before the transaction is stored.
        _transaction = argTransaction;
    }

    /**
     * Get the transaction for this event.
     *
     * @return _transaction
     */
    public IPosTransaction getTransaction() {
        return _transaction;
    }
}
