package dtv.xst.daocommon;

import dtv.event.EventEnum;

/**
 * Event names of the application's transaction manager.
 */
public interface IRetailTransactionManager {

    /** Posted when the current transaction has changed. */
    EventEnum TRANSACTION_UPDATED = new EventEnum("TRANSACTION_UPDATED");
}
