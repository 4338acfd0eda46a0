/*
 * Gives an item's type code and its location-specific options.
 */
package dtv.xst.dao.itm;

import dtv.data2.access.IDataModel;

/**
 * A merchandise item.
 */
public interface IItem extends IDataModel {

    String getItemTypeCode();

    IItemOptions getOptions();
}
