package dtv.docbuilding;

import java.io.Serializable;

/**
 * Text with markup before and after it that takes no room on the line (e.g. bold on/off).
 */
public class FormattedString implements Serializable {

    private static final long serialVersionUID = 1L;

    final String prefix_;
    final String contents_;
    final String suffix_;

    /**
     * nulls become "", so the lengths and concatenations in FormattedLine never meet null.
     */
    public FormattedString(String argPrefix, String argContents, String argSuffix) {
        prefix_ = (argPrefix == null) ? "" : argPrefix;
        contents_ = (argContents == null) ? "" : argContents;
        suffix_ = (argSuffix == null) ? "" : argSuffix;
    }

    @Override
    public String toString() {
        return prefix_ + contents_ + suffix_;
    }
}
