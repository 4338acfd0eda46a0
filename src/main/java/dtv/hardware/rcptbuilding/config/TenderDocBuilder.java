/*
 * Document builder keyed by a composite of two strings and a boolean, which also supplies the
 * description text for a tender line. A configured description always takes precedence; otherwise
 * getTenderLineDescription derives one from the target object.
 */
package dtv.hardware.rcptbuilding.config;

import dtv.docbuilding.DocBuilder;
import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.i18n.config.IFormattableConfig;
import dtv.util.CompositeObject;
import dtv.xst.dao.itm.IItem;
import dtv.xst.dao.itm.INonPhysicalItem;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;

public class TenderDocBuilder extends DocBuilder<CompositeObject.ThreePiece<String, String, Boolean>>
        implements ITenderDocBuilder {

    private final IFormattableConfig description_;

    public TenderDocBuilder(IFormattableConfig argDescription,
                            CompositeObject.ThreePiece<String, String, Boolean> argKey) {
        super(argKey);

        description_ = argDescription;
    }

    @Override
    public IFormattable getTenderLineDescription(Object argTarget) {
        if (description_ != null) {
            return description_.getFormattable(argTarget);
        } else if (argTarget instanceof ITenderLineItem) {
            ITenderLineItem tenderLineItem = (ITenderLineItem) argTarget;
            String tenderId = tenderLineItem.getTenderId();

            return FormattableFactory.getInstance().getTranslatable(tenderId);
        } else {
            Object target = argTarget;

            if (argTarget instanceof ISaleReturnLineItem) {
                target = ((ISaleReturnLineItem) argTarget).getItem();
            }

            if (target instanceof INonPhysicalItem) {
                INonPhysicalItem item = (INonPhysicalItem) target;

                return FormattableFactory.getInstance().getTranslatable(item.getNonPhysicalItemTypeCode());
            } else if (target instanceof IItem) {
                IItem item = (IItem) target;

                return FormattableFactory.getInstance().getTranslatable(item.getItemTypeCode());
            }
        }

        return FormattableFactory.getInstance().getTranslatable("_tender");
    }

}
