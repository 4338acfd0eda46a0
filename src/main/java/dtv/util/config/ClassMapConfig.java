package dtv.util.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps names to classes (dtype "ClassMap"): each child's tag is a name, its text a class name.
 */
public class ClassMapConfig extends AbstractParentConfig {

    private static final long serialVersionUID = 1L;

    private final Map<String, Class<?>> classMap_ = new HashMap<>();

    public Map<String, Class<?>> getClassMap() {
        return classMap_;
    }

    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        // The class loads right away, so a bad name fails when handed in, and ConfigHelper logs
        // and drops just that entry. A repeated tag replaces the earlier class.
        classMap_.put(argKey, ConfigUtils.toClassConfig(argValue).getValue());
    }
}
