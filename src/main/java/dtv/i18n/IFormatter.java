package dtv.i18n;

/**
 * Turns values into text.
 */
public interface IFormatter {

    /**
     * @param argValue the value
     * @param argContext where the text goes (may be null)
     * @return the text
     */
    String format(Object argValue, OutputContextType argContext);
}
