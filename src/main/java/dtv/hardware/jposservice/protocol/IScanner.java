/*
 * Names one device's commands as String constants. Several of them, such as GetAutoDisable,
 * GetDataCount and ClearInput, repeat names and values found in IMicr and IScale, so a class
 * implementing more than one of these interfaces must qualify them by interface.
 */
package dtv.hardware.jposservice.protocol;

/**
 * This interface defines a set of command name constants used by the
 * service.
 */
public interface IScanner {

    public static final String COMMAND_GETAUTODISABLE = "GetAutoDisable";
    public static final String COMMAND_SETAUTODISABLE = "SetAutoDisable";
    public static final String COMMAND_GETDATACOUNT = "GetDataCount";
    public static final String COMMAND_GETDATAEVENTENABLED = "GetDataEventEnabled";
    public static final String COMMAND_SETDATAEVENTENABLED = "SetDataEventEnabled";
    /**
     * DecodeData has Get and Set forms, like AutoDisable and DataEventEnabled; the three ScanData
     * names that follow are Get-only.
     */
    public static final String COMMAND_GETDECODEDATA = "GetDecodeData";
    public static final String COMMAND_SETDECODEDATA = "SetDecodeData";
    public static final String COMMAND_GETSCANDATA = "GetScanData";
    public static final String COMMAND_GETSCANDATALABEL = "GetScanDataLabel";
    public static final String COMMAND_GETSCANDATATYPE = "GetScanDataType";
    public static final String COMMAND_CLEARINPUT = "ClearInput";
    public static final String COMMAND_CLEARINPUTPROPERTIES = "ClearInputProperties";

}
