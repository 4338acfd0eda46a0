package dtv.xst.dao.itm;

/**
 * An item that is a service or voucher rather than goods.
 */
public interface INonPhysicalItem extends IItem {

    /**
     * This is a separate code from getItemTypeCode, which is inherited from IItem.
     */
    String getNonPhysicalItemTypeCode();
}
