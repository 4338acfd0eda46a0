package dtv.hardware.custdisplay;

import dtv.event.EventDescriptor;
import dtv.event.EventEnum;
import dtv.hardware.IJposMasterDevice;
import dtv.pos.framework.scope.ValueKey;
import dtv.xst.dao.trl.IRetailTransactionLineItem;

/**
 * Display the item details and the total while a customer is buying.
 *
 */
public interface IDtvCustDisplayDevice extends IDtvCustDisplay, IJposMasterDevice {
    /** The name of the event. */
    String CUSTOMER_DISPLAY_EVENTS = "dtv.hardware.input.CustomerDisplay";

    /** The descriptor of the station model events. */
    EventDescriptor STATION_MODEL_EVENT_DESCRIPTOR = new EventDescriptor(
            "dtv.pos.framework.ui.model.DefaultStationModel");

    /** The event raised when a payment is cancelled. */
    EventEnum TENDER_CANCELLED_EVENT = new EventEnum("TenderCancelled");
    /** The event descriptor for when a payment is cancelled. */
    EventDescriptor TENDER_CANCELLED_EVENT_DESCRIPTOR = new EventDescriptor(
            "dtv.pos.tender.cancelled.event.descriptor");

    /** Key of the line item currently shown on the customer display. */
    ValueKey<IRetailTransactionLineItem> CURRENT_CUST_DISPLAY_LINE_ITEM = new ValueKey<>(
            IRetailTransactionLineItem.class, "CURRENT_CUST_DISPLAY_LINE_ITEM");
}
