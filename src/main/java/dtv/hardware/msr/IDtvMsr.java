package dtv.hardware.msr;

import dtv.hardware.IDtvInputDevice;

/**
 * Input device contract for a magnetic stripe reader. Its events are posted under MSR_EVENTS.
 */
public interface IDtvMsr extends IDtvInputDevice {
    public static final String MSR_EVENTS = "dtv.hardware.input.Msr";

    // CONTROL
    void disable();

    void enable();

    /**
     * Has rfid credit reader.
     *
     * @return true, if successful
     */
    boolean hasRfidCreditReader();
}
