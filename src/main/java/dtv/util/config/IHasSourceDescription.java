package dtv.util.config;

/**
 * Something that can tell where it was configured.
 */
public interface IHasSourceDescription {

    /**
     * @return where this object was configured (file and line), or null if unknown
     */
    String getSourceDescription();
}
