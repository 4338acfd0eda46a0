package dtv.xst.dao.trl;

import java.math.BigDecimal;

/**
 * A tax line of a transaction, one per tax authority and rule.
 */
public interface ITaxLineItem extends IRetailTransactionLineItem {

    String getAuthorityId();

    String getAuthorityName();

    BigDecimal getTaxAmount();

    /**
     * Together with the authority id, this tells apart the lines of one authority.
     */
    int getTaxRuleSequence();
}
