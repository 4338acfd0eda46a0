package dtv.hardware.events;

import dtv.data2x.DataServiceUtils;
import dtv.util.StringUtils;
import dtv.util.crypto.EncString;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Builder class for toString's of Input events.
 */
public class InputToStringBuilder {

    private final ToStringBuilder _sb;

    /**
     * Create this builder.
     *
     * @param target
     */
    public InputToStringBuilder(Object target) {
        this._sb = new ToStringBuilder(target);
    }

    /**
     * Add an EncString to output.
     * it is masked with asterisks.
     *
     * @param key name of field to append
     * @param o value to append
     * @return this
     */
    public InputToStringBuilder append(String key, EncString o) {
        char c = '*';
        // Null counts as length 0 and gives an empty string; a 4-character value becomes "****".
        int len = (o != null) ? o.length() : 0;
        append(key, StringUtils.fill(c, len));
        return this;
    }

    /**
     * No masking here. Java picks this overload for any argument not statically typed EncString,
     * including an EncString held in an Object variable.
     */
    public InputToStringBuilder append(String key, Object o) {
        _sb.append(key, o);
        return this;
    }

    /**
     * Add some result information to the output string.
     * The content is fully masked. The key header reads 'key'
     *
     * @param argKey header
     * @param argValue body (object to mask)
     * @return chaining java object
     */
    public InputToStringBuilder hide(String argKey, Object argValue) {
        // Exposes no characters, so the whole value is obscured.
        return mask(argKey, argValue, 0, true);
    }

    /**
     * Add an obscured form of the given value to the output string.
     *
     * @param argKey header caption where value is placed
     * @param argValue content (object to mask)
     * @param argExposeLength number of characters to leave unmasked
     * @param argExposeEnd whether the unmasked characters are taken from the end of the value
     * @return chaining java object
     */
    public InputToStringBuilder mask(String argKey, Object argValue, int argExposeLength, boolean argExposeEnd) {
        String masked = DataServiceUtils.toObscuredString(argValue, argExposeLength, argExposeEnd);
        // Goes through the Object overload, because the obscured text is already a String.
        append(argKey, masked);
        return this;
    }

    @Override
    public String toString() {
        return _sb.toString();
    }

}
