package dtv.hardware.sigcap.state;

/**
 * Represents a change type for use with a particular change.
 */
public enum ChangeType {
    /**
     * Kind of change applied to a line.
     */
    NEW, DELETED, MODIFIED
}
