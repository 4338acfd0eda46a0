package dtv.pos.iframework.hardware;

/**
 * A kind of device: a family and the use it is put to, e.g. family "POSPrinter", use "Receipt".
 *
 * @param <T> the device interface of the family
 */
public interface IHardwareType<T> {

    /** @return the unique name, "family.use" */
    String getName();

    /** @return the family name */
    String getFamily();

    /** @return the use */
    String getUse();
}
