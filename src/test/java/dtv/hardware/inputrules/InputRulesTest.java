/*
 * Checks each input rule on its own against barcode input. rule sets params by name from
 * alternating name and value strings, as config values, and scan wraps the data as a UPC-A barcode
 * from the scanner hardware type. Each test builds rules, then asserts checkRule's answer on
 * matching and non-matching input, or asserts that a bad setup throws.
 */
package dtv.hardware.inputrules;

import static org.junit.jupiter.api.Assertions.*;

import dtv.barcode.BarcodeType;
import dtv.hardware.keyboard.KeyboardInput;
import dtv.hardware.types.HardwareType;
import dtv.pos.iframework.hardware.Barcode;
import dtv.pos.iframework.hardware.IInput;
import dtv.util.config.StringConfig;

import org.junit.jupiter.api.Test;

/**
 * The input rules InputConfig combines into input types, set up as InputTypeDef does (parameters as config values):
 * each decides on its input, and "inverted" turns the decision round.
 */
class InputRulesTest {

    /**
     * Takes params as name, value pairs: index i is a name and i + 1 is its value, so an odd count
     * throws ArrayIndexOutOfBoundsException on the last name. Returns the same rule instance, now
     * configured.
     */
    private static IInputRule rule(IInputRule argRule, String... argParams) {
        for (int i = 0; i < argParams.length; i += 2) {
            argRule.setParam(argParams[i], new StringConfig(argParams[i + 1]));
        }
        return argRule;
    }

    /**
     * Every scan carries symbology UPC A and the BARCODE_SCANNER use, which the symbology and
     * hardware type checks below depend on.
     */
    private static IInput scan(String argData) {
        return new Barcode(argData, BarcodeType.UPCA, HardwareType.forUse("Scanner", "BARCODE_SCANNER"));
    }

    @Test
    void lengthAndRangeRules() {
        IInputRule length = rule(new LengthRule(), "length", "12");
        assertTrue(length.checkRule(scan("012345678905")));
        // Ten characters against a required 12 fails.
        assertFalse(length.checkRule(scan("0123456789")));

        IInputRule lengthRange = rule(new LengthRangeRule(), "minimum", "3", "maximum", "5");
        assertTrue(lengthRange.checkRule(scan("123")));
        assertFalse(lengthRange.checkRule(scan("12")));
        // Both bounds count as in range: 3 characters pass, while 2 and 6 fail.
        assertFalse(lengthRange.checkRule(scan("123456")));

        IInputRule range = rule(new RangeRule(), "range_start", "4000", "range_end", "4999");
        assertTrue(range.checkRule(scan("4111111111111111")));
        assertTrue(range.checkRule(scan("45"))); // compared as 4500
        assertFalse(range.checkRule(scan("3999")));
        assertFalse(range.checkRule(scan("5000")));
        // Bounds of two and three digits are refused while the params are being set, before any
        // input is checked.
        assertThrows(IllegalArgumentException.class,
                () -> rule(new RangeRule(), "range_start", "40", "range_end", "499"));
    }

    @Test
    void regexCheckDigitAndPrefixRules() {
        IInputRule regex = rule(new RegExRule(), "Expression", "[0-9]{12}");
        assertTrue(regex.checkRule(scan("012345678905")));
        assertFalse(regex.checkRule(scan("X012345678905"))); // the whole input must match

        // With only mod 10 set, the default weighting accepts the card number 4111111111111111. It
        // rejects the same number with the last digit changed to 2, and it rejects input with
        // hyphens rather than skipping them.
        IInputRule luhn = rule(new CheckDigitRule(), "mod", "10");
        assertTrue(luhn.checkRule(scan("4111111111111111")));
        assertFalse(luhn.checkRule(scan("4111111111111112")));
        assertFalse(luhn.checkRule(scan("4111-1111-1111-1111")));
        IInputRule upc = rule(new CheckDigitRule(), "mod", "10", "weight1", "3", "weight2", "1", "flattenChecksum",
                "false");
        assertTrue(upc.checkRule(scan("012345678905")));
        // A rule with no mod set throws IllegalStateException on check instead of answering false.
        assertThrows(IllegalStateException.class, () -> new CheckDigitRule().checkRule(scan("1")));

        // Compares the characters from start 0 up to end 2 with value: 98123 gives "98" and
        // matches, 99123 gives "99" and does not.
        IInputRule prefix = rule(new SubstringRule(), "start", "0", "end", "2", "value", "98");
        assertTrue(prefix.checkRule(scan("98123")));
        assertFalse(prefix.checkRule(scan("99123")));
    }

    @Test
    void symbologyHardwareTypeAndInvertedRules() {
        IInputRule symbology = rule(new SymbologyRule(), "symbology", "UPC A");
        assertTrue(symbology.checkRule(scan("012345678905")));
        assertFalse(symbology.checkRule(
                new Barcode("4006381333931", BarcodeType.EAN13, HardwareType.forUse("Scanner", "BARCODE_SCANNER"))));

        // The type is written as family.use in lower case. It matches the scanner type that scan
        // builds, but not an MSR keyboard input.
        IInputRule type = rule(new HardwareTypeRule(), "type", "scanner.barcode_scanner");
        assertTrue(type.checkRule(scan("1")));
        assertFalse(type.checkRule(new KeyboardInput("1", HardwareType.forUse("MSR", "MSR"))));

        // inverted flips the result, so a 12-character input now fails.
        IInputRule notTwelve = rule(new LengthRule(), "length", "12", "inverted", "true");
        assertFalse(notTwelve.checkRule(scan("012345678905")));
    }
}
