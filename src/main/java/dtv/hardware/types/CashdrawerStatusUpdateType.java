package dtv.hardware.types;

/**
 * JPOS Cashdrawer StatusUpdateEvent.
 *
 *
 */
public enum CashdrawerStatusUpdateType {

    /**
     * Externally opened (also if it has pulled back manually).
     */
    OPENED(1),
    /**
     * Externally closed.
     */
    CLOSED(0),
    /**
     * Unknown status from JPOS properties, perhaps a future enum included in the event.
     */
    UNKNOWN_STATUS_UPDATE(-1);

    /**
     * Constant from Jpos.
     */
    private final int jposValue_;

    /**
     * Transforms a StatusUpdateEvent value from Jpos to its associated enum.
     * @param argValue status update value
     * @return associated enum type
     */
    public static CashdrawerStatusUpdateType forJposEnum(int argValue) {
        // Values 0 and 1 are mapped explicitly; any other int, including future JPOS statuses,
        // falls to UNKNOWN_STATUS_UPDATE rather than throwing.
        switch (argValue) {
        case 0:
            return CLOSED;

        case 1:
            return OPENED;

        default:
            return UNKNOWN_STATUS_UPDATE;
        }
    }

    /**
     * Constructor. 
     * @param argJposValue the JPOS value
     */
    CashdrawerStatusUpdateType(int argJposValue) {
        jposValue_ = argJposValue;
    }

    /**
     *     
     * @return the JPOS status value that is represented
     */
    public int toJposEnum() {
        // For UNKNOWN_STATUS_UPDATE this returns -1, not the raw value that was passed to
        // forJposEnum, so an unknown status cannot be round-tripped.
        return jposValue_;
    }
}
