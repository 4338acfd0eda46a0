package dtv.xst.dao.trl;

import dtv.data2.access.IDataModel;
import dtv.event.EventEnum;
import dtv.xst.dao.trn.IPosTransaction;

/**
 * A line of a retail transaction.
 */
public interface IRetailTransactionLineItem extends IDataModel {

    /** Event name posted when the void flag of a line changes. */
    EventEnum SET_VOID = new EventEnum("set Void");

    /**
     * Interface fields are static and final, so the one SET_VOID instance is shared by all
     * implementations.
     */
    IPosTransaction getParentTransaction();

    int getRetailTransactionLineItemSequence();

    boolean getVoid();
}
