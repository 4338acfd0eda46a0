package dtv.hardware.posprinting;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The status of an {@link PosPrintJob}.
 */
public enum PrintJobStatus {
    /** The print job is pending and not yet active. */
    PENDING(false),

    /** The print job is active and being printed. */
    ACTIVE(false),

    /** The print job is paused for page break. */
    PAGE_BREAK(false),

    /** The print job has been canceled and will not print. */
    CANCELED(true),

    /** The print job encountered an error. */
    ERROR(true),

    /** The printing job is complete. */
    COMPLETE(true);

    private static final Logger LOG = LogManager.getLogger();

    private final boolean isFinished_;

    /**
     * Returns null instead of throwing for a null or unknown name, and logs a warning.
     */
    public static PrintJobStatus forName(String name) {
        try {
            return PrintJobStatus.valueOf(name);
        } catch (IllegalArgumentException | NullPointerException ex) {
            LOG.warn("unexpected value " + (name == null ? "null" : "'" + name + "'"));
            return null;
        }
    }

    private PrintJobStatus(boolean argIsFinished) {
        isFinished_ = argIsFinished;
    }

    @Deprecated
    public String getName() {
        return name();
    }

    /**
     * True for CANCELED, ERROR and COMPLETE, the states that end a wait on a job.
     */
    public boolean isFinished() {
        return isFinished_;
    }

}
