package dtv.hardware.fiscal;

/**
 * Calculation of lottery amount to use for lottery receipts from fiscal printer. The fiscal printer 
 * will know already the receipt total so it may not be required to calculate it.
 * <br><br>
 * To use the fiscal printer amount on lottery receipts override DtvFiscalPrinter.getLotteryAmount
 * (and related methods).
 */
public enum FiscalPrinterLotteryAmountCalculationMode {

    /** Don't send the amount */
    NONE,
    /** Amount added by sales line items with positive amount. It includes some T-Tag */
    ITALY_RT,
    /** Amount is the sum of all the amounts added by the merchandise line items using the related decimal places for each merchandise line item */
    ITALY_RT_2_0, 
    /** Sale total - sum of all lines removed. */
    CUSTOM_1,
    /** Sale total - sum of all sales line removed (not returns)*/
    CUSTOM_2
}
