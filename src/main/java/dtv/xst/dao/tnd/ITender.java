package dtv.xst.dao.tnd;

import dtv.data2.access.IDataModel;

/**
 * A tender type (cash, card, ...).
 */
public interface ITender extends IDataModel {

    /**
     * @return the ISO 4217 code of the tender's currency
     */
    String getCurrencyId();
}
