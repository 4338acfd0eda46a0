package dtv.hardware.statelevel;

import dtv.pos.iframework.hardware.IHardwareType;

import jpos.JposException;

/**
 * the callback methods presented by the JPOS device to a StateLevel
 */
public interface IStateLevelCallback {
    /**
     * claim and enable the device and enable the device for input
     *
     * @return
     */
    public boolean claimAndEnable();

    /**
     * get hardware type
     *
     * @return
     */
    public IHardwareType getHardwareType();

    /**
     * get property, optionally setting default if property not found
     *
     * @param argName
     * @param argDefault
     * @param argSet
     * @return
     */
    public <V> V getProp(String argName, V argDefault, boolean argSet);

    /**
     * initialize this device
     *
     * @return success
     */
    public boolean initialize();

    /**
     * log a JPOS exception
     *
     * @param argE
     */
    public void logJposException(JposException argE);

    /**
     * log a JPOS exception with message
     *
     * @param argMessage
     * @param argE
     */
    public void logJposException(String argMessage, JposException argE);

    /**
     * open the device
     *
     * @return success
     */
    public boolean open();
}
