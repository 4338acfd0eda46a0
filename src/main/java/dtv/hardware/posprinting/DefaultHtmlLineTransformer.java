/*
 * Pass-through HTML line transformer: each line comes back unchanged, no field separator is
 * included, text is treated as left-to-right, and double-wide printing is reported as supported.
 */
package dtv.hardware.posprinting;

/**
 * Version of {@link IHtmlLineTransformer} that does not modify any data.
 */
public class DefaultHtmlLineTransformer implements IHtmlLineTransformer {

    @Override
    public boolean includeFieldSeparator() {
        return false;
    }

    @Override
    public boolean isDoubleWideCapable() {
        return true;
    }

    @Override
    public boolean isRtl() {
        return false;
    }

    @Override
    public String transform(String argLine, int argLineWidth) {
        return argLine;
    }

    @Override
    public String transformLines(String argLine, int argLineWidth) {
        return argLine;
    }
}
