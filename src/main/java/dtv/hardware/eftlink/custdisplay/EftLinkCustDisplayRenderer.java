package dtv.hardware.eftlink.custdisplay;

import dtv.event.EventDescriptor;
import dtv.event.EventEnum;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.custdisplay.IBufferedDisplayCallback;
import dtv.hardware.events.EftLinkSaleNotificationEvent;

import java.math.BigDecimal;

/**
 * Implementation of IBufferedDisplayCallback which posts the received EftLinkSaleNotificationEvent items
 * as events.
 * @see IBufferedDisplayCallback
 */
public class EftLinkCustDisplayRenderer implements IBufferedDisplayCallback {

    /**
     * Events are posted under the EftLinkSaleNotificationEvent descriptor. Listeners subscribe to
     * that descriptor and the EftLinkCustDisplay event name.
     */
    private final Eventor _eventor = new DefaultEventor(new EventDescriptor(EftLinkSaleNotificationEvent.class));
    private final EventEnum _event = new EventEnum("EftLinkCustDisplay");
    
    @Override
    public boolean display(Object argItem) {
        // This is an identity comparison against the shared CLEAR_REQUEST constant, so an equal
        // but separate object is not treated as a clear.
        if (argItem == CLEAR_REQUEST) {
           return handleClearRequest();
        }   
        if(argItem instanceof EftLinkSaleNotificationEvent) {
            _eventor.post(_event, argItem);
            // Returning true tells the buffering handler the event was accepted, which clears its
            // pending list for that stage. Other object types return false and are retried.
            return true;
        }
        return false;
    }

    /**
     * Handles a request to clear the customer display buffer and returns
     *          true, if we could handle the request, false otherwise.
     * @return True if we could handle the request, false otherwise.
     */
    public boolean handleClearRequest() {
        // Always reports success. Nothing is buffered here to clear.
        return true;
    }
    
    @Override
    public void setAmountDue(BigDecimal argAmtDue) {
        
    }

    @Override
    public void setChangeDue(BigDecimal argChangeDue) {
        
    }

    @Override
    public void subtotalMode(boolean argNewValue) {

    }
}
