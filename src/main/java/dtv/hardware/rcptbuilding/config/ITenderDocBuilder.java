package dtv.hardware.rcptbuilding.config;

import dtv.docbuilding.IDocBuilder;
import dtv.i18n.IFormattable;
import dtv.util.CompositeObject;

/**
 * Builders are keyed by a three-part (String, String, Boolean) tender type, as passed in by
 * RcptConfigHelper.getTenderDocBuilder.
 */
public interface ITenderDocBuilder extends IDocBuilder<CompositeObject.ThreePiece<String, String, Boolean>> {

    /**
     * The single-line tender summary used as the receipt line item description.
     *
     * @param argSource The source object used when building the doc.
     * @return Tender line description text suitable for receipts.
     */
    IFormattable getTenderLineDescription(Object argSource);

}
