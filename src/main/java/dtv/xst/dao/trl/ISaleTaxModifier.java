package dtv.xst.dao.trl;

import dtv.data2.access.IDataModel;
import dtv.xst.dao.tax.ITaxGroupRule;

/**
 * The tax applied to a sale line under one tax group rule.
 */
public interface ISaleTaxModifier extends IDataModel {

    ITaxGroupRule getSaleTaxGroupRule();

    /**
     * Separate from the line's own void flag in IRetailTransactionLineItem.
     */
    boolean getVoid();
}
