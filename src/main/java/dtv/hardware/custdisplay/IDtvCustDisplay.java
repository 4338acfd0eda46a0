package dtv.hardware.custdisplay;

import dtv.hardware.IDtvDevice;
import dtv.i18n.IFormattable;

import java.math.BigDecimal;

/**
 * The interface customer display is made up of.
 *
 */
public interface IDtvCustDisplay extends IDtvDevice {

    /**
     * Clear the display.
     */
    void clearDisplay();

    /**
     * Display text. Rather than displaying raw text, this method takes an {@link IFormattable}. The implementation is
     * responsible for displaying the IFormattable onto the screen.
     * 
     * @param argFormattable the IFormattable to display
     */
    void displayText(IFormattable argFormattable);

    /**
     * Display the idle text.
     */
    void idleDisplay();

    /**
     * Set the amount due or amount refunded.
     * 
     * @param argAmtDue the amount due or amount refunded
     */
    void setAmountDue(BigDecimal argAmtDue);

    /**
     * Set the change due.
     * 
     * @param argChangeDue the change due
     */
    void setChangeDue(BigDecimal argChangeDue);

    /**
     * Show running total or not.
     */
    void subtotalMode(boolean argNewValue);
}
