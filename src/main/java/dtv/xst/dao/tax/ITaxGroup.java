package dtv.xst.dao.tax;

import dtv.data2.access.IDataModel;

/**
 * A tax group that items belong to.
 */
public interface ITaxGroup extends IDataModel {

    /**
     * Distinct from the group's own id, which TaxGroupId holds with the organization.
     */
    String getTaxCodeId();
}
