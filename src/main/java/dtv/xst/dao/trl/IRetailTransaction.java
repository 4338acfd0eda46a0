package dtv.xst.dao.trl;

import dtv.xst.dao.crm.IParty;
import dtv.xst.dao.trn.IPosTransaction;

/**
 * A retail sale transaction.
 */
public interface IRetailTransaction extends IPosTransaction {

    /**
     * @return the customer of the transaction, or null
     */
    IParty getCustomerParty();
}
