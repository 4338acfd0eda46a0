package dtv.util;

import java.util.Map;

/**
 * A map key that knows the type of its value, so the value is read without a cast.
 *
 * @param <T> value type
 */
public class TypeSafeMapKey<T> {

    private final String name_;
    private final Class<T> type_;

    public TypeSafeMapKey(String argName, Class<T> argType) {
        name_ = argName;
        type_ = argType;
    }

    /**
     * The value stored under this key in the map, or null if there is none.
     *
     * @throws ClassCastException if the value is not of the key's type
     */
    public T retrieve(Map<?, ?> argMap) {
        // The key object itself is looked up, by identity since equals is not overridden, so a
        // value put under the name string is not found. A missing value casts to null.
        return (argMap == null) ? null : type_.cast(argMap.get(this));
    }

    @Override
    public String toString() {
        // Two keys with the same name are still different keys.
        return name_;
    }
}
