/*
 * Builds the reprint banner printed on receipts: five lines, each as wide as the printer's line
 * width, with the middle one carrying the localized reprint text centered between asterisks, all
 * enclosed in printer escape sequences.
 */
package dtv.hardware.posprinting;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.util.CharWidth;
import dtv.util.StringUtils;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;

public class ReprintTextMgr implements IReprintTextMgr {

    @Override
    public String getReprintText(IPrinterInfo argPrinterInfo, String argLocale) {

        IFormattable reprintF = FormattableFactory.getInstance().getTranslatable("_reprintReceiptText");

        Locale locale = getLocale(argLocale);
        // A missing or unparseable locale falls back to the formattable's default receipt
        // rendering.
        String reprint = (locale == null) ? reprintF.toString(OutputContextType.RECEIPT) : reprintF.toString(OutputContextType.RECEIPT, locale);

        int wideCount = 0;
        char[] contentArray = reprint.toCharArray();

        CharWidth cw = new CharWidth();

        for (char element : contentArray) {
            // Each character reported as wide shrinks the centering width by one; with 42 line
            // chars and 3 wide characters, the text is centered within 39 columns.
            if (cw.isWide(element)) {
                wideCount++;
            }
        }
        return "\u001b|bC" + StringUtils.fill("*", argPrinterInfo.getLineChars()) + "\n"
            + StringUtils.fill("*", argPrinterInfo.getLineChars()) + "\n"
            + StringUtils.center(reprint, argPrinterInfo.getLineChars() - wideCount, "*") + "\n"
            + StringUtils.fill("*", argPrinterInfo.getLineChars()) + "\n"
            + StringUtils.fill("*", argPrinterInfo.getLineChars()) + "\n"
            + "\u001b|N";

    }

    protected Locale getLocale(String argLocale) {
        if (!StringUtils.isEmpty(argLocale)) {
            try {
                // LocaleUtils rejects a malformed value with an exception, which is swallowed here
                // so the caller gets null.
                return LocaleUtils.toLocale(argLocale);
            } catch (Throwable e) {
                /* Ignore */
            }
        }
        return null;
    }
}
