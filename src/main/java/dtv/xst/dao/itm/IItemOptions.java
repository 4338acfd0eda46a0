package dtv.xst.dao.itm;

import dtv.data2.access.IDataModel;

/**
 * The options of an item that apply at the current location.
 */
public interface IItemOptions extends IDataModel {

    String getSellingGroupId();

    /**
     * MeasurementHelper converts only KG, G, LB and OZ; other codes make it throw.
     */
    String getUnitOfMeasureCode();
}
