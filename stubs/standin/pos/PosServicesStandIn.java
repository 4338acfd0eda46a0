package standin.pos;

import dtv.pos.framework.tax.ITaxHelper;
import dtv.pos.iframework.ILocationFactory;
import dtv.pos.iframework.assistance.ITrainingModeHelper;
import dtv.util.IDateTimeProvider;
import dtv.xst.dao.tax.ITaxGroupRule;
import dtv.xst.dao.tax.ITaxLocation;
import dtv.xst.dao.tax.ITaxRule;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.trl.ISaleReturnLineItem;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * STAND-INS for the POS application's services that the fiscal device injects (beans locationFactory, taxHelper,
 * trainingModeHelper and transDateProvider of the context; the POS application replaces them). This machine has
 * no store or tax records: a store is known by its retail location id only, a store has no tax location and so no
 * tax group rules, and no sale is tax exempt.
 */
public final class PosServicesStandIn {

    private PosServicesStandIn() {}

    /** The stores: each one by its id. */
    public static class LocationFactory implements ILocationFactory {
        @Override
        public Object getStoreById(long argRetailLocationId) {
            return new Store(argRetailLocationId);
        }
    }

    /** A store: its retail location id. */
    public static class Store {
        private final long retailLocationId_;

        Store(long argRetailLocationId) {
            retailLocationId_ = argRetailLocationId;
        }

        public long getRetailLocationId() {
            return retailLocationId_;
        }
    }

    /** Tax look-ups without tax records; the rate rules of a group rule are its stored rates. */
    public static class TaxHelper implements ITaxHelper {
        @Override
        public ITaxLocation getTaxLocationByRetailLocation(long argRetailLocationId) {
            return null;
        }

        @Override
        public List<ITaxGroupRule> getGroupRules(ITaxLocation argTaxLocation) {
            return List.of();
        }

        @Override
        public List<ITaxRule> getRateRules(ITaxGroupRule argGroupRule, BigDecimal argAmount,
                IDateTimeProvider argTime) {
            return argGroupRule.getTaxRateRules().stream().map(r -> (ITaxRule) r::getPercent)
                .collect(Collectors.toList());
        }

        @Override
        public boolean isTransactionTaxExempt(IRetailTransaction argTransaction) {
            return false;
        }

        @Override
        public boolean isLineItemTaxExempt(ISaleReturnLineItem argLineItem) {
            return false;
        }
    }

    /** Training mode: the system property dtv.trainingMode (default false). */
    public static class TrainingModeHelper implements ITrainingModeHelper {
        @Override
        public boolean isTrainingMode() {
            return Boolean.getBoolean("dtv.trainingMode");
        }
    }

    /** The time of the transaction being printed: now. */
    public static class TransDateProvider implements IDateTimeProvider {
        @Override
        public Date getDate() {
            return new Date();
        }
    }
}
