/*
 * A printable POS document for tender franking that also supplies its line-item description.
 */
package dtv.hardware.franking;

import dtv.docbuilding.IPrintablePosDocument;
import dtv.i18n.IFormattable;

/**
 * Abstract tender franking.
 */
public interface ITenderFranking extends IPrintablePosDocument {

  IFormattable getLineItemDescription();

}
