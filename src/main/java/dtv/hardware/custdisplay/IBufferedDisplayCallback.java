package dtv.hardware.custdisplay;

import java.math.BigDecimal;

/**
 * This is the callback set for the {@link IBufferedDisplayEventHandler buffering mechanism}. The purpose of having
 * these methods be available is so that when the time is right, the bufferer will ask for one by one which forms
 * to send, then indicate whether the currently displayed form has forever terminated. This final operation insures
 * that no other previously displayed forms appear on the screen again. 
 *
 */
public interface IBufferedDisplayCallback {
    /**
     * Marker object added to the buffer to request that the display be cleared.
     */
    public static final Object CLEAR_REQUEST = new Object();

    /**
     * Display the given object. There is not expected to be anything else meaningful about that object without
     * having had the context from the source objects used to create it... ...plus the screen mode. 
     * 
     * @param argObject the object to display
     * @return true if the display has been fully handled
     */
    boolean display(Object argObject);
    
    /**
     * Set the amount due or amount refunded.
     * 
     * @param argAmtDue the amount due or amount refunded
     */
    void setAmountDue(BigDecimal argAmtDue);
    /**
     * Set the change due.
     * 
     * @param argChangeDue the change due
     */
    void setChangeDue(BigDecimal argChangeDue);
    
    /**
     * Show running total or not.
     */
    void subtotalMode(boolean argNewValue);
}
