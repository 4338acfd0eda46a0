package dtv.pos.framework.scope;

/**
 * Typed key of a scope value. Keys are equal only to themselves; the name is their text.
 *
 * @param <T> the type of the value
 */
public final class ValueKey<T> {
    private final Class<T> type_;
    private final String name_;

    /**
     * Without equals or hashCode, two keys built with the same type and name are distinct map
     * keys, so one shared instance must be used.
     */
    public ValueKey(Class<T> argType, String argName) {
        type_ = argType;
        name_ = argName;
    }

    /** @return the value cast to the key's type */
    T cast(Object argValue) {
        return type_.cast(argValue);
    }

    @Override
    public String toString() {
        return name_;
    }
}
