package dtv.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map from each key to a list of values; keys keep the order in which they were first added.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class DtvMultiStorage<K, V> {

    private final Map<K, List<V>> map_ = new LinkedHashMap<>();

    /** The values of the key in the order added; an empty list if it has none. */
    public List<V> getList(K argKey) {
        List<V> list = map_.get(argKey);
        // A present key returns its own list, so changes to it change the storage; the empty list
        // for a missing key cannot be added to.
        return (list == null) ? Collections.emptyList() : list;
    }

    /**
     * A live view of the keys; removing a key here drops its values too.
     */
    public Set<K> keySet() {
        return map_.keySet();
    }

    /** Adds the value to the end of the key's list. */
    public void put(K argKey, V argValue) {
        map_.computeIfAbsent(argKey, k -> new ArrayList<>()).add(argValue);
    }

    /** Adds the values to the end of the key's list. */
    public void putAll(K argKey, List<? extends V> argValues) {
        // An empty list still creates the key, which then shows in keySet with no values.
        map_.computeIfAbsent(argKey, k -> new ArrayList<>()).addAll(argValues);
    }

    /** Removes the key with all its values; returns them, or null if it had none. */
    public List<V> remove(K argKey) {
        return map_.remove(argKey);
    }
}
