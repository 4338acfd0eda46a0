package dtv.hardware.fiscal;

import dtv.hardware.posprinting.IPrinterInfo;
import dtv.hardware.posprinting.PrintParser;

/**
 * A basic implementation of a {@link dtv.hardware.posprinting.PrintParser} for use with
 * {@link IDtvFiscalDevice}. The printer info always
 * returns the fiscal printer's line chars to use and horizontal rules always
 * result in a line (&quot;------&quot;) regardless of whatever character you
 * ask for.
 *
 */
public class SimplePrintParser extends PrintParser {
    /**
     *
     * @param argDefaultHorizontalRuleChar
     *            The requested horizontal rule character; horizontal rules
     *            always use '-'.
     * @param argParent
     *            The {@link IDtvFiscalDevice} containing the implementation of
     *            this class.
     * @see PrintParser#PrintParser(IPrinterInfo)
     */
    public SimplePrintParser(final char argDefaultHorizontalRuleChar,
            final IDtvFiscalDevice argParent) {
        // The rule character argument is ignored: rules always use '-' and have no extra
        // formatting.
        super(new IPrinterInfo() {
            @Override
            public char getHorizontalRuleChar(String argStyle) {
                return '-';
            }

            @Override
            public String getHorizontalRuleFormatting(String argStyle) {
                return "";
            }

            @Override
            public int getLineChars() {
                // The line width is read from the parent on every call, so it follows later
                // changes on the device.
                return argParent.getReceiptLineChars();
            }

        });

        // A null parent is rejected only after super() returns, because Java allows no statement
        // before the super call.
        if (argParent == null) {
            throw new NullPointerException("null parent");
        }
    }

    /**
     * This method provides the most basic possible implementation of a
     * {@link dtv.hardware.posprinting.PrintParser} and has no facilities at
     * all (except including instructions and text to the line buffer).
     *
     * @param argParent
     *            The {@link IDtvFiscalDevice} containing the implementation of
     *            this class.
     * @see SimplePrintParser#SimplePrintParser(char, IDtvFiscalDevice)
     */
    public SimplePrintParser(final IDtvFiscalDevice argParent) {
        this('-', argParent);
    }
}
