/*
 * Exposes a customer's stored email address as a data model.
 */
package dtv.xst.dao.crm;

import dtv.data2.access.IDataModel;

/**
 * A customer.
 */
public interface IParty extends IDataModel {

    String getEmailAddress();
}
