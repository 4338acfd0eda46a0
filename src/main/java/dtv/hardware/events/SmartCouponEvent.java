/*
 * Splits a scanned coupon code into fixed-width UPC fields once, in the constructor, keeping the
 * decrypted text only in a local variable while it is sliced.
 */
package dtv.hardware.events;

import dtv.pos.iframework.hardware.IInput;
import dtv.util.StringUtils;
import dtv.util.crypto.EncString;

public class SmartCouponEvent extends CouponScanEvent {
    private final String upcType_;
    private final String manufacturerId_;
    private final String familyCode_;
    private final String valueCode_;
    private final String checkDigit_;

    public SmartCouponEvent(IInput argInput, String argType) {
        super(argInput, argType);

        String data = EncString.getSensitiveData(argInput.getData());

        int index = 0;
        int length = 0;

        // A 12-character code gets a one-character UPC type, and any other length gets two. For
        // example, 12 digits split as 1+5+3+2+1, and 13 digits split as 2+5+3+2+1.
        length = data.length() == 12 ? 1 : 2;
        // Each field starts where the previous one ended, with index tracking that running offset.
        upcType_ = StringUtils.slice(data, index, index + length);
        index += length;

        length = 5;
        manufacturerId_ = StringUtils.slice(data, index, index + length);
        index += length;

        length = 3;
        familyCode_ = StringUtils.slice(data, index, index + length);
        index += length;

        length = 2;
        valueCode_ = StringUtils.slice(data, index, index + length);
        index += length;

        length = 1;
        checkDigit_ = StringUtils.slice(data, index, index + length);
        index += length;
    }

    public String getCheckDigit() {
        return checkDigit_;
    }

    public String getFamilyCode() {
        return familyCode_;
    }

    public String getManufacturerId() {
        return manufacturerId_;
    }

    public String getUpcType() {
        return upcType_;
    }

    public String getValueCode() {
        return valueCode_;
    }
}
