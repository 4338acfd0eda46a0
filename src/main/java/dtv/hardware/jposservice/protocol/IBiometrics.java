/*
 * Holds the command names for a biometrics device as string constants, grouped into capability
 * queries, property getters and setters, and methods. Each value is the constant's name in mixed
 * case without the COMMAND_ prefix. As interface fields, they are implicitly public static final
 * compile-time constants. Code that uses them gets the string copied in, so it must be recompiled
 * when a value here changes.
 */
package dtv.hardware.jposservice.protocol;

/**
 * Constant sets to ease construction of messages to JPOS.
 * <p>
 * Defines commands for biometrics devices.
 */
public interface IBiometrics {

    // CAPABILITIES
    String COMMAND_GETCAPPREMATCHDATA = "GetCapPrematchData";
    String COMMAND_GETCAPRAWSENSORDATA = "GetCapRawSensorData";
    String COMMAND_GETCAPREALTIMEDATA = "GetCapRealTimeData";
    String COMMAND_GETCAPSENSORCOLOR = "GetCapSensorColor";
    String COMMAND_GETCAPSENSORORIENTATION = "GetCapSensorOrientation";
    String COMMAND_GETCAPSENSORTYPE = "GetCapSensorType";
    String COMMAND_GETCAPTEMPLATEADAPTATION = "GetCapTemplateAdaptation";

    // PROPERTIES
    String COMMAND_GETALGORITHM = "GetAlgorithm";
    /**
     * A settable property comes as a pair of separate commands, such as GetAlgorithm and
     * SetAlgorithm, while a read-only one like GetAlgorithmList has only a getter.
     */
    String COMMAND_SETALGORITHM = "SetAlgorithm";
    String COMMAND_GETALGORITHMLIST = "GetAlgorithmList";
    String COMMAND_GETAUTODISABLE = "GetAutoDisable";
    String COMMAND_SETAUTODISABLE = "SetAutoDisable";
    String COMMAND_GETBIR = "GetBIR";
    String COMMAND_GETDATACOUNT = "GetDataCount";
    String COMMAND_GETDATAEVENTENABLED = "GetDataEventEnabled";
    String COMMAND_SETDATAEVENTENABLED = "SetDataEventEnabled";
    String COMMAND_GETRAWSENSORDATA = "GetRawSensorData";
    String COMMAND_GETREALTIMEDATAENABLED = "GetRealTimeDataEnabled";
    String COMMAND_SETREALTIMEDATAENABLED = "SetRealTimeDataEnabled";
    String COMMAND_GETSENSORBPP = "GetSensorBPP";
    String COMMAND_GETSENSORCOLOR = "GetSensorColor";
    String COMMAND_SETSENSORCOLOR = "SetSensorColor";
    String COMMAND_GETSENSORHEIGHT = "GetSensorHeight";
    String COMMAND_GETSENSORORIENTATION = "GetSensorOrientation";
    String COMMAND_SETSENSORORIENTATION = "SetSensorOrientation";
    String COMMAND_GETSENSORTYPE = "GetSensorType";
    String COMMAND_SETSENSORTYPE = "SetSensorType";
    String COMMAND_GETSENSORWIDTH = "GetSensorWidth";

    // METHODS
    String COMMAND_BEGINENROLLCAPTURE = "BeginEnrollCapture";
    String COMMAND_BEGINVERIFYCAPTURE = "BeginVerifyCapture";
    /**
     * ClearInput, GetAutoDisable, GetDataCount and the GetDataEventEnabled/SetDataEventEnabled
     * pair hold the same strings as the matching constants in IElectronicJournal.
     */
    String COMMAND_CLEARINPUT = "ClearInput";
    String COMMAND_CLEARINPUTPROPERTIES = "ClearInputProperties";
    String COMMAND_ENDCAPTURE = "EndCapture";
    String COMMAND_IDENTIFY = "Identify";
    String COMMAND_IDENTIFYMATCH = "IdentifyMatch";
    String COMMAND_PROCESSPREMATCHDATA = "ProcessPrematchData";
    String COMMAND_VERIFY = "Verify";
    String COMMAND_VERIFYMATCH = "VerifyMatch";
}
