package dtv.hardware.types;

/**
 * AvailabilityCodes are used to make judgements availability and start order  of QuestionDevices.
 * 
 */
@Deprecated
public enum AvailabilityCode {

    /**
     * Device must be started and available before the UI can be started
     */
    UI_REQUIRED,

    /**
     * Device should be started early and started sequentially (other devices' start requests will be blocked)
     */
    ESSENTIAL,

    /**
     * Device does not require any special handling in starting (i.e. starting this device will not block other starts)
     */
    OPTIONAL,;

}
