package dtv.logbuilder.model;

/**
 * Base of the log records.
 */
public abstract class AbstractLogModel implements ILoggableModel {
    /**
     * Fixed so the serialized form does not depend on a computed version id.
     */
    private static final long serialVersionUID = 1L;
}
