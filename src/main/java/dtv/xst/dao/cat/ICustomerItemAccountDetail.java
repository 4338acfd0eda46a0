package dtv.xst.dao.cat;

import dtv.data2.access.IDataModel;

import java.math.BigDecimal;

/**
 * The account detail (layaway, special order, send sale, ...) behind a sale line.
 */
public interface ICustomerItemAccountDetail extends IDataModel {

    /**
     * Compare the amounts with compareTo; BigDecimal equals also compares scale.
     */
    String getCustAccountCode();

    BigDecimal getExtendedAmount();

    BigDecimal getNetAmount();
}
