package dtv.hardware.sigcap.state;

import dtv.docbuilding.FormattedLine;
import dtv.docbuilding.FormattedString;
import dtv.docbuilding.types.DocBuilderAlignmentType;
import dtv.i18n.FormattableFactory;
import dtv.i18n.FormatterFactory;
import dtv.i18n.IFormattable;
import dtv.i18n.IFormatter;
import dtv.i18n.OutputContextType;
import dtv.util.IValueContainer;
import dtv.util.NumberUtils;
import dtv.util.ObjectUtils;
import dtv.util.StringUtils;
import dtv.xst.dao.cat.ICustomerItemAccountDetail;
import dtv.xst.dao.tnd.TenderStatus;
import dtv.xst.dao.trl.IRetailPriceModifier;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.trl.RetailPriceModifierReasonCode;
import dtv.xst.dao.trl.SaleItemType;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.math.BigDecimal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Generic implementation of {@link ILineItemRenderer}. This class may be
 * localized and customized by extending it. The methods were broken down into
 * smaller units to permit their behaviors to be modified, configured, or
 * overridden
 */
public class DefaultLineItemRenderer implements ILineItemRenderer {

    /** Our class logger */
    private static final Logger logger_ = LogManager
            .getLogger(DefaultLineItemRenderer.class);

    /** Factory for creating {@link IFormattable} keys */
    private static final FormattableFactory FF = FormattableFactory
            .getInstance();

    /** Formatting context used to produce output for the pole display */
    private static final OutputContextType OUTPUT_CONTEXT = OutputContextType.POLE_DISPLAY;

    /**
     * Cached result of checking whether the money format puts negative
     * amounts in parentheses; <tt>null</tt> until first checked
     */
    private static Boolean moneyUsesParentheses_;

    /** To format the money amounts */
    private static final IFormatter moneyFormatter_ = FormatterFactory
            .getInstance().getMoneyFormatter();

    /** To format the percent amounts */
    private static final IFormatter percentFormatter_ = FormatterFactory
            .getInstance().getPercentFormatter();

    /**
     * The width, in I-beams, of an individual line item. Lines wider than this
     * will be truncated.
     */
    private final int itemWidth_;

    /** Set to <tt>true</tt> in order to display tenders on the pole display */
    private boolean displayTenders_ = true;

    /** Set to <tt>true</tt> in order to display totals on the pole display */
    private boolean displayTotal_ = true;

    /** Set to <tt>true</tt> in order to include tax in the total pole display */
    private boolean displayTotalTax_ = true;

    /**
     * Constructor creates an new instance of {@link DefaultLineItemRenderer}
     * holding the item width in I-beams.
     *
     * @param argItemWidth The width, in I-beams, of an individual line item.
     * Lines wider than this will be truncated.
     */
    public DefaultLineItemRenderer(int argItemWidth) {
        itemWidth_ = argItemWidth;
    }

    /**
     * Configures this line item renderer. The following settings are
     * recognized:
     * <table summary="line item renderer properties">
     *   <thead>
     *     <tr><th>Name</th><th>Type</th><th>Default</th><th>Description</th></tr>
     *   </thead>
     *   <tbody>
     *     <tr>
     *       <td>dtvLineItemRenderer.displayTenders</td>
     *       <td>boolean</td>
     *       <td>true</td>
     *       <td>If <tt>true</tt> display tender transactions.</td>
     *     </tr>
     *     <tr>
     *       <td>dtvLineItemRenderer.displayTotal</td>
     *       <td>boolean</td>
     *       <td>true</td>
     *       <td>If <tt>true</tt> display the totals</td>
     *     </tr>
     *     <tr>
     *       <td>dtvLineItemRenderer.displayTotalTax</td>
     *       <td>boolean</td>
     *       <td>true</td>
     *       <td>If <tt>true</tt> include the total tax in the total line
     *     </tr>
     *  </tbody>
     * </table>
     *
     * @param argConfig source of configuration values
     */
    @Override
    public void configure(IValueContainer argConfig) {
        displayTenders_ = argConfig.get(
                "dtvLineItemRenderer.displayTenders", Boolean.TRUE);
        displayTotal_ = argConfig.get(
                "dtvLineItemRenderer.displayTotal", Boolean.TRUE);
        displayTotalTax_ = argConfig.get(
                "dtvLineItemRenderer.displayTotalTax", Boolean.TRUE);
    }

    /**
     * Renders the special characters (e.g. $) and currency characters.
     * @param argAmount The amount (price, payment, total,etc.) to render.
     * @return String formatted amount for display.
     */
    @Override
    public String renderAmount(BigDecimal argAmount) {
        BigDecimal amt = NumberUtils.nonNull(argAmount);
        String s = moneyFormatter_.format(amt, OUTPUT_CONTEXT);
        // Positive amounts get a trailing space standing in for the closing parenthesis of
        // negatives, so that for example "1.00 " and "(1.00)" end in the same column.
        if (moneyUsesParentheses() && !s.endsWith(")")) {
            // add a space so that negative and positive amounts align
            s += " ";
        }
        return s;
    }

    /**
     * Renders a line of a transaction. The concrete types of objects that may be passed
     * to this method are described below:
     * <ul>
     * <li>{@link ISaleReturnLineItem}</li>
     * <li>{@link IRetailPriceModifier}</li>
     * <li>{@link ITenderLineItem}</li>
     * <li>{@link IPosTransaction}</li>
     * </ul>
     *
     * @param argLine line item
     * @return the rendered text lines, or <tt>null</tt> for an unexpected line type
     */
    @Override
    public String[] renderLine(Object argLine) {        

        if (argLine instanceof ISaleReturnLineItem) {
            ISaleReturnLineItem saleLine = (ISaleReturnLineItem) argLine;
            // Customer account lines of any type other than SALE use the account layout; plain
            // sales fall through to the normal sale layout.
            if (saleLine.getCustomerAccountModifier() != null
                    && !SaleItemType.SALE.matches(saleLine
                            .getSaleReturnLineItemTypeCode())) {
                return renderCustomerAccountLineItem(saleLine);
            }
            return renderSaleReturnLineItem(saleLine);
        } else if (argLine instanceof IRetailPriceModifier) {
            return renderRetailPriceModifier((IRetailPriceModifier) argLine);
        } else if (argLine instanceof ITenderLineItem) {
            return renderTenderLineItem((ITenderLineItem) argLine);
        } else if (argLine instanceof IPosTransaction) {
            return renderTotalLineItem((IPosTransaction) argLine);
        }
        logger_.warn("unexpected line "
                + ObjectUtils.getClassNameFromObject(argLine));
        return null;
    }

    /**
     * Renders the special characters (e.g. %) and currency characters.
     * @param argAmount The amount (price, payment, total,etc.) to render.
     * @return String formatted percent for display.
     */
    @Override
    public String renderPercent(BigDecimal argAmount) {
        BigDecimal amt = NumberUtils.nonNull(argAmount);
        return percentFormatter_.format(amt, OUTPUT_CONTEXT);
    }

    /**
     * Pads the input quantity to the given width. If the quantity is longer
     * than the specified width it is truncated and returned.
     * @param argQuantity to format
     * @param argQtyWidth in I-beams
     * @return argQuantity padded to the specified width. If argQuantity is
     *         too long it will be truncated.
     */
    protected String centeredQuantity(String argQuantity, int argQtyWidth) {
        // The trailing space keeps the quantity off the description, then the text is
        // right-aligned and cut to the width; with width 3, "2" becomes " 2 " and "1234" becomes
        // "123".
        return StringUtils.left(
                StringUtils.leftPadSpaces(argQuantity + " ", argQtyWidth),
                argQtyWidth);
    }

    /**
     * Returns a description of the customer item account type. This
     * implementation returns the customer account code.
     * @param argDetail account detail
     * @return String
     */
    protected String getCustAccountTypeDescription(
            ICustomerItemAccountDetail argDetail) {
        return argDetail.getCustAccountCode();
    }

    /**
     * Returns the discount description, explaining why the discount was
     * applied.
     * @param argMod retail price modifier
     * @return String
     */
    protected String getDiscountDescription(IRetailPriceModifier argMod) {
        return StringUtils.nonNull(argMod.getDescription());
    }

    /**
     * Returns the tender description. This implementation returns the tender
     * id.
     *
     * @param argItem line item
     * @return String
     */
    protected String getTenderDescription(ITenderLineItem argItem) {
        return argItem.getTenderId();
    }

    /**
     * Predicate; returns <tt>true</tt> if the input
     * {@link RetailPriceModifierReasonCode code} represents a regular
     * discount (LINE_ITEM_DISCOUNT, GROUP_DISCOUNT, or TRANSACTION_DISCOUNT).
     * @param c to evaluate
     * @return boolean
     */
    protected boolean isRegularDiscount(RetailPriceModifierReasonCode c) {
        return c == RetailPriceModifierReasonCode.LINE_ITEM_DISCOUNT
                || c == RetailPriceModifierReasonCode.GROUP_DISCOUNT
                || c == RetailPriceModifierReasonCode.TRANSACTION_DISCOUNT;
    }

    /**
     * Returns <tt>true</tt> if the money format uses parentheses for negative
     * amounts. In that case a space is added to positive money amounts, so
     * that positive and negative amounts align.
     * @return boolean
     */
    protected final boolean moneyUsesParentheses() {
        // Computed once for the whole class and shared by all instances; concurrent first calls
        // may each compute it, but they get the same result.
        if (moneyUsesParentheses_ == null) {
            String amt = moneyFormatter_.format(BigDecimal.ONE.negate(),
                    OUTPUT_CONTEXT);
            if (amt.endsWith(")")) {
                moneyUsesParentheses_ = Boolean.TRUE;
            } else {
                moneyUsesParentheses_ = Boolean.FALSE;
            }
        }
        return moneyUsesParentheses_;
    }

    /**
     * Returns a new {@link FormattedLine.Field} built from the input
     * parameters.
     * @param argColumn the original column to use to print the contents on the
     *        configured device
     * @param argContents The contents to push into the field.
     * @param argAlignment either LEFT or RIGHT, e.g.,
     *        {@link DocBuilderAlignmentType#LEFT},
     *        {@link DocBuilderAlignmentType#RIGHT}.
     * @param argPriority The built {@link FormattedLine.Field}'s priority.
     * @return new instance ready for printing
     */
    protected FormattedLine.Field newField(Integer argColumn, String argContents,
            DocBuilderAlignmentType argAlignment, int argPriority) {
        return new FormattedLine.Field(argColumn, newFormattedString(argContents),
                argAlignment, argPriority);
    }

    /**
     * returns a {@link FormattedString} holding the input string. The returned
     * instance is initialized with the contents.
     * @param argContents to push into the formatted string
     * @return new instance ready for printing
     */
    protected FormattedString newFormattedString(String argContents) {
        return new FormattedString("", argContents, "");
    }

    /**
     * Renders a quantity as a string, suitable for inclusion in a formatted
     * line. This implementation simply returns the integer value of the input
     * quantity as a string. Fractional parts are truncated.
     *
     * @param argQuantity to render
     * @return argQuantity as a string, or an empty string if it is <tt>null</tt>
     */
    protected String quantityToString(BigDecimal argQuantity) {
        if (argQuantity == null) {
            return "";
        }
        // intValue drops the fraction, so 2.75 renders as "2".
        return String.valueOf(argQuantity.intValue());
    }

    /**
     * Formats line with the specified parameters. The description will tend to be left-justified, the
     * amount right-justified. Specific client locale and customization may
     * result in some or all sub-strings doing otherwise.
     *
     *
     * @param argQuantity The quantity associated with the input amount.
     * @param argQtyWidth The width, in I-beams of the input quantity. If
     *        argQuantity is longer than this value, the quantity will be
     *        truncated.
     * @param argDescription The string value to use as the description.
     * @param argAmt A numeric monetary amount
     * @return String
     */
    protected String render(String argQuantity, int argQtyWidth,
            String argDescription, BigDecimal argAmt) {
        // used to line up the spaces
        String preAmountSpacing;
        // Negatives that use parentheses already take an extra character, so they get one leading
        // space instead of two to keep the amount column aligned.
        if (moneyUsesParentheses() && argAmt != null
                && argAmt.signum() == -1) {
            preAmountSpacing = " ";
        } else {
            preAmountSpacing = "  ";
        }
        return render(argQuantity, argQtyWidth, argDescription, preAmountSpacing
                + renderAmount(argAmt));
    }

    /**
     * Formats the input parameters as a line of text. The quantity and description are left-justified, and
     * argAmt is right-justified. Subclasses may override this to do
     * otherwise, or they may prefer to provide localized and/or customized
     * structured content.
     *
     * @param argQuantity The quantity associated with the input amount.
     * @param argQtyWidth The width, in I-beams of the input quantity. If
     *        argQuantity is longer than this value, the quantity will be
     *        truncated.
     * @param argDescription The string value to use as the description.
     * @param argAmt the already formatted amount text
     * @return Structured, formatted line
     */
    protected String render(String argQuantity, int argQtyWidth,
            String argDescription, String argAmt) {
        
        FormattedLine.Field[] fields = new FormattedLine.Field[] {
                newField(0,
                        centeredQuantity(argQuantity, argQtyWidth),
                        DocBuilderAlignmentType.LEFT, 1),
                newField(null, argDescription, DocBuilderAlignmentType.LEFT, 0),
                newField(-1, StringUtils.slice(argAmt, 0, -1),
                        DocBuilderAlignmentType.RIGHT, 1),
                newField(null, StringUtils.slice(argAmt, -1, argAmt.length()),
                        DocBuilderAlignmentType.LEFT, 1),
                newField(null, "            ", DocBuilderAlignmentType.LEFT, 0),
        };
        
        FormattedLine line = new FormattedLine(fields,
                DocBuilderAlignmentType.LEFT, "", true);
        // Lines are laid out for itemWidth_ I-beams, and anything wider is cut.
        return line.toString(itemWidth_);
    }

    /**
     * Renders a customer item account line item. When account details are
     * found, two lines are rendered.
     * @param argLine the account line to render
     * @return String[]
     */
    protected String[] renderCustomerAccountLineItem(ISaleReturnLineItem argLine) {
        ICustomerItemAccountDetail detail = searchCustItemAcctDetailForSaleLineItem(argLine);
        BigDecimal qty = argLine.getQuantity();
        // A voided line shows zero quantity but keeps its description.
        if (argLine.getVoid()) {
            qty = BigDecimal.ZERO;
        }
        // An empty amount string sends the slices in render an empty string, so the first line
        // carries no amount.
        String line1 = render(quantityToString(qty),
                3,
                translateIf(argLine.getItemDescription()),
                "");
        if (detail == null) {
            return new String[] {line1};
        }
        // Send sale accounts show the net amount; other account types show the extended amount.
        boolean useNetAmount = SaleItemType.SEND_SALE.matches(detail.getCustAccountCode());
        BigDecimal amt = useNetAmount ? detail.getNetAmount() : detail.getExtendedAmount();
        if (argLine.getVoid()) {
            amt = BigDecimal.ZERO;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getCustAccountTypeDescription(detail));
        sb.append(" ");
        // The amount is trimmed so the alignment space from renderAmount does not end up inside
        // the translated text.
        sb.append(translate("_custAccountAmount", FF.getLiteral(renderAmount(amt).trim())));
        String line2 = render(" ", 3, sb.toString(), amt);

        return new String[] {line1, line2};
    }

    /**
     * Renders a discount line item. <br>
     *
     * @param argMod to render
     * @return String[]
     */
    protected String[] renderRetailPriceModifier(IRetailPriceModifier argMod) {

        final int indent;
        final BigDecimal amt;
        final String descr;
        // Needs a reason code that forName maps to a value; a null result makes the equals call
        // below throw.
        RetailPriceModifierReasonCode code = RetailPriceModifierReasonCode
                .forName(argMod.getRetailPriceModifierReasonCode());

        // Amounts are negated so discounts show as reductions; deals use the amount field while
        // the other kinds use the extended amount.
        if (code.equals(RetailPriceModifierReasonCode.NEW_PRICE_RULE)) {
            indent = 4;
            descr = argMod.getPromotionId();
            amt = argMod.getExtendedAmount().negate();
        } else if (code.equals(RetailPriceModifierReasonCode.DEAL)) {
            indent = 4;
            descr = translateIf(argMod.getDescription());
            amt = argMod.getAmount().negate();
        } else if (isRegularDiscount(code)) {
            descr = getDiscountDescription(argMod);
            indent = 2;
            amt = argMod.getExtendedAmount().negate();
        } else {
            logger_.warn("unexpected discount reason code " + code);
            // An empty array, not null, so the caller just gets no lines for this modifier.
            return new String[0];
        }

        // Don't add up for a discount if either the discount or the parent
        // item are voided.
        BigDecimal newAmt = amt;
        // Needs a parent line; a modifier without one throws here.
        if (argMod.getVoid() || argMod.getParentLine().getVoid()) {
            newAmt = BigDecimal.ZERO;
        }
        return new String[] {
                render("", indent, descr, newAmt)
        };
    }

    /**
     * Renders a sale line item. <br>
     * By default, this method implementation renders the quantity, description and the line amount
     * as a single line; voided lines show zero quantity and amount.
     *
     * @param argLine to render
     * @return Text
     */
    protected String[] renderSaleReturnLineItem(ISaleReturnLineItem argLine) {
        BigDecimal amt = argLine.getExtendedAmount();
        BigDecimal qty = argLine.getQuantity();
        if (argLine.getVoid()) {
            amt = BigDecimal.ZERO;
            qty = BigDecimal.ZERO;
        }
        return new String[] {
                render(quantityToString(qty),
                    3,
                    translateIf(argLine.getItemDescription()),
                    amt)
        };
    }

    /**
     * Renders a tender line item. The default implementation displays the tender description and amount,
     * indented to the right a bit. Descriptions that are too long to fit on the display will be truncated.
     *
     * @param argItem to render
     * @return String[]
     */
    protected String[] renderTenderLineItem(ITenderLineItem argItem) {
        if (!displayTenders_) {
            return new String[0];
        }
        BigDecimal amount = argItem.getAmount();
        String lineDescription;
        // Change due keeps its stored sign; payments are negated so they show as deductions from
        // the total.
        if (TenderStatus.CHANGE.getName().equals(argItem.getTenderStatusCode())) {
            lineDescription = translate("_changeDue");
        } else {
            lineDescription = translateIf(getTenderDescription(argItem));
            amount = amount.negate(); // For payments, always display
            // as a negative
        }

        // A voided tender still shows, with a zero amount.
        if (argItem.getVoid()) {
            amount = BigDecimal.ZERO;
        }

        return new String[] {
                render("", 6, lineDescription, amount)
        };
    }

    /**
     * Renders a transaction total line. The default implementation formats the
     * transaction total and tax amounts in a manner suitable for rendering on the customer
     * display.
     *
     * @param argTransaction transaction for which to display the total
     * @return String[]
     */
    protected String[] renderTotalLineItem(IPosTransaction argTransaction) {
        if (!displayTotal_) {
            return new String[0];
        }

        String taxText;
        if (displayTotalTax_) {
            // The tax text goes in the quantity slot, which is 18 I-beams wide, so a longer tax
            // text is cut on the left edge down to its first 18 characters.
            taxText = " " + translate("_taxText")
                    + " " + renderAmount(argTransaction.getTaxAmount());
        } else {
            taxText = "";
        }
        String lineText = render(taxText, 18, translate("_totalText"), argTransaction.getTotal());
        return new String[] {lineText};
    }

    protected ICustomerItemAccountDetail searchCustItemAcctDetailForSaleLineItem(ISaleReturnLineItem argLine) {
        // No account detail is found here, so only the first account line is rendered unless a
        // subclass overrides this.
        return null;
    }

    /**
     * Looks up argKey as a translation key and formats it with argParams for the pole display.
     */
    protected String translate(String argKey, IFormattable... argParams) {
        return FormattableFactory.getInstance()
                .getSimpleFormattable(argKey, argParams)
                .toString(OUTPUT_CONTEXT);
    }

    /**
     * Passes the text through translation; used for descriptions that may or may not be
     * translation keys.
     */
    protected String translateIf(String argKey) {
        return FormattableFactory.getInstance().getSimpleFormattable(argKey)
                .toString(OUTPUT_CONTEXT);
    }

}
