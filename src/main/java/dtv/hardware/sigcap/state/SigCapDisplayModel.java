package dtv.hardware.sigcap.state;

import dtv.data2.access.IDataModel;
import dtv.event.Event;
import dtv.event.EventEnum;
import dtv.event.EventHandler;
import dtv.event.EventManager;
import dtv.event.IEventConstraint;
import dtv.event.IEventSource;
import dtv.event.constraint.Constraints;
import dtv.event.constraint.NameConstraint;
import dtv.event.constraint.PayloadConstraint;
import dtv.hardware.custdisplay.IDtvCustDisplayDevice;
import dtv.hardware.sigcap.state.DeviceTranState.TaxInfo;
import dtv.i18n.FormatterFactory;
import dtv.i18n.IFormatter;
import dtv.i18n.OutputContextType;
import dtv.pos.framework.scope.TransactionScope;
import dtv.util.NumberUtils;
import dtv.util.temp.InjectionHammer;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import dtv.xst.dao.trl.ITaxLineItem;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.ITenderLineItem;
import dtv.xst.daocommon.ILineItemFilter;
import dtv.xst.daocommon.IRetailTransactionManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Keeps track of model state at the pole display level
 */
public class SigCapDisplayModel implements IEventSource {
    /**
     * Event name that marks a display state change for listeners of this source.
     */
    public static final EventEnum STATE_CHANGE = new EventEnum("stateChange");

    protected static final IFormatter moneyFormatter_ = FormatterFactory.getInstance().getMoneyFormatter();
    protected static final OutputContextType OUTPUT_CONTEXT = OutputContextType.POLE_DISPLAY;
    /**
     * Matches only current-transaction scope events with an empty payload constraint; the handler
     * tells a new transaction from a cleared one by the payload type.
     */
    private static final IEventConstraint currentTransConstraint_ = Constraints.and(new NameConstraint(TransactionScope.CURRENT_TRANSACTION),
            PayloadConstraint.empty());
    private static final IEventConstraint tenderLineCancelConstraint_ =
            Constraints.and(new NameConstraint(IDtvCustDisplayDevice.TENDER_CANCELLED_EVENT));
    /**
     * Either a line-item add or a transaction update on the tracked transaction triggers a full
     * rebuild of the display state.
     */
    private static final IEventConstraint transLineAddedConstraint_ = Constraints.or(new NameConstraint(IPosTransaction.ADD_RETAILTRANSACTIONLINEITEMS),
            new NameConstraint(IRetailTransactionManager.TRANSACTION_UPDATED));

    ISigCapDisplayStateChangeListener listener_;

    private final boolean debugOutput_;
    /**
     * List of item indices that we have notified the display about that we believe have been voided. If more than one event arrives with the same void index,
     * we don't want to send multiple notifications, since all but the first one will be decrementing the total(s) incorrectly.
     */
    private final Collection<Integer> previouslyVoidedIndices_ = new HashSet<>();

    private ILineItemRenderer lineRenderer_;
    private ILineItemFilter lineItemfilter_;
    private IPosTransaction transaction_;

    @Inject
    private EventManager _eventManager;

    /**
     * constructor
     */
    public SigCapDisplayModel(
            ISigCapDisplayStateChangeListener argListener,
            ILineItemRenderer argLineRenderer,
            ILineItemFilter argLineFilter) {
        // Must run before the event registrations below, which go through the injected event
        // manager and transaction scope.
        InjectionHammer.forceAtInjectProcessing(this);
        if (argLineRenderer == null) {
            // A null renderer would fail later on every state rebuild, so it is rejected up front;
            // listener and filter are not checked.
            throw new NullPointerException("Renderer cannot be null");
        }

        listener_ = argListener;
        lineRenderer_ = argLineRenderer;
        lineItemfilter_ = argLineFilter;

        // Debug dumps are on only when the system property named after this class plus ".DEBUG" is
        // "true".
        debugOutput_ = Boolean.getBoolean(SigCapDisplayModel.class.getName() + ".DEBUG");

        _eventManager.registerEventHandler(currentTransHandler_,
                _transactionScope.getEventSource(),
                currentTransConstraint_);

        _eventManager.registerEventHandler(tenderLineCancelHandler_,
                IDtvCustDisplayDevice.STATION_MODEL_EVENT_DESCRIPTOR,
                tenderLineCancelConstraint_);
    }

    /**
     * stopProcessing
     */
    public void stopProcessing() {
        // After this call the listener, renderer and filter are null, so any handler that still
        // fires would fail; deregister first. The update handler is registered on the current
        // transaction, so it is deregistered from that transaction.
        _eventManager.deregisterEventHandler(currentTransHandler_, _transactionScope.getEventSource());
        if (transaction_ != null) {
            _eventManager.deregisterEventHandler(transUpdatedHandler_, transaction_);
        }
        _eventManager.deregisterEventHandler(tenderLineCancelHandler_, IDtvCustDisplayDevice.STATION_MODEL_EVENT_DESCRIPTOR);

        listener_ = null;
        lineRenderer_ = null;
        lineItemfilter_ = null;
    }

    protected void handleTenderLineCanceled(Event argEvent, IPosTransaction transaction) {
        listener_.handleTenderLineCanceled();
    }

    /**
     * Rebuilds the whole display state from the transaction on every update instead of applying
     * deltas, so repeated events give the same totals.
     */
    protected void handleTransactionUpdated(Event argEvent, IPosTransaction transaction) {
        BigDecimal amountTendered = BigDecimal.ZERO;
        for (IRetailTransactionLineItem line : transaction.getRetailTransactionLineItems()) {
            // Voided lines are never counted toward the amount tendered.
            if (line.getVoid()) {
                // We are only interested in IAuthorizableLineItems
                if (line instanceof IAuthorizableLineItem) {
                    Integer index = line.getRetailTransactionLineItemSequence();
                    // A voided authorizable line is reported once per sequence number; later
                    // updates carrying the same void would cancel it again.
                    if (!previouslyVoidedIndices_.contains(index)) {
                        listener_.handleTenderLineCanceled();
                        previouslyVoidedIndices_.add(index);
                    }
                }
            } else {
                if (line instanceof ITenderLineItem) {
                    // Only non-voided tender lines reduce the amount due.
                    amountTendered = NumberUtils.add(amountTendered, ((ITenderLineItem) line).getAmount());
                }
            }
        }

        DeviceTranState state = new DeviceTranState(lineRenderer_, transaction);
        List<? extends IDataModel> items = transaction.getRetailTransactionLineItems();
        // The filter decides which lines the display shows; totals below still come from the whole
        // transaction.
        items = lineItemfilter_.filter(items);
        items.forEach((item) -> state.addLineItem(item));

        // Transaction-wide totals.
        state.setSubtotal(transaction.getSubtotal());
        state.setTax(transaction.getTaxAmount());

        // set taxes
        TaxInfo[] taxes = summarizeTaxes(transaction.getLineItems(ITaxLineItem.class));
        state.setTaxInfos(taxes);

        BigDecimal total = transaction.getTotal();
        state.setTotal(total);

        // With no total the amount due shows as zero; for example a total of 25.00 with 10.00
        // tendered gives 15.00.
        BigDecimal amountDue = (total == null ? NumberUtils.ZERO : total.subtract(amountTendered));
        state.setAmountDue(amountDue);

        if (debugOutput_) {
            state.debugOutput(argEvent);
        }

        listener_.handleDisplayStateChange(state);
    }

    /**
     * initializeState
     */
    protected void initializeState() {
        // A new transaction starts with no remembered voids, so sequence numbers from the previous
        // one do not suppress cancel notices.
        previouslyVoidedIndices_.clear();

        // This blank state is passed to the listener so the display starts empty.
        DeviceTranState state = new DeviceTranState(lineRenderer_, null);
        state.setSubtotal(null);
        state.setTax(null);
        state.setTaxInfos(null);
        state.setTotal(null);
        listener_.handleDisplayStateChange(state);
    }

    /**
     * summarize taxes on the line items into a list of tax info objects.
     *
     * @param argLineItems taxes to summarize
     * @return list of tax info objects so caller can just add them all up
     */
    protected TaxInfo[] summarizeTaxes(List<ITaxLineItem> argLineItems) {
        // Tax lines are grouped by authority id; each group keeps the lowest rule sequence as its
        // order and the sum of its amounts.
        Map<String, TaxInfo> taxByAuth = new HashMap<>();
        int zeroDollarTaxLineCount = 0;

        // Pull out tax items
        for (ITaxLineItem taxItem : argLineItems) {
            // If tax is voided not considered
            if (taxItem.getVoid()) {
                continue;
            }

            // Only add one zero dollar tax
            if (NumberUtils.isZero(taxItem.getTaxAmount())) {
                // Only the first zero-amount tax line is kept, so several zero taxes show as one
                // entry; for example two zero lines from different authorities yield only the
                // first.
                if (zeroDollarTaxLineCount == 0) {
                    // first one is valid, remember it and keep going
                    zeroDollarTaxLineCount += 1;
                } else {
                    // skip the rest.
                    continue;
                }
            }

            // general case
            String authName = taxItem.getAuthorityId();
            if (taxByAuth.containsKey(authName)) {
                TaxInfo taxInfo = taxByAuth.get(authName);
                if (taxItem.getTaxRuleSequence() < taxInfo.getOrder()) {
                    taxInfo.setOrder(taxItem.getTaxRuleSequence());
                }
                taxInfo.setAmount(taxInfo.getAmount().add(taxItem.getTaxAmount()));
            } else {
                TaxInfo taxInfo = new TaxInfo();
                taxInfo.setOrder(taxItem.getTaxRuleSequence());
                taxInfo.setAmount(taxItem.getTaxAmount());
                taxInfo.setName(taxItem.getAuthorityName());
                taxByAuth.put(authName, taxInfo);
            }
        }

        // sort the summarized values into an array
        List<TaxInfo> results = new ArrayList<>();
        results.addAll(taxByAuth.values());
        // Sorted by TaxInfo's natural ordering; an empty input gives an empty array.
        Collections.sort(results);
        return (results.toArray(new TaxInfo[results.size()]));
    }

    protected final EventHandler currentTransHandler_ = new EventHandler() {
        protected void handle(Event argEvent) {
            if (argEvent.getPayload() instanceof IPosTransaction) {
                // A transaction payload means a new current transaction: reset state and listen to
                // that transaction's events.
                initializeState();

                transaction_ = (IPosTransaction) argEvent.getPayload();

                // get all addRetailTrans events on this trans
                _eventManager.registerEventHandler(transUpdatedHandler_, transaction_, transLineAddedConstraint_);
            } else if (transaction_ != null) {
                // A non-transaction payload means the current transaction ended, so its update
                // handler is dropped.
                _eventManager.deregisterEventHandler(transUpdatedHandler_, transaction_);
            }
        }
    };

    protected final EventHandler transUpdatedHandler_ = new EventHandler() {
        protected void handle(Event argEvent) {
            // Updates are read from the event's source transaction, not from the stored field.
            handleTransactionUpdated(argEvent, argEvent.getSource(IPosTransaction.class));
        }
    };

    protected final EventHandler tenderLineCancelHandler_ = new EventHandler() {
        protected void handle(Event argEvent) {
            handleTenderLineCanceled(argEvent, argEvent.getSource(IPosTransaction.class));
        }
    };

    @Inject
    private TransactionScope _transactionScope;

}
