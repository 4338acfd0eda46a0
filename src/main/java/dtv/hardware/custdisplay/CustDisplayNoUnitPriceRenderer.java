/*
 * Shows a sale or return line item on a customer display, leaving out the unit price: it clears
 * the display model, writes the item description cut to the device's column count, then writes a
 * space and the extended amount from row 1, column 0, and sends the model to the display.
 */
package dtv.hardware.custdisplay;

import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.util.StringUtils;
import dtv.xst.dao.trl.ISaleReturnLineItem;

public class CustDisplayNoUnitPriceRenderer extends DefaultCustDisplayRenderer {

    public CustDisplayNoUnitPriceRenderer(DtvCustDisplay argParent) {
        super(argParent);
    }

    @Override
    protected boolean handleLineItem(ISaleReturnLineItem argSaleItem) {
        subtotalMode(false);

        // reset interface
        getDisplayModel().clear();
        IFormattable description = FF.getSimpleFormattable(argSaleItem.getItemDescription());

        // Cutting the description to the column count keeps it within one display row.
        getDisplayModel().displayText(
                StringUtils.left(
                        description.toString(OutputContextType.POLE_DISPLAY),
                        getParent().getDeviceColumns()));
        getDisplayModel().setCursorRow(1);
        getDisplayModel().setCursorColumn(0);
        getDisplayModel().displayText(" ");

        // Trimming the formatted amount removes surrounding whitespace, so only the single space
        // written before it precedes the figure.
        getDisplayModel().displayText(
                getMoneyFormatter().format(argSaleItem.getExtendedAmount(),
                        getOutputContext()).trim());

        display(getDisplayModel());

        return true;
    }
}
