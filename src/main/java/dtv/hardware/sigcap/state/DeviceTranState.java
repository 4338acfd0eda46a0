package dtv.hardware.sigcap.state;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.util.ObjectUtils;
import dtv.util.StringUtils;
import dtv.xst.dao.trn.IPosTransaction;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tracks the display state for a transaction. Represents a set of state
 * variables associated with the display during a transaction.
 */
public class DeviceTranState implements Cloneable {
    private static final Logger logger_ = LogManager
            .getLogger(DeviceTranState.class);

    /**
     * The level is read once when the class loads, so turning on debug logging later does not
     * enable the swipe-state trace.
     */
    private static final boolean DEBUG_ENABLED = logger_.isDebugEnabled();

    /** Label id of the subtotal. */
    public static final String SUBTOTAL_FIELD = "subtotal";

    /** Correlates to the tax amount. */
    public static final String TAX_FIELD = "tax";

    /** Keys of various fields. */
    public static final String TAX_AMT_X = "taxamt";

    public static final String TAX_DESC_X = "taxdesc";

    public static final String TOTAL_FIELD = "total";

    public static final String SWIPE_STATE = "swipeState";

    /**
     * Returns null for a null entry, so a tax array holding nulls keeps its nulls in the copy.
     */
    private static TaxInfo clone(TaxInfo argOrig) {
        // can clone null
        if (argOrig == null) {
            return argOrig;
        }
        return argOrig.clone();
    }

    /**
     * Always returns a new array and never null, so callers can read length without a null check.
     * A null or empty input gives an empty array, and each element is cloned so later edits to the
     * caller's TaxInfo objects do not reach this state.
     */
    private static TaxInfo[] copy(TaxInfo[] argOrig) {
        // can copy null
        if (argOrig == null || argOrig.length == 0) {
            return new TaxInfo[0];
        } else {
            TaxInfo[] results = new TaxInfo[argOrig.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = clone(argOrig[i]);
            }
            return results;
        }
    }

    /**
     * A null transaction maps to an empty id, so tranId_ is never null and the equals call in
     * getChanges cannot throw.
     */
    private static String getTransactionId(IPosTransaction argTran) {
        return argTran == null ? "" : argTran.getObjectIdAsString();
    }

    private final IFormattable TAX_TEXT = FormattableFactory.getInstance()
            .getSimpleFormattable("_transactionSummaryTax");

    private final ILineItemRenderer lineItemRenderer_;

    private final String tranId_;

    private final List<String> items_;

    private SwipeState swipeState_ = SwipeState.NO_ITEMS;

    private String subtotal_;

    private String tax_;

    private String total_;

    private String amountDue_;

    private TaxInfo[] taxInfos_ = new TaxInfo[0];

    private int amountDueSignum_;

    private int totalSignum_;

    /**
     * Creates a new empty instance.
     *
     * @param argLineItemRenderer
     *            The line item renderer; can not be null
     * @param argTran
     *            The transaction; may be null
     */
    public DeviceTranState(ILineItemRenderer argLineItemRenderer,
            IPosTransaction argTran) {
        // Checked here because every amount and line rendering goes through the renderer; failing
        // early avoids a later failure far from the cause.
        if (argLineItemRenderer == null) {
            throw new NullPointerException("Renderer cannot be null");
        }
        lineItemRenderer_ = argLineItemRenderer;
        items_ = new ArrayList<String>();
        tranId_ = getTransactionId(argTran);
    }

    /**
     * Creates a new instance with the specified line items and transaction id.
     * The line items are copied from the argument list; changes to the argument
     * list are not tracked. Hidden constructor for clone.
     *
     * @param argLineItemRenderer
     *            The renderer to use; can not be null
     * @param argItems
     *            The line items; can not be null
     * @param argTranId
     *            The transaction id; can not be null
     */
    DeviceTranState(ILineItemRenderer argLineItemRenderer,
            List<String> argItems, String argTranId) {
        lineItemRenderer_ = argLineItemRenderer;
        // The list is copied, so adding lines to a clone never changes the original's items.
        items_ = new ArrayList<String>(argItems);
        tranId_ = argTranId;
    }

    /**
     * Adds a line item to this state.
     *
     * @param argLineItem
     *            The line item
     */
    public void addLineItem(Object argLineItem) {
        String[] s = lineItemRenderer_.renderLine(argLineItem);
        if (s != null && s.length > 0) {
            // The swipe state only depends on whether items exist, so it is recomputed only on the
            // empty to non-empty transition. A renderer that returns null or no lines adds nothing
            // and leaves the state alone.
            boolean wasEmpty = items_.isEmpty();
            for (String line : s) {
                items_.add(line);
            }
            if (wasEmpty) {
                updateSwipeState();
            }
        }
    }

    /**
     * Adds a line item (already rendered) to this state.
     *
     * @param argLineText
     *            The line item
     */
    public void addRenderedLine(String argLineText) {
        items_.add(argLineText);
        // A size of one means this line made the list non-empty, the same transition that
        // addLineItem checks.
        if (items_.size() == 1) {
            updateSwipeState();
        }
    }

    /**
     * Makes an identical copy of this state.
     *
     * @return A copy of the state
     */
    @Override
    public Object clone() {
        // The renderer is shared between the copies, not copied.
        DeviceTranState clone = new DeviceTranState(lineItemRenderer_, items_,
                tranId_);
        // string fields are immutable - so can copy directly
        clone.subtotal_ = subtotal_;
        clone.swipeState_ = swipeState_;
        clone.amountDue_ = amountDue_;
        clone.amountDueSignum_ = amountDueSignum_;
        clone.totalSignum_ = totalSignum_;
        clone.tax_ = tax_;
        clone.total_ = total_;
        // The tax array is deep-copied so a TaxInfo changed through one state's getTaxInfo does
        // not show up in the other.
        clone.taxInfos_ = copy(taxInfos_);
        return clone;
    }

    /**
     * Outputs the state to the system error for debugging.
     *
     * @param argMessage
     *            The message to output
     */
    public void debugOutput(Object argMessage) {
        StringBuffer sb = new StringBuffer(1024);
        sb.append(argMessage);

        sb.append("\n*************************************************\n");
        // Goes to System.err directly, not through the logger, so it prints whatever the log level
        // is.
        debugOutput(sb);
        System.err.println(sb.toString());
    }

    /**
     * Debug output for this state - appends a formatted description of this
     * state to the given buffer. The results are appended to the buffer. This
     * will return a new buffer if an exception occurs.
     *
     * @param sb
     *            The buffer to append to
     * @return The input buffer unless an exception occurs in which case a
     *         StringBuffer is returned containing the exception stack trace.
     */
    public StringBuffer debugOutput(StringBuffer sb) {
        try {
            sb.append("--------------------------------------------------\n");
            // The two ruler lines mark columns 1 to 50, so item widths can be checked by eye
            // against the display.
            sb.append("         1         2         3         4         5\n");
            sb.append("12345678901234567890123456789012345678901234567890\n");
            sb.append("--------------------------------------------------\n");
            String[] items = getItems();
            for (String item : items) {
                sb.append(item).append("\n");
            }
            sb.append("--------------------------------------------------");
            sb.append("\n       subtotal                      ");
            sb.append(StringUtils.leftPadSpaces(String.valueOf(getSubtotal()),
                    12));
            for (TaxInfo taxInfo : taxInfos_) {
                String amt = lineItemRenderer_.renderAmount(taxInfo.getAmount());
                String desc = taxInfo.getName();
                sb.append("\n       ");
                sb.append(StringUtils.rightPadSpaces(String.valueOf(desc), 30));
                sb.append(StringUtils.leftPadSpaces(String.valueOf(amt), 12));
            }
            sb.append("\n       total tax                     ");
            sb.append(StringUtils.leftPadSpaces(String.valueOf(getTax()), 12));
            sb.append("\n       total                         ");
            sb.append(StringUtils.leftPadSpaces(String.valueOf(getTotal()), 12));
            sb.append("\nswipe:" + getSwipeState());
            sb.append("\n--------------------------------------------------");
            return sb;
        } catch (Throwable ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            return sw.getBuffer();
        }
    }

    /**
     * Gets the amount due.
     *
     * @return The rendered amount
     */
    public String getAmountDue() {
        return amountDue_;
    }

    /**
     * Gets the collection of changes between this state and the previous state
     * utilizing all the lines of the display.
     *
     * @param argPreviousState
     *            The previous state
     * @return The changes
     */
    public IStateChange[] getChanges(DeviceTranState argPreviousState) {
        // Integer.MAX_VALUE means every item line is compared; getItems(int) then returns all
        // items.
        return getChanges(argPreviousState, Integer.MAX_VALUE);
    }

    /**
     * Gets the collection of changes between this state and the previous state.
     *
     * @param argPreviousState
     *            The previous state
     * @param argDisplayLines
     *            The number of lines in the display
     * @return The changes
     */
    public IStateChange[] getChanges(DeviceTranState argPreviousState,
            int argDisplayLines) {
        // One tax line is the default, so with two or more taxes only the total tax is shown in
        // the first tax slot.
        return getChanges(argPreviousState, argDisplayLines, 1);
    }

    /**
     * Gets the changes between this state and the previous state for the
     * visible item lines, the tax lines and the total fields.
     *
     * @param argPreviousState
     *            The previous state
     * @param argDisplayLines
     *            The number of lines in the display
     * @param argMaxTaxLines
     *            The maximum number of tax lines in the display
     * @return The changes
     */
    public IStateChange[] getChanges(DeviceTranState argPreviousState,
            int argDisplayLines,
            int argMaxTaxLines) {
        // Builds the display updates that turn the previous state into this one. A null previous
        // state counts as an empty state, so every field that has a value is reported.
        List<IStateChange> changes = new ArrayList<IStateChange>();
        DeviceTranState previousState;
        if (argPreviousState == null) {
            previousState = new DeviceTranState(lineItemRenderer_, null);
        } else {
            previousState = argPreviousState;
        }
        // For a different transaction the previous items are treated as none, so every current
        // line comes out as NEW, not as a MODIFIED diff against another sale.
        boolean isSameTran = tranId_.equals(previousState.tranId_);
        // items of a different transaction are not compared
        String[] previousItems = isSameTran
                ? previousState.getItems(argDisplayLines)
                : new String[0];
        String[] currentItems = getItems(argDisplayLines);
        // Indexes are positions within the visible window, not within the full item list. Once the
        // list scrolls past argDisplayLines, every visible line shifts and shows up as MODIFIED.
        int commonSize = Math.min(previousItems.length, currentItems.length);

        for (int i = 0; i < commonSize; i++) {
            // Item has changed
            if (!ObjectUtils.equivalent(previousItems[i], currentItems[i])) {
                changes.add(
                        new ItemStateChangeImpl(ChangeType.MODIFIED, i, currentItems[i]));
            }
            // Item unchanged (nothing to do)
        }
        // Process added and deleted items
        for (int i = currentItems.length; i < previousItems.length; i++) {
            changes.add(new ItemStateChangeImpl(ChangeType.DELETED, i, null));
        }
        for (int i = previousItems.length; i < currentItems.length; i++) {
            changes.add(
                    new ItemStateChangeImpl(ChangeType.NEW, i, currentItems[i]));
        }

        if (!ObjectUtils.equivalent(previousState.getSubtotal(), getSubtotal())) {
            changes.add(new LabelStateChangeImpl(SUBTOTAL_FIELD, getSubtotal()));
        }

        TaxInfo[] taxInfo = getTaxInfo();
        TaxInfo[] prevTaxInfo = previousState.getTaxInfo();
        int taxInfoLength = taxInfo.length;
        int prevTaxInfoLength = prevTaxInfo.length;

        // The previous tax lines fit in the available display area
        boolean prevTaxesWereInLimits = prevTaxInfoLength <= argMaxTaxLines;

        // If there are more taxes than fit in the available display area
        if (taxInfoLength > argMaxTaxLines) {
            // simple case: old state tax lines fit in the display area, new
            // state tax lines are too many
            if ( prevTaxesWereInLimits) {
                // set the tax line to the new total tax amount
                changes.add(new LabelStateChangeImpl(TAX_AMT_X + 1, getTax()));
                // set the tax description line to the generic description
                changes.add(new LabelStateChangeImpl(TAX_DESC_X + 1,
                        TAX_TEXT.toString(OutputContextType.VIEW)));

                // reset the remaining lines in case previous state had more
                // lines
                for (int taxIdx = 2; taxIdx <= argMaxTaxLines; ++taxIdx) {
                    changes.add(new LabelStateChangeImpl(TAX_AMT_X + taxIdx, null));
                    changes.add(new LabelStateChangeImpl(TAX_DESC_X + taxIdx, null));
                }
            } else {
                // the old state had more tax lines than we can display so
                // we only care that the total tax changed
                if (!ObjectUtils.equivalent(previousState.getTax(), getTax())) {
                    changes.add(new LabelStateChangeImpl(TAX_AMT_X + 1, getTax()));
                }
            }
        }
        // we have fewer tax lines than can be visible
        else if (!prevTaxesWereInLimits ){
            // so our simplest case is actually dealing with the previous
            // amount exceeding the limits.
            int taxLines = Math.min(taxInfo.length, argMaxTaxLines);
            for (int taxIdx = 0; taxIdx < taxLines; ++taxIdx) {
                TaxInfo ti = taxInfo[taxIdx];
                changes.add(new LabelStateChangeImpl(TAX_DESC_X + (taxIdx + 1), ti.getName()));
                changes.add(new LabelStateChangeImpl(TAX_AMT_X + (taxIdx + 1),
                        lineItemRenderer_.renderAmount(ti.getAmount())));
            }
            // clear the remaining lines left over from the previous state
            for (int taxIdx = taxLines; taxIdx < argMaxTaxLines; ++taxIdx) {
                changes.add(new LabelStateChangeImpl(TAX_AMT_X + (taxIdx + 1), ""));
                changes.add(new LabelStateChangeImpl(TAX_DESC_X + (taxIdx + 1), ""));
            }
        } else {
            // ------------------------------------------------
            // now we're dealing with the case where both the previous and
            // the current tax lines fit in the display. So now we have to
            // figure out what's different between the two.
            // ------------------------------------------------
            // First process the diff in the lines that are in both lists
            int taxIdx;
            // Amounts are compared after rendering, so two values that format the same, e.g. 1.0
            // and 1.00 at two decimals, produce no change.
            for (taxIdx = 0; taxIdx < taxInfoLength && taxIdx < prevTaxInfoLength; ++taxIdx) {
                String prevAmt = lineItemRenderer_.renderAmount(prevTaxInfo[taxIdx]
                        .getAmount());
                String newAmt = lineItemRenderer_.renderAmount(taxInfo[taxIdx]
                        .getAmount());
                if (!ObjectUtils.equivalent(prevAmt, newAmt)) {
                    changes.add(new LabelStateChangeImpl(TAX_AMT_X + (1 + taxIdx), newAmt));
                }
                String prevDesc = prevTaxInfo[taxIdx].getName();
                String newDesc = taxInfo[taxIdx].getName();
                if (!ObjectUtils.equivalent(prevDesc, newDesc)) {
                    changes.add(new LabelStateChangeImpl(TAX_DESC_X + (1 + taxIdx),
                            newDesc));
                }
            }

            // if the old list is longer, we need to remove the old data
            for (; taxIdx < prevTaxInfoLength; ++taxIdx) {
                changes.add(new LabelStateChangeImpl(TAX_AMT_X + (1 + taxIdx), ""));
                changes.add(
                        new LabelStateChangeImpl(TAX_DESC_X + (1 + taxIdx), ""));
            }
            // but if the new length is longer, we need to add the new lines
            // (taxIdx will already be at the start point as set from the previous list)
            for (; taxIdx < taxInfoLength; ++taxIdx) {
                changes.add(new LabelStateChangeImpl(TAX_AMT_X + (1 + taxIdx),
                        lineItemRenderer_.renderAmount(taxInfo[taxIdx].getAmount())));
                changes.add(new LabelStateChangeImpl(TAX_DESC_X + (1 + taxIdx),
                        taxInfo[taxIdx].getName()));
            }
        }

        // Add the total tax line
        if (!ObjectUtils.equivalent(previousState.getTax(), getTax())) {
            changes.add(new LabelStateChangeImpl(TAX_FIELD, getTax()));
        }

        if (!ObjectUtils.equivalent(previousState.getTotal(), getTotal())) {
            changes.add(new LabelStateChangeImpl(TOTAL_FIELD, getTotal()));
        }

        // There is no change while the previous amount due was never set. After that, a new amount
        // due is sent as a generic TransactionChange, not as a label.
        if (previousState.getAmountDue() != null
                && !ObjectUtils.equivalent(previousState.getAmountDue(),
                getAmountDue())) {
            changes.add(new TransactionChange());
        }
        // Enum identity comparison
        if (previousState.getSwipeState() != getSwipeState()) {
            changes.add(new LabelStateChangeImpl(SWIPE_STATE,
                    getSwipeState().toString()));
        }
        // Add a transaction change if the transaction differs from the previous state's
        // or if the visible items went from empty to non-empty or the reverse
        if (!isSameTran || (previousItems.length == 0 && currentItems.length != 0) || (previousItems.length != 0 && currentItems.length == 0)) {
            changes.add(new TransactionChange());
        }
        return changes.toArray(new IStateChange[0]);
        
    }


    /**
     * Gets the lines from this state. Gets a copy of the items in this state.
     *
     * @return The display lines for this state
     */
    public String[] getItems() {
        return items_.toArray(new String[0]);
    }

    /**
     * Gets a portion of the (rendered) lines from this state. The lines are
     * selected from the bottom of display. Therefore, the first few lines may
     * not be in the result if the display does not have enough space.
     *
     * @param argDisplayLines
     *            The number of lines of display; must be greater than zero
     * @return Lines of data suitable for display
     */
    public String[] getItems(int argDisplayLines) {
        // Keeps the last argDisplayLines items in their original order. For example, 5 items with
        // 3 lines gives items 2, 3 and 4. A value of zero or less returns an empty array; a value
        // at least the item count returns every item.
        if (argDisplayLines < items_.size()) {
            List<String> results = new ArrayList<String>();
            int idx = items_.size() - 1;
            for (int count = 0; count < argDisplayLines
                    && count < items_.size(); count++) {
                results.add(0, items_.get(idx--));
            }
            return results.toArray(new String[results.size()]);
        }
        return getItems();
    }

    /**
     * Gets the rendered subtotal.
     *
     * @return The subtotal
     */
    public String getSubtotal() {
        return subtotal_;
    }

    /**
     * Gets the swipe state for the card swipe device.
     *
     * @return The swipe state
     */
    public SwipeState getSwipeState() {
        return swipeState_;
    }

    /**
     * Gets the rendered tax.
     *
     * @return The tax
     */
    public String getTax() {
        return tax_;
    }

    /**
     * Gets a count of the taxes for this state.
     *
     * @return The count
     */
    public int getTaxCount() {
        return taxInfos_.length;
    }

    /**
     * Gets the tax information for this state. Tax information includes the
     * description and amount.
     *
     * @return An array of objects containing tax information
     */
    public TaxInfo[] getTaxInfo() {
        // Returns the internal array, so changes made through it change this state, unlike
        // setTaxInfos, which copies.
        return taxInfos_;
    }

    /**
     * Gets the rendered total.
     *
     * @return The total
     */
    public String getTotal() {
        return total_;
    }

    /**
     * Sets the amount due. Updates the swipe state.
     *
     * @param argAmount
     *            The amount due
     */
    public void setAmountDue(BigDecimal argAmount) {
        this.amountDue_ = lineItemRenderer_.renderAmount(argAmount);
        this.amountDueSignum_ = signum(argAmount);
        // A null amount counts as zero toward the swipe state.
        updateSwipeState();
    }

    /**
     * Sets the subtotal.
     *
     * @param argAmount
     *            The subtotal
     */
    public void setSubtotal(BigDecimal argAmount) {
        subtotal_ = lineItemRenderer_.renderAmount(argAmount);
    }

    /**
     * Sets the tax (dollar amount).
     *
     * @param argAmount
     *            The dollar amount of tax
     */
    public void setTax(BigDecimal argAmount) {
        tax_ = lineItemRenderer_.renderAmount(argAmount);
    }

    /**
     * Sets the tax information. The tax information is contained in an array of
     * the same size as the number of taxes. Each array element describes an
     * amount and description for the tax. The order of the array elements
     * indicates which tax is which.
     *
     * @param argTaxInfos
     *            An array of tax information
     */
    public void setTaxInfos(TaxInfo[] argTaxInfos) {
        taxInfos_ = copy(argTaxInfos);
    }

    /**
     * Sets the total.
     *
     * @param argAmount
     *            The total
     */
    public void setTotal(BigDecimal argAmount) {
        total_ = lineItemRenderer_.renderAmount(argAmount);
        totalSignum_ = signum(argAmount);
        updateSwipeState();
    }

    /**
     * Output this state.
     *
     * @return A text representation of this state
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return debugOutput(new StringBuffer(1024)).toString();
    }

    private int signum(BigDecimal bd) {
        return bd == null ? 0 : bd.signum();
    }

    private void updateSwipeState() {
        // NO_ITEMS when the total is zero and there are no items or nothing is due. THANKS when
        // nothing is due with a nonzero total, or the amount due is negative with a positive
        // total. Otherwise NEEDED. For example, a total of 10 and a due of -2 gives THANKS; a
        // total of 0 and a due of 5 with items gives NEEDED.
        if ((items_.isEmpty() && totalSignum_ == 0)
                || (totalSignum_ == 0 && amountDueSignum_ == 0)) {
            swipeState_ = SwipeState.NO_ITEMS;
        } else if ((amountDueSignum_ == 0 && totalSignum_ != 0)
                || (amountDueSignum_ < 1 && totalSignum_ > 0)) {
            swipeState_ = SwipeState.THANKS;
        } else {
            swipeState_ = SwipeState.NEEDED;
        }
        if (DEBUG_ENABLED) {
            logger_.debug(">>>items[" + items_.size() + "],total[" + totalSignum_
                + "/" + total_ + "],due[" + amountDueSignum_ + "/" + amountDue_ + "]-->"
                + swipeState_);
        }
    }

    /**
     * Tax information.
     */
    public static class TaxInfo implements Comparable<TaxInfo> {
        private String _name;

        private BigDecimal _amount;

        private int _order;

        /**
         * Compares by order.
         *
         * @param o
         *            The other tax information
         * @return The difference of the orders
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        @Override
        public int compareTo(TaxInfo o) {
            // Subtraction can overflow for order values far apart in sign, e.g. Integer.MIN_VALUE
            // compared with 1, which gives the wrong sign.
            return _order - o._order;
        }

        /**
         * Gets the amount amount for this tax.
         *
         * @return The amount
         */
        public BigDecimal getAmount() {
            return _amount;
        }

        /**
         * Gets the description (or name) for this tax.
         *
         * @return The description
         */
        public String getName() {
            return _name;
        }

        /**
         * @return The order
         */
        public int getOrder() {
            return _order;
        }

        /**
         * Sets the amount.
         *
         * @param argAmount
         *            The amount
         */
        public void setAmount(BigDecimal argAmount) {
            _amount = argAmount;
        }

        /**
         * Sets the description.
         *
         * @param argName
         *            The description
         */
        public void setName(String argName) {
            _name = argName;
        }

        /**
         * Sets the order.
         *
         * @param argOrder
         *            The order
         */
        public void setOrder(int argOrder) {
            _order = argOrder;
        }

        /**
         * @see java.lang.Object#clone()
         */
        @Override
        protected TaxInfo clone() {
            // A field-by-field copy; it does not call super.clone, so TaxInfo does not need
            // Cloneable.
            TaxInfo clone = new TaxInfo();
            // BigDecimal and String are both immutable, so they can be
            // copied directly.
            clone._amount = this._amount;
            clone._name = this._name;
            clone._order = this._order;
            return clone;
        }
    }
}
