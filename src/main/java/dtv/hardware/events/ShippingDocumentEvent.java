/*
 * Carries a scanned shipping document barcode as an INPUT_SHIPPING_DOC event, together with a
 * document subtype code that is stored as given and added to the event's string form.
 */
package dtv.hardware.events;

import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.Barcode;

public class ShippingDocumentEvent extends AbstractInputEvent<Barcode> {

    private final String _docSubtypeCode;

    public ShippingDocumentEvent(Barcode argBarcode, String argDocSubtype) {
        super(InputType.INPUT_SHIPPING_DOC, argBarcode);
        _docSubtypeCode = argDocSubtype;
    }

    @Deprecated
    public String getDocumentId() {
        // The document id is the base class string data of the barcode.
        return getStringData();
    }

    public String getDocumentSubtypeCode() {
        return _docSubtypeCode;
    }

    @Override
    protected void toStringBodyImpl(InputToStringBuilder sb) {
        super.toStringBodyImpl(sb);
        sb.append("docSubtype", _docSubtypeCode);
    }

}
