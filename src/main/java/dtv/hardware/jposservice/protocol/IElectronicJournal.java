/*
 * Collects the command names for an electronic journal as string constants: capability checks
 * prefixed GetCap, property getters and setters, and methods for markers, for printing and
 * querying stored content, and for handling the medium. Each value is the constant name in mixed
 * case after COMMAND_. As compile-time constants, they are copied into any class that uses them,
 * so changing a value requires recompiling the callers.
 */
package dtv.hardware.jposservice.protocol;

/**
 * Constant sets to ease construction of messages to JPOS.
 * <p>
 * Defines commands for electronic journals.
 */
public interface IElectronicJournal {

    // CAPABILITIES
    String COMMAND_GETCAPADDMARKER = "GetCapAddMarker";
    String COMMAND_GETCAPERASABLEMEDIUM = "GetCapErasableMedium";
    String COMMAND_GETCAPINITIALIZEMEDIUM = "GetCapInitializeMedium";
    String COMMAND_GETCAPMEDIUMISAVAILABLE = "GetCapMediumIsAvailable";
    String COMMAND_GETCAPPRINTCONTENT = "GetCapPrintContent";
    String COMMAND_GETCAPPRINTCONTENTFILE = "GetCapPrintContentFile";
    String COMMAND_GETCAPRETRIEVECURRENTMARKER = "GetCapRetrieveCurrentMarker";
    String COMMAND_GETCAPRETRIEVEMARKER = "GetCapRetrieveMarker";
    /**
     * RetrieveMarkerByDateTime and RetrieveMarkersDateTime differ only in "By" and the plural "s",
     * so pick the constant carefully; each has its own GetCap query.
     */
    String COMMAND_GETCAPRETRIEVEMARKERBYDATETIME = "GetCapRetrieveMarkerByDateTime";
    String COMMAND_GETCAPRETRIEVEMARKERSDATETIME = "GetCapRetrieveMarkersDateTime";
    String COMMAND_GETCAPSTATION = "GetCapStation";
    String COMMAND_GETCAPSTORAGEENABLED = "GetCapStorageEnabled";
    String COMMAND_GETCAPSUSPENDPRINTCONTENT = "GetCapSuspendPrintContent";
    String COMMAND_GETCAPSUSPENDQUERYCONTENT = "GetCapSuspendQueryContent";
    String COMMAND_GETCAPWATERMARK = "GetCapWaterMark";

    // PROPERTIES
    String COMMAND_GETASYNCMODE = "GetAsyncMode";
    /**
     * A writable property has its Set command directly after the Get one; read-only properties
     * such as GetMediumFreeSpace, GetMediumID and GetSuspended have no setter.
     */
    String COMMAND_SETASYNCMODE = "SetAsyncMode";
    String COMMAND_GETAUTODISABLE = "GetAutoDisable";
    String COMMAND_SETAUTODISABLE = "SetAutoDisable";
    String COMMAND_GETDATACOUNT = "GetDataCount";
    String COMMAND_GETDATAEVENTENABLED = "GetDataEventEnabled";
    String COMMAND_SETDATAEVENTENABLED = "SetDataEventEnabled";
    String COMMAND_GETFLAGWHENIDLE = "GetFlagWhenIdle";
    String COMMAND_SETFLAGWHENIDLE = "SetFlagWhenIdle";
    String COMMAND_GETMEDIUMFREESPACE = "GetMediumFreeSpace";
    String COMMAND_GETMEDIUMID = "GetMediumID";
    String COMMAND_GETMEDIUMISAVAILABLE = "GetMediumIsAvailable";
    String COMMAND_GETMEDIUMSIZE = "GetMediumSize";
    String COMMAND_GETOUTPUTID = "GetOutputID";
    String COMMAND_GETSTATION = "GetStation";
    String COMMAND_SETSTATION = "SetStation";
    String COMMAND_GETSTORAGEENABLED = "GetStorageEnabled";
    String COMMAND_SETSTORAGEENABLED = "SetStorageEnabled";
    String COMMAND_GETSUSPENDED = "GetSuspended";
    String COMMAND_GETWATERMARK = "GetWaterMark";
    String COMMAND_SETWATERMARK = "SetWaterMark";

    // METHODS
    String COMMAND_ADDMARKER = "AddMarker";
    /**
     * Print content and query content each have cancel, suspend and resume commands, and the
     * suspend ones pair with the GetCapSuspendPrintContent and GetCapSuspendQueryContent
     * capability queries.
     */
    String COMMAND_CANCELPRINTCONTENT = "CancelPrintContent";
    String COMMAND_CANCELQUERYCONTENT = "CancelQueryContent";
    /**
     * ClearInput and ClearOutput are separate commands. ClearInput, GetAutoDisable, GetDataCount
     * and the data-event pair use the same strings as in IBiometrics.
     */
    String COMMAND_CLEARINPUT = "ClearInput";
    String COMMAND_CLEAROUTPUT = "ClearOutput";
    String COMMAND_ERASEMEDIUM = "EraseMedium";
    String COMMAND_INITIALIZEMEDIUM = "InitializeMedium";
    String COMMAND_PRINTCONTENT = "PrintContent";
    String COMMAND_PRINTCONTENTFILE = "PrintContentFile";
    String COMMAND_QUERYCONTENT = "QueryContent";
    String COMMAND_RESUMEPRINTCONTENT = "ResumePrintContent";
    String COMMAND_RESUMEQUERYCONTENT = "ResumeQueryContent";
    String COMMAND_RETRIEVECURRENTMARKER = "RetrieveCurrentMarker";
    String COMMAND_RETRIEVEMARKER = "RetrieveMarker";
    String COMMAND_RETRIEVEMARKERBYDATETIME = "RetrieveMarkerByDateTime";
    String COMMAND_RETRIEVEMARKERSDATETIME = "RetrieveMarkersDateTime";
    String COMMAND_SUSPENDPRINTCONTENT = "SuspendPrintContent";
    String COMMAND_SUSPENDQUERYCONTENT = "SuspendQueryContent";
}
