package dtv.util.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of values (dtype "Map"), e.g. a device property. Each child is an entry under its tag, or a
 * Param with its name (for keys that are no XML names, such as numbers).
 */
public class MapConfig extends AbstractParentConfig implements IReflectionParameterCapable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> map_ = new LinkedHashMap<>();

    @Override
    public String getConfigValue() {
        return map_.toString();
    }

    /**
     * @return the entries, with plain Java values where the config supplies them
     */
    @Override
    public Object getParamValue() {
        // The live map, not a copy.
        return map_;
    }

    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        String key = argKey;
        IConfigObject value = argValue;
        // A Param is stored under its name attribute instead of its tag, so keys such as "1" work.
        if (argValue instanceof ParameterConfig) {
            key = ((ParameterConfig) argValue).getName();
            value = ((ParameterConfig) argValue).getValue();
        }
        // Wrappers become plain values, e.g. an IntegerConfig becomes an Integer. A repeated key
        // replaces the value but keeps its first position.
        map_.put(key, (value instanceof IReflectionParameterCapable)
                ? ((IReflectionParameterCapable) value).getParamValue() : value);
    }
}
