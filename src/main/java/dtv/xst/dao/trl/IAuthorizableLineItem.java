package dtv.xst.dao.trl;

/**
 * A line that needs an authorization, such as a card tender.
 */
public interface IAuthorizableLineItem extends IRetailTransactionLineItem {
}
