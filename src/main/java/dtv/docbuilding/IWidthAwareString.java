package dtv.docbuilding;

/**
 * Text laid out only once the line width is known.
 */
public interface IWidthAwareString {

    /**
     * @return the text laid out for lines of argWidth characters
     */
    String toString(int argWidth);
}
