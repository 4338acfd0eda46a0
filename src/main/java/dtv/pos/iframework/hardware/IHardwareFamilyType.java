package dtv.pos.iframework.hardware;

/**
 * A family of devices that share a device interface.
 *
 * @param <T> the device interface
 */
public interface IHardwareFamilyType<T> {

    /** @return the implementation used when the configuration names none */
    Class<? extends T> getDefaultImplClass();

    /** @return the device interface */
    Class<T> getInterface();

    /** @return the family name */
    String getName();
}
