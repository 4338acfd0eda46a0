package dtv.hardware.log;

import dtv.hardware.types.HardwareType;
import dtv.logbuilder.model.ILoggableModel;

/**
 * Hardware event record: device identity, severity, optional event ID and name/value parameters.
 */
public interface IHardwareLogModel extends ILoggableModel {

    /**
     * Adds a specified parameter to the list of parameters.
     * 
     * @param argParameter parameter that will be added to the list.
     */
    void addParameter(IHardwareLogParameter argParameter);

    /**
     * This method will get the device name. If the source is a
     * JposDevice then the entry key will be returned. Otherwise it
     * will just use the device's name.
     * 
     * @return The name of the device.
     */
    String getDeviceName();
    
    /**
     * Gets the device type.
     * 
     * @return The type of the specified device.
     */
    HardwareType<?> getDeviceType();

    /**
     * Gets the event ID for this log model.
     * 
     * @return The specified event ID.
     */
    String getEventId();

    /**
     * Gets all parameters for this log model.
     * 
     * @return The specified log parameters.
     */
    IHardwareLogParameter[] getParameters();

    /**
     * Gets the severity for this log model.
     * 
     * @return The severity level.
     */
    String getSeverity();

}
