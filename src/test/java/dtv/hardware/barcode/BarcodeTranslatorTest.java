/*
 * Builds one BarcodeTranslator with five transaction-id formats and two price formats, then for
 * each format sets it as the default, encodes a value, and checks that decoding gives it back and
 * that a changed check character is refused. Both tests share the translator, and each sets the
 * default format it needs before encoding.
 */
package dtv.hardware.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dtv.xst.dao.trn.PosTransactionId;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Encodes transaction ids and prices with each barcode format and decodes them back through
 * {@link BarcodeTranslator}; a wrong check character is refused.
 */
class BarcodeTranslatorTest {

    /**
     * The order matters: the transaction test pairs the i-th format with the i-th id and the i-th
     * expected length.
     */
    private static final List<ITranBarcodeFormat> TRAN_FORMATS = List.of(new TranBarcodeFormatV1(),
            new TranBarcodeFormatV2(), new TranBarcodeFormatV3(), new TranBarcodeFormatV4(), new TranBarcodeFormatV5());
    private static final List<IPriceBarcodeFormat> PRICE_FORMATS =
            List.of(new PriceBarcodeFormat(), new Store21PriceBarcodeFormat());
    private static BarcodeTranslator translator_;

    @BeforeAll
    static void setUp() {
        translator_ = new BarcodeTranslator();
        translator_.setTranBarcodeFormats(TRAN_FORMATS);
        translator_.setPriceBarcodeFormats(PRICE_FORMATS);
        translator_.setLocalCurrency(Currency.getInstance("USD"));
    }

    private static PosTransactionId id(Long argOrg, long argStore, long argWkstn, long argSeq) {
        PosTransactionId id = new PosTransactionId();
        id.setOrganizationId(argOrg);
        id.setRetailLocationId(argStore);
        id.setWorkstationId(argWkstn);
        id.setTransactionSequence(argSeq);
        // Every id gets the same business date, so only the numeric fields differ between the
        // formats.
        id.setBusinessDate(new GregorianCalendar(2024, 1, 29).getTime());
        return id;
    }

    /** Changes the check character (the last one) to another valid character of the format. */
    private static String withWrongCheck(String argCode) {
        char c = argCode.charAt(argCode.length() - 1);
        // For example a final '7' becomes '8' and '9' wraps to '0'; a letter moves to the next
        // one, except 'Z', which goes back to 'Y' so the result stays a letter.
        char other = Character.isDigit(c) ? (char) ('0' + (c - '0' + 1) % 10) : (c == 'Z' ? 'Y' : (char) (c + 1));
        return argCode.substring(0, argCode.length() - 1) + other;
    }

    @Test
    void transactionIdsRoundTripAndBadCheckIsRefused() {
        // V1 and V4 carry no organization; V4 has one character for the workstation.
        PosTransactionId[] ids = {id(null, 1234, 123, 45678), id(101L, 123, 12, 45678),
                id(101L, 12345, 12, 45678), id(null, 123, 7, 45678), id(1L, 1234, 12, 4567)};
        // Expected code lengths by format: V1 19, V2 21, V3 23, V4 16, V5 18 characters.
        int[] lengths = {19, 21, 23, 16, 18};
        for (int i = 0; i < ids.length; i++) {
            translator_.setDefaultTranBarcodeFormat(TRAN_FORMATS.get(i));
            String code = translator_.encode(ids[i]);
            assertEquals(lengths[i], code.length(), code);
            assertEquals(ids[i], translator_.decode(code), code);
            // The lower-cased code must decode to the same id, so decoding does not depend on
            // letter case.
            assertEquals(ids[i], translator_.decode(code.toLowerCase()), code);
            // The altered check character must make decode throw rather than return another id.
            assertThrows(IllegalArgumentException.class, () -> translator_.decode(withWrongCheck(code)), code);
        }
    }

    @Test
    void pricesRoundTripAndBadCheckIsRefused() {
        for (IPriceBarcodeFormat format : PRICE_FORMATS) {
            translator_.setDefaultPriceBarcodeFormat(format);
            String code = translator_.encode(new BigDecimal("12.34"));
            assertEquals(new BigDecimal("12.34"), translator_.decode(code), code);
        }
        // Resets the default to the first price format, so the bad-check case encodes with it.
        translator_.setDefaultPriceBarcodeFormat(PRICE_FORMATS.get(0));
        assertThrows(IllegalArgumentException.class,
                () -> translator_.decode(withWrongCheck(translator_.encode(new BigDecimal("12.34")))));
        // Store21 disguises 1234 as "sutz", whose check character is "m" (6), not "q" (5).
        assertEquals("sutzm", PRICE_FORMATS.get(1).encode(new BigDecimal("12.34")));
        assertThrows(IllegalArgumentException.class, () -> translator_.decode("sutzq"));
        // A string that is no configured code is refused with the same exception rather than
        // decoded to null.
        assertThrows(IllegalArgumentException.class, () -> translator_.decode("X12"));
    }
}
