package dtv.hardware.custdisplay;

import java.math.BigDecimal;

/**
 * Provides a mechanism for buffering and handling many events. General recommendations for the implementor of the 
 * endpoint event handler(s) is to design the handlers for eventual consistency, ergo separation of production of
 * change completely from the step of updating the data. This allows the latest update of a given subset of data to 
 * be used and redundant steps to be excluded. 
 *
 */
public interface IBufferedDisplayEventHandler extends Runnable {
    /**
     * Adds an arbitrary object to the message buffer.
     * 
     * @param argObject the object to add
     */
    void add(Object argObject);

    /**
     * Requests that the handler stop processing buffered objects.
     */
    void requestStop();
    /** Set the amount due or amount refunded. */
    void setAmountDue(BigDecimal argAmtDue);
    /** Set the change due. */
    void setChangeDue(BigDecimal argChangeDue);
    /** Show running total or not. */
    void subtotalMode(boolean argNewValue);
    /**
     * A no-op implementation that does nothing. Useful for the default configuration. 
     *
     */
    public static class NoOp implements IBufferedDisplayEventHandler {

        /** {@inheritDoc} */
        @Override
        public void add(Object argObject) { /* no-op */ }
        
        /** {@inheritDoc} */
        @Override
        public void requestStop() { /* no-op */ }

        /** {@inheritDoc} */
        @Override
        public void run() { /* no-op */ }

        /** {@inheritDoc} */
        @Override
        public void setAmountDue(BigDecimal argAmtDue) {
        }

        /** {@inheritDoc} */
        @Override
        public void setChangeDue(BigDecimal argChangeDue) {
        }

        /** {@inheritDoc} */
        @Override
        public void subtotalMode(boolean argNewValue) {
        }
    }
}
