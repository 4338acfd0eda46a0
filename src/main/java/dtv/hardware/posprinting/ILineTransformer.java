package dtv.hardware.posprinting;

/**
 * Routines to transform receipt lines according to their type given formatting strings obtained from ArtsProps.
 */
public interface ILineTransformer {
    /**
     * Characters used to separate fields or tasks.
     */
    public final String PRINTER_KEY_SEPARATOR = ":";


    /**
     * If this returns true, then tranform() should handle insertion of key separators (':') according to StoreCfg values
     * for formatting, and same for dotted lines. Otherwise, formatting preparation will be performed automatically
     * before transformation.
     */
    public boolean includeFieldSeparator();

    /**
     * Replacement only; the alignment is passed through as a value for the transformer to use.
     */
    public String transform(String line, int alignment);

    public String transformLines(String text, int mode);
}
