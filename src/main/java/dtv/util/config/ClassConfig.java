package dtv.util.config;

/**
 * A class named by its fully qualified name (dtype "Class"); the class is loaded on first use.
 *
 * @param <T> the type the class is expected to extend
 */
public class ClassConfig<T> extends AbstractConfigObject {

    private static final long serialVersionUID = 1L;

    private final String className_;
    private Class<? extends T> class_;

    public ClassConfig(String argClassName) {
        className_ = argClassName.trim();
    }

    /**
     * @return the named class
     * @throws ConfigException if the class cannot be loaded
     */
    @SuppressWarnings("unchecked")
    public Class<? extends T> getValue() {
        // Loaded on first use and cached, so a missing class only fails when first used.
        if (class_ == null) {
            try {
                // Unchecked: nothing here proves the class extends T. Class.forName also
                // initializes the class.
                class_ = (Class<? extends T>) Class.forName(className_);
            }
            catch (ClassNotFoundException | LinkageError ex) {
                // LinkageError covers a failing static initializer or a missing dependency class.
                throw new ConfigException("unable to load class [" + className_ + "] @@ " + getSourceDescription(), ex);
            }
        }
        return class_;
    }

    @Override
    public String toString() {
        return className_;
    }
}
