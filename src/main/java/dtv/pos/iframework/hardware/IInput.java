package dtv.pos.iframework.hardware;

import dtv.util.crypto.EncString;

/**
 * Data that came from an input device.
 */
public interface IInput {

    /** @return the data read */
    EncString getData();

    /** @return the kind of device it came from */
    IHardwareType<?> getSourceType();

    /** @return true if the device reported a failed read */
    boolean isError();

    /**
     * @param argInformationKey the name of the information
     * @return further information the device gave, or null
     */
    Object getAdditionalInformation(String argInformationKey);
}
