package dtv.hardware;

/**
 * Defines a device as being "active" which means its active state must be maintained. For example, if a feature has a
 * need for two device types and is currently using one and then the request is made to use the other then the current
 * device should be deactivated (while being held in reserved status) and the new device should be activated if already
 * reserved but not previously activated otherwise it should be reserved, activated and then reserved again to prevent
 * other callers from getting it.
 *
 */
public interface IActiveDevice extends IDtvDevice {

    /**
     * Both defaults do nothing, so a device must override them for the active state described
     * above to be kept.
     */
    default void activate(String argHardwareFamilyType){ };

    default void deactivate(String argHardwareFamilyType){ };
}
