package dtv.xst.dao.tax;

import dtv.data2.access.IDataModel;

/**
 * A tax location (the tax jurisdiction of a store).
 */
public interface ITaxLocation extends IDataModel {
}
