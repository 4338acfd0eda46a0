package dtv.docbuilding.types;

/**
 * Styles of a whole text row.
 */
public enum DocBuilderRowStyleType {
    /**
     * Looked up by upper-cased name in DocBuilderRowConfig, so renaming a constant breaks configs.
     */
    REVERSE, UNDERLINE, STRONGUNDERLINE;
}
