/*
 * Drives a customer-facing line display from display requests. Clear requests, plain strings,
 * formattables and transaction model-change events all arrive through display(Object). Each one
 * writes text into a line display model that is created on first use, and that model's text is
 * then sent to the parent device's JPOS control starting at row 0, column 0. A subtotal-mode flag,
 * with optional amount-due and change-due overrides, makes the renderer show an amount-due or
 * change-due screen built from the transaction in the injected transaction scope. Showing a
 * string, formattable, clear or line item turns subtotal mode off and drops the overrides, while
 * setting an amount during subtotal mode redraws the screen at once.
 */
package dtv.hardware.custdisplay;

import dtv.data2.access.DaoUtils;
import dtv.event.Event;
import dtv.event.EventCriteria;
import dtv.hardware.service.linedisplay.EventedLineDisplayModel;
import dtv.hardware.service.linedisplay.LineDisplayModel;
import dtv.i18n.FormattableFactory;
import dtv.i18n.FormatterFactory;
import dtv.i18n.IFormattable;
import dtv.i18n.IFormatter;
import dtv.i18n.OutputContextType;
import dtv.pos.framework.scope.TransactionScope;
import dtv.util.Money;
import dtv.util.NumberUtils;
import dtv.util.StringUtils;
import dtv.util.temp.InjectionHammer;
import dtv.xst.dao.tnd.TenderStatus;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import jpos.JposException;
import jpos.LineDisplayConst;

import org.apache.log4j.Logger;

public class DefaultCustDisplayRenderer implements IBufferedDisplayCallback {
    protected static final Logger logger_ = Logger.getLogger(DefaultCustDisplayRenderer.class);
    protected static final FormattableFactory FF = FormattableFactory.getInstance();
    /**
     * Shared by all instances and used for every money amount drawn, through getMoneyFormatter so
     * subclasses can swap it.
     */
    private static final IFormatter moneyFormatter_ = FormatterFactory.getInstance().getMoneyFormatter();
    private static final IFormattable AMOUNT_DUE = FF.getTranslatable("_customerDisplayAmountDue");
    private static final IFormattable CHANGE_DUE = FF.getTranslatable("_customerDisplayChangeDue");

    /**
     * Returns the context this class will use to output money and trans item strings.
     */
    protected static OutputContextType getOutputContext() {
        return OutputContextType.POLE_DISPLAY;
    }

    /**
     * Created by getDisplayModel on first use and then reused, so the parent's screen mode is read
     * only once.
     */
    private LineDisplayModel displayModel_ = null;
    /**
     * When true, amount and event updates redraw the amount-due or change-due screen instead of
     * line items.
     */
    private boolean            isSubtotalMode_ = false;
    private final DtvCustDisplay parent_;

    /**
     * Optional overrides for the subtotal screen; null means handleSubtotalMode computes the value
     * from the transaction.
     */
    private BigDecimal amountDue_ = null;
    private BigDecimal changeDue_ = null;
    
    /**
     * Supplies the current transaction scope; updateSubtotal and handleModelChangeEvent read the
     * transaction and the current display line from it.
     */
    @Inject
    private Provider<TransactionScope>     _transactionScopeProvider;    
    
    /**
     * Constructor.
     * @param argParent
     */
    public DefaultCustDisplayRenderer(DtvCustDisplay argParent) {
        // Runs before any method can reach the transaction-scope provider, which is filled in by
        // @Inject processing rather than by a constructor argument.
        InjectionHammer.forceAtInjectProcessing(this);
        parent_ = argParent;
    }

    /**
     * This method is primarily used for display refresh.
     * @see dtv.hardware.custdisplay.IBufferedDisplayCallback#display(java.lang.Object)
     */    
    @Override
    public boolean display(Object argItem) {
        // Compared by identity, so only the CLEAR_REQUEST instance itself clears the display; an
        // equal but different object falls through.
        if (argItem == CLEAR_REQUEST) {
            return handleClearRequest();
        }
        else if (argItem instanceof String) {
            return displayString((String)argItem);
        }
        else if (argItem instanceof IFormattable) {
            return displayFormattable((IFormattable)argItem);
        }
        else if (argItem instanceof Event) {
            // An event that handleModelChangeEvent does not consume falls through to the subtotal
            // check below instead of returning false at once.
            if (handleModelChangeEvent((Event)argItem)) {
                return true;
            }
        }
        // Reached for unhandled events and for any other argument, including null; in subtotal
        // mode these act as a refresh of the amount screen.
        if (isSubtotalMode()) {
            return updateSubtotal();
        }
        return false;
    }

    @Override
    public void setAmountDue(BigDecimal argAmountDue) {
        // Passing null restores the value computed from the transaction on the next redraw.
        amountDue_ = argAmountDue;
        if (isSubtotalMode_) {
            updateSubtotal();
        }
    }

    @Override
    public void setChangeDue(BigDecimal argChangeDue) {
        changeDue_ = argChangeDue;
        if (isSubtotalMode_) {
            updateSubtotal();
        }
    }

    /**
     * This method is primarily used for controlling mode of display (subtotal or not).
     * @see dtv.hardware.custdisplay.IBufferedDisplayCallback#subtotalMode(boolean)
     */    
    @Override
    public void subtotalMode(boolean newValue) {
        // Both overrides are dropped on every call, even when turning the mode on, so amounts must
        // be set after subtotalMode(true); setAmountDue(10) followed by subtotalMode(true) loses
        // the 10.
        amountDue_ = null;
        changeDue_ = null;
        isSubtotalMode_ = newValue;
        if (isSubtotalMode_) {
            updateSubtotal();
        }

        if (logger_.isDebugEnabled()) {
            if (isSubtotalMode_) {
                logger_.debug("SUBTOTAL MODE ON+++++++++++++");
            }
            else {
                logger_.debug("SUBTOTAL MODE OFF------------");
            }
        }
    }

    protected void clearText() {
        // JPOS failures are logged through the hardware manager and not rethrown, so a faulty
        // device does not stop the caller.
        try {
            getParent().getJposControl().clearText();
        }
        catch (JposException ex) {
            getParent().getHardwareMgr().logJposException("problem clearing customer display (" +
                    getParent().getType().getName() + ")", getParent(), ex);
        }
    }
    
    protected void display(LineDisplayModel model) {
        // Clears the hardware first so text from an earlier, longer screen does not remain beside
        // the new one.
        clearText();
        displayTextAt(0, 0, model.getText(""));
    }
    
    protected boolean displayFormattable(IFormattable argItem) {
        getDisplayModel().clear();
        getDisplayModel().displayText(argItem.toString(getOutputContext()));
        display(getDisplayModel());
        // Called after drawing; since the argument is false it only resets the flag and overrides
        // and does not redraw.
        subtotalMode(false);

        return true;
    }

    protected boolean displayString(String argItem) {
        getDisplayModel().clear();
        getDisplayModel().displayText(argItem);
        display(getDisplayModel());
        subtotalMode(false);
        return true;
    }

    protected void displayTextAt(int row, int column, String data) {        
        // Does nothing when the device is absent. Row or column values above the device counts
        // throw IllegalArgumentException, which is not caught here, unlike JposException.
        if (getParent().isPresent()) {
            if (row > getParent().getDeviceRows()) {
                throw new IllegalArgumentException("row is too high");
            }
            if (column > getParent().getDeviceColumns()) {
                throw new IllegalArgumentException("column is too high");
            }      
            try {
                getParent().getJposControl().displayTextAt(row, column, data, LineDisplayConst.DISP_DT_NORMAL);

            }
            catch (JposException ex) {                                
                getParent().getHardwareMgr().logJposException("problem displaying text '" + data + "' at row " + row + " column " +  column +
                        " on line display (" + getParent().getType().getName() + ")", getParent(), ex);                
            }            
        }                    
    }
    
    /**
     * @param argTransaction
     * @return amount due for this transaction
     */    
    protected BigDecimal getAmountDue(IRetailTransaction argTransaction) {
        return argTransaction.getAmountDue();
    }

    /**
     * @return the string to use when referring to the amount due
     */
    protected IFormattable getAmountDueFormattable() {
        return AMOUNT_DUE;
    }

    /**
     * Returns the change due amount for the transaction.
     * 
     * @param argTransaction the transaction to be dealt with
     * @return the change due taken from the non-void change tender line, or the negated amount due if there is none
     */
    protected Money getChangeDue(IPosTransaction argTransaction) {
        List<ITenderLineItem> tenderLines = argTransaction.getLineItems(ITenderLineItem.class);
        // A null tender list gives zero change with no currency.
        if (tenderLines == null) { return new Money(BigDecimal.ZERO, null); }
        
        for (ITenderLineItem t : tenderLines) {
            // The first non-void line whose status code equals the CHANGE status name is used; any
            // later change lines are ignored.
            if (!t.getVoid() && TenderStatus.CHANGE.getName().equals(t.getTenderStatusCode())) {
                // this is the tender line item that represents change
                Currency currency = Currency.getInstance(t.getTender().getCurrencyId());
                BigDecimal changeDue;
                // The foreign amount is preferred so that change given in another currency shows
                // in that tender's currency.
                if (t.getForeignAmount() != null ) {
                    changeDue = t.getForeignAmount();
                }
                else {
                    changeDue = t.getAmount();
                }

                // Negated for display: a change line with amount -5.00 gives 5.00.
                return new Money(changeDue.negate(), currency);
            }
        }
        
        // With no change line the negated amount due is used: an amount due of -3.00 (overpaid)
        // gives 3.00 change, and the currency is left null.
        return new Money(argTransaction.getAmountDue().negate(), null);
    }
    
    protected IFormattable getChangeDueFormattable() {
        return CHANGE_DUE;
    }

    /**
     * Generally, classes that subclass this class should override this according to
     * thier display size if the systemScreenMode are not available or configured.
     */
    protected LineDisplayModel getDisplayModel() {
        // The screen mode is read only on first use; later changes to the parent's screen mode are
        // not picked up.
        if (displayModel_ == null) {
            displayModel_ = new EventedLineDisplayModel(parent_.getScreenMode(), false, false);
        }
        return displayModel_;
    }

    /**
     *
     * @return the IFormatter to use for turning money amounts into strings
     */
    protected IFormatter getMoneyFormatter() {
        return moneyFormatter_;
    }

    protected DtvCustDisplay getParent() {
        return parent_;
    }

    /**
     * Call this method to handle the display of CLEAR_REQUEST. Called by
     * {@link #display}.
     *
     * @return always {@code true} to indicate successful handling
     */
    protected boolean handleClearRequest() {
        // Clears the hardware and the buffered model together so a later refresh cannot bring back
        // old text.
        clearText();
        getDisplayModel().clear();

        subtotalMode(false);

        return true;
    }

    protected boolean handleLineItem(ISaleReturnLineItem argSaleItem) {
        // Leaving subtotal mode first also drops any amount overrides before the line item
        // replaces the amount screen.
        subtotalMode(false);

        getDisplayModel().clear();

        IFormattable description = FF.getSimpleFormattable(argSaleItem.getItemDescription());
        // The description is cut to the device's column count so it stays on row 0.
        getDisplayModel().displayText(StringUtils.left(description.toString(OutputContextType.POLE_DISPLAY),
                getParent().getDeviceColumns()));

        // get the second line
        getDisplayModel().setCursorRow(1);
        // The second row reads quantity @ unit price, then the extended amount; 2 items at 1.50
        // show "2 @ 1.50 3.00", and a voided line shows "-2 @ 1.50 -3.00".
        getDisplayModel().setCursorColumn(0);
        if (argSaleItem.getVoid()) {
            // intValue drops any fraction, so a quantity of 1.5 is shown as 1.
            getDisplayModel().displayText(argSaleItem.getQuantity().negate().intValue());
        }
        else {
            getDisplayModel().displayText(argSaleItem.getQuantity().intValue());
        }
        getDisplayModel().displayText(" @ ");
        getDisplayModel().displayText(getMoneyFormatter().format(argSaleItem.getUnitPrice(), getOutputContext()).trim());
        getDisplayModel().displayText(" ");
        if (argSaleItem.getVoid()) {
            getDisplayModel().displayText(getMoneyFormatter().format(argSaleItem.getExtendedAmount().negate(), getOutputContext()).trim());
        }
        else {
            getDisplayModel().displayText(getMoneyFormatter().format(argSaleItem.getExtendedAmount(), getOutputContext()).trim());
        }
        display(getDisplayModel());

        return true;
    }

    /**
     * Call this method to handle the display of model change events. Called by
     * {@link #display}.
     *
     * @param argEvent the event to handle
     * @return {@code true} on successful handling of the model change event
     */
    protected boolean handleModelChangeEvent(Event argEvent) {
      // Returning false in subtotal mode makes display(Object) redraw the subtotal instead of a
      // line item.
      if (isSubtotalMode()) {
          return false;
      }
        
      Object name = argEvent.getName();

        ISaleReturnLineItem item = null;
        // Searches the event chain for the first event whose source is a retail transaction.
        EventCriteria crit = EventCriteria.createBySourceClass(IRetailTransaction.class);
        Event evt = argEvent.findFirstEvent(crit);
        if (evt != null && evt.getPayload() != null) {
            String evtName = evt.getName().toString();
            // For void, base extended price and price modifier changes, the payload is a nested
            // event whose source is the changed line item, so that item is shown directly.
            if (evtName.equals(IRetailTransactionLineItem.SET_VOID.toString()) ||
                evtName.equals(ISaleReturnLineItem.SET_BASEEXTENDEDPRICE.toString()) ||
                evtName.equals(ISaleReturnLineItem.ADD_RETAILPRICEMODIFIERS.toString())) {
                Event payloadEvent = (Event)evt.getPayload();
                item = (ISaleReturnLineItem) payloadEvent.getSource();
            }
            else {
                // For any other transaction event, the latest non-void sale or return line is
                // shown.
                IRetailTransaction trans = (IRetailTransaction) evt.getSource();
                if (trans == null) { return false; }
                
                List<ISaleReturnLineItem> lineItems = trans.getLineItems(ISaleReturnLineItem.class);
                if (lineItems == null || lineItems.isEmpty()) { return false; }
                
                // most common case is adding y items of x widget
                //   this pretty much guarantees that the bottom (latest) 
                //   non-void line item is relevant
                Collections.sort(lineItems, new Comparator<ISaleReturnLineItem>() {
                    @Override
                    public int compare(ISaleReturnLineItem argO1, ISaleReturnLineItem argO2) {
                        if (argO1.getLineItemSequence() < argO2.getLineItemSequence()) {
                            return 1;
                        }
                        else if (argO1.getLineItemSequence() > argO2.getLineItemSequence()) {
                            return -1;
                        }
                        else {
                            return 0;
                        }
                    }
                });
                
                for (ISaleReturnLineItem line : lineItems) {
                    if (!line.getVoid()) {
                        item = line;
                        break;
                    }
                }
            }

            if (logger_.isDebugEnabled()) {
                logger_.debug("displaying " + item + " on the customer display (hint='" + name + "')");
            }

            // The item stays null when every line is voided, and the method then returns false.
            if (item != null) {
                return handleLineItem(item);
            }
        }
        else {  
            // With no transaction event, a line-item event is considered instead.
            crit = EventCriteria.createBySourceClass(ISaleReturnLineItem.class);
            evt = argEvent.findFirstEvent(crit);
            if (evt != null) {
                item = (ISaleReturnLineItem) evt.getSource();
                TransactionScope tScope = _transactionScopeProvider.get();
                ISaleReturnLineItem currentLine = (ISaleReturnLineItem) tScope.getValue(IDtvCustDisplayDevice.CURRENT_CUST_DISPLAY_LINE_ITEM);
                // Only an event for the line item stored as the current customer display line
                // clears that stored value; either way false is returned, so display(Object) goes
                // on to the subtotal check.
                if (!DaoUtils.equivalent(currentLine, item)) {
                    return false;
                }
                tScope.setValue(IDtvCustDisplayDevice.CURRENT_CUST_DISPLAY_LINE_ITEM, null);
            }
        }
        return false;
    }

    /**
     * Call this method to handle Subtotal mode display. Called by
     * {@link #display}.
     *
     * @return {@code true} on successful handling of subtotal mode
     */
    protected boolean handleSubtotalMode(IRetailTransaction argTransaction) {
        getDisplayModel().clear();

        // The override set through setAmountDue wins over the transaction's own amount due.
        BigDecimal amountDue = amountDue_;
        if (amountDue == null) {
            amountDue = getAmountDue(argTransaction);
        }
        
        // Held as Object because it comes either from the BigDecimal field or from the Money
        // returned by getChangeDue.
        Object changeDue = changeDue_;
        if (changeDue == null) { 
            changeDue = getChangeDue(argTransaction);
        }

        // The change screen is shown only for transactions with no non-void return line and with a
        // negative amount due or positive change; an amount due of -2.00 shows change. Return
        // transactions always show the amount due.
        if (!isReturn(argTransaction) && (NumberUtils.isNegative(amountDue) || NumberUtils.isPositive((BigDecimal) changeDue))) {
            getDisplayModel().displayText(getChangeDueFormattable().toString(getOutputContext()));
            // The newline and two spaces move the amount to an indented second row under its
            // label.
            getDisplayModel().displayText("\n  ");
            getDisplayModel().displayText(getMoneyFormatter().format(changeDue, getOutputContext()).trim());
        }
        else {
            getDisplayModel().displayText(getAmountDueFormattable().toString(getOutputContext()));
            getDisplayModel().displayText("\n  ");
            getDisplayModel().displayText(getMoneyFormatter().format(amountDue, getOutputContext()).trim());
        }

        display(getDisplayModel());
        return true;
    }

    protected boolean isReturn(IRetailTransaction argTransaction) {
        List<ISaleReturnLineItem> list = argTransaction.getLineItems(ISaleReturnLineItem.class);
        // True as soon as any non-void line is flagged as a return; voided return lines do not
        // count.
        for (ISaleReturnLineItem li : list) {
            if (li.getReturn() && !li.getVoid()) {
                return true;
            }
        }
        return false;
    }

    protected boolean isSubtotalMode() {
        return isSubtotalMode_;
    }
 
    /**
     * Re-renders the display in subtotal mode if the current transaction is a {@link IRetailTransaction}.
     * 
     * @return {@code true} if the display was rendered successfully
     */
    protected boolean updateSubtotal() {
    	// Returns false and leaves the screen unchanged when the current transaction is absent or
    	// not a retail transaction.
    	IPosTransaction t = _transactionScopeProvider.get().getTransaction();
    	if (t instanceof IRetailTransaction) {
    		return handleSubtotalMode((IRetailTransaction)t);
    	}
    	return false;
    }
}
