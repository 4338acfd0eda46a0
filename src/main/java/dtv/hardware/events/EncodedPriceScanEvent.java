package dtv.hardware.events;

import dtv.hardware.barcode.BarcodeTranslator;
import dtv.hardware.types.InputType;
import dtv.pos.iframework.hardware.Barcode;
import dtv.util.crypto.EncString;

import java.math.BigDecimal;

/**
 * The implementation of encoded price scan event.
 */
@SuppressWarnings("unchecked")
public class EncodedPriceScanEvent extends AbstractInputEvent<Barcode> {
    private final BigDecimal price_;

    /**
     * Creates an instance of EncodedPriceScanEvent with the decoded price from the given {@link Barcode} data.
     *
     * @param argBarcode a {@link Barcode} with the encoded price information scanned
     */
    public EncodedPriceScanEvent(Barcode argBarcode) {
        super(InputType.INPUT_ENCODED_PRICE, argBarcode);

        // The price is decoded in the constructor from the unmasked barcode text. A decoder result
        // that is not a BigDecimal fails construction with ClassCastException.
        String barcode = EncString.getSensitiveData(argBarcode.getData());
        price_ = (BigDecimal) BarcodeTranslator.getInstance().decode(barcode);
    }

    /**
     * Gets the {@link BigDecimal} price.
     *
     * @return the {@link BigDecimal} price
     */
    public BigDecimal getPrice() {
        return price_;
    }

    @Override
    protected void toStringBodyImpl(InputToStringBuilder sb) {
        super.toStringBodyImpl(sb);

        // The price is added after the default body and is not masked.
        sb.append("price", price_);
    }

}
