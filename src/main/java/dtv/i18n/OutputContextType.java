package dtv.i18n;

/**
 * Where formatted text is shown.
 */
public enum OutputContextType {
    /**
     * DEFAULT is the context used by a plain toString() on AbstractFormattable.
     */
    DEFAULT, DOCUMENT, POLE_DISPLAY, RECEIPT, VIEW;
}
