package dtv.xst.dao.ttr;

import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IRetailTransactionLineItem;

import java.math.BigDecimal;

/**
 * A tender (payment, refund or change) line.
 */
public interface ITenderLineItem extends IRetailTransactionLineItem {

    BigDecimal getAmount();

    /**
     * @return the amount in the tender's own currency, or null
     */
    BigDecimal getForeignAmount();

    /**
     * The tender gives the currency, via getCurrencyId, that getForeignAmount is expressed in.
     */
    ITender getTender();

    String getTenderId();

    /**
     * @return the name of a {@link dtv.xst.dao.tnd.TenderStatus}
     */
    String getTenderStatusCode();
}
