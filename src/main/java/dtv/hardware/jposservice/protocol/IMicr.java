/*
 * Holds only String constants that name one device's commands, with no methods or state. In an
 * interface each field is implicitly public, static and final. Each value is a compile-time
 * constant, so its text is copied into any class that reads it, and a changed value reaches that
 * class only after that class is recompiled.
 */
package dtv.hardware.jposservice.protocol;

/**
 * This interface defines a set of command name constants used by the
 * service.
 */
public interface IMicr {

    public static final String COMMAND_GETCAPVALIDATIONDEVICE = "GetCapValidationDevice";
    public static final String COMMAND_GETAUTODISABLE = "GetAutoDisable";
    public static final String COMMAND_SETAUTODISABLE = "SetAutoDisable";
    public static final String COMMAND_GETACCOUNTNUMBER = "GetAccountNumber";
    public static final String COMMAND_GETAMOUNT = "GetAmount";
    public static final String COMMAND_GETBANKNUMBER = "GetBankNumber";
    public static final String COMMAND_GETCHECKTYPE = "GetCheckType";
    public static final String COMMAND_GETCOUNTRYCODE = "GetCountryCode";
    public static final String COMMAND_GETDATACOUNT = "GetDataCount";
    public static final String COMMAND_GETDATAEVENTENABLED = "GetDataEventEnabled";
    public static final String COMMAND_SETDATAEVENTENABLED = "SetDataEventEnabled";
    public static final String COMMAND_GETEPC = "GetEPC";
    public static final String COMMAND_GETRAWDATA = "GetRawData";
    public static final String COMMAND_GETSERIALNUMBER = "GetSerialNumber";
    public static final String COMMAND_GETTRANSITNUMBER = "GetTransitNumber";
    /**
     * BeginInsertion, BeginRemoval, EndInsertion and EndRemoval have the same field names and
     * values in IPosPrinter. A class implementing both interfaces must qualify them, as
     * IMicr.COMMAND_BEGININSERTION, or the compiler rejects the reference as ambiguous.
     */
    public static final String COMMAND_BEGININSERTION = "BeginInsertion";
    public static final String COMMAND_BEGINREMOVAL = "BeginRemoval";
    public static final String COMMAND_CLEARINPUT = "ClearInput";
    public static final String COMMAND_ENDINSERTION = "EndInsertion";
    public static final String COMMAND_ENDREMOVAL = "EndRemoval";
    public static final String COMMAND_CANCELACTION = "CancelAction";
    public static final String COMMAND_CLEARINPUTPROPERTIES = "ClearInputProperties";
}
