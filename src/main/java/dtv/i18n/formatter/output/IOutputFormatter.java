package dtv.i18n.formatter.output;

import dtv.i18n.IFormatter;

/**
 * A formatter that configuration names for document output (labels, receipts).
 */
public interface IOutputFormatter extends IFormatter {
}
