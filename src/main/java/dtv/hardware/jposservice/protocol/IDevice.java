/*
 * Lists command names shared across device kinds: claiming and releasing, enabling, health checks,
 * event names, statistics, firmware, and power reporting. The interface declares no methods, so an
 * implementer gains only the constants. The device-specific interfaces shown here do not extend
 * it.
 */
package dtv.hardware.jposservice.protocol;

/**
 * Constant sets to ease construction of messages to JPOS.
 * <p>
 * Defines commands common to all devices.
 */
public interface IDevice {

    // METHODS
    String COMMAND_CLAIM = "Claim";
    String COMMAND_GETSERVICEVERSION = "GetServiceVersion";
    String COMMAND_RELEASE = "Release";

    // PROPERTIES
    String COMMAND_GETENABLED = "GetEnabled";
    String COMMAND_SETENABLED = "SetEnabled";
    String COMMAND_CHECKHEALTH = "CheckHealth";

    // EVENTS
    String COMMAND_DATAEVENT = "DataEvent";
    /**
     * DirectIO sits among the event names but, unlike the others in this group, does not end in
     * Event.
     */
    String COMMAND_DIRECTIO = "DirectIO";
    String COMMAND_DIRECTIOEVENT = "DirectIOEvent";
    String COMMAND_OUTPUTCOMPLETEEVENT = "OutputCompleteEvent";
    String COMMAND_STATUSUPDATEEVENT = "StatusUpdateEvent";
    String COMMAND_ERROREVENT = "ErrorEvent";

    // STATISTICS AND FIRMWARE
    String COMMAND_GETCAPSTATISTICSREPORTING = "GetCapStatisticsReporting";
    String COMMAND_GETCAPUPDATESTATISTICS = "GetCapUpdateStatistics";
    String COMMAND_GETCHECKHEALTHTEXT = "GetCheckHealthText";
    String COMMAND_RESETSTATISTICS = "ResetStatistics";
    String COMMAND_RETRIEVESTATISTICS = "RetrieveStatistics";
    String COMMAND_UPDATESTATISTICS = "UpdateStatistics";
    String COMMAND_GETCAPCOMPAREFIRMWAREVERSION = "GetCapCompareFirmwareVersion";
    String COMMAND_GETCAPUPDATEFIRMWARE = "GetCapUpdateFirmware";
    String COMMAND_COMPAREFIRMWAREVERSION = "CompareFirmwareVersion";
    String COMMAND_UPDATEFIRMWARE = "UpdateFirmware";

    // CAPABILITIES
    String COMMAND_GETCAPPOWERREPORTING = "GetCapPowerReporting";

    // PROPERTIES
    String COMMAND_GETPOWERNOTIFY = "GetPowerNotify";
    /**
     * Power notification has a get/set pair. GetPowerState can only be read, and the capability
     * itself is queried through GetCapPowerReporting, declared above.
     */
    String COMMAND_SETPOWERNOTIFY = "SetPowerNotify";
    String COMMAND_GETPOWERSTATE = "GetPowerState";
}
