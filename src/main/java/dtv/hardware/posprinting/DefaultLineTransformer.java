package dtv.hardware.posprinting;

/**
 * Version of {@link ILineTransformer} that does not modify any data.
 */
public class DefaultLineTransformer implements ILineTransformer {

    /**
     * Pass-through transformer that adds no field separators.
     */
    @Override
    public boolean includeFieldSeparator() {
        return false;
    }

    /**
     * Returns the input unchanged, whatever the line width.
     */
    @Override
    public String transform(String argLine, int argLineWidth) {
        return argLine;
    }

    @Override
    public String transformLines(String argLine, int argLineWidth) {
        return argLine;
    }
}
