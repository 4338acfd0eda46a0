package dtv.hardware.service.msr;

import dtv.hardware.service.DtvJposEntry;

/**
 * Serial implementation based on common Magtech Card Reader devices
 *
 */
public class MagtekMsrService extends SerialMsrService {

    /**
     * Instantiates a new magtek magnetic card reader service.
     *
     * @param argEntry the JPOS entry
     */
    public MagtekMsrService(DtvJposEntry argEntry) {
        super(argEntry);
    }
}
