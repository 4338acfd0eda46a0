package dtv.util;

/**
 * A value container without values: every lookup gives its default.
 */
public class EmptyValueContainer implements IValueContainer {

    @Override
    public <V> V get(String argName, V argDefault) {
        return argDefault;
    }

    @Override
    public <V> V get(String argName, V argDefault, boolean argRequired) {
        // argRequired is ignored, so a missing value is never reported here.
        return argDefault;
    }
}
