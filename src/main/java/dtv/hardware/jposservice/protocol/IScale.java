/*
 * Names one device's commands as String constants and has no behaviour of its own. Some value
 * names come as a Get and Set pair, others only as a Get, and capability queries start with GetCap
 * and never have a Set form here. The remaining names, such as ReadWeight, ZeroScale and
 * DisplayText, are plain actions. The kinds are not grouped: GetCap names appear in three separate
 * runs, so a search by prefix finds them more reliably than reading one block.
 */
package dtv.hardware.jposservice.protocol;

/**
 * This interface defines a set of command name constants used by the
 * service.
 */
public interface IScale {

    /**
     * GetCapDisplay and GetCapDisplayText further down are separate names. Neither has a Set form,
     * which holds for every GetCap name in this interface.
     */
    public static final String COMMAND_GETCAPDISPLAY = "GetCapDisplay";
    public static final String COMMAND_GETMAXIMUMWEIGHT = "GetMaximumWeight";
    public static final String COMMAND_GETWEIGHTUNIT = "GetWeightUnit";
    public static final String COMMAND_READWEIGHT = "ReadWeight";
    public static final String COMMAND_GETCAPDISPLAYTEXT = "GetCapDisplayText";
    public static final String COMMAND_GETCAPPRICECALCULATING = "GetCapPriceCalculating";
    public static final String COMMAND_GETCAPTAREWEIGHT = "GetCapTareWeight";
    public static final String COMMAND_GETCAPZEROSCALE = "GetCapZeroScale";
    public static final String COMMAND_GETASYNCMODE = "GetAsyncMode";
    public static final String COMMAND_SETASYNCMODE = "SetAsyncMode";
    public static final String COMMAND_GETAUTODISABLE = "GetAutoDisable";
    public static final String COMMAND_SETAUTODISABLE = "SetAutoDisable";
    /**
     * GetDataCount has no Set form, while DataEventEnabled just below has both a Get and a Set
     * name.
     */
    public static final String COMMAND_GETDATACOUNT = "GetDataCount";
    public static final String COMMAND_GETDATAEVENTENABLED = "GetDataEventEnabled";
    public static final String COMMAND_SETDATAEVENTENABLED = "SetDataEventEnabled";
    public static final String COMMAND_GETMAXDISPLAYTEXTCHARS = "GetMaxDisplayTextChars";
    public static final String COMMAND_GETSALESPRICE = "GetSalesPrice";
    public static final String COMMAND_GETTAREWEIGHT = "GetTareWeight";
    public static final String COMMAND_SETTAREWEIGHT = "SetTareWeight";
    public static final String COMMAND_GETUNITPRICE = "GetUnitPrice";
    public static final String COMMAND_SETUNITPRICE = "SetUnitPrice";
    public static final String COMMAND_CLEARINPUT = "ClearInput";
    public static final String COMMAND_DISPLAYTEXT = "DisplayText";
    public static final String COMMAND_ZEROSCALE = "ZeroScale";
    public static final String COMMAND_GETCAPSTATUSUPDATE = "GetCapStatusUpdate";
    public static final String COMMAND_GETSCALELIVEWEIGHT = "GetScaleLiveWeight";
    public static final String COMMAND_GETSTATUSNOTIFY = "GetStatusNotify";
    public static final String COMMAND_SETSTATUSNOTIFY = "SetStatusNotify";
    public static final String COMMAND_GETZEROVALID = "GetZeroValid";
    public static final String COMMAND_SETZEROVALID = "SetZeroValid";
    /**
     * Capability queries resume here. Several of them pair with an action or Set name below, for
     * example GetCapFreezeValue with FreezeValue and GetCapSpecialTare with SetSpecialTare.
     */
    public static final String COMMAND_GETCAPFREEZEVALUE = "GetCapFreezeValue";
    public static final String COMMAND_GETCAPREADLIVEWEIGHTWITHTARE = "GetCapReadLiveWeightWithTare";
    public static final String COMMAND_GETCAPSETPRICECALCULATIONMODE = "GetCapSetPriceCalculationMode";
    public static final String COMMAND_GETCAPSETUNITPRICEWITHWEIGHTUNIT = "GetCapSetUnitPriceWithWeightUnit";
    public static final String COMMAND_GETCAPSPECIALTARE = "GetCapSpecialTare";
    public static final String COMMAND_GETCAPTAREPRIORITY = "GetCapTarePriority";
    public static final String COMMAND_GETMINIMUMWEIGHT = "GetMinimumWeight";
    /**
     * From here on, the Set names have no Get counterpart, unlike SetTareWeight or SetUnitPrice
     * above, so a Set prefix alone does not mark one half of a property pair.
     */
    public static final String COMMAND_DOPRICECALCULATING = "DoPriceCalculating";
    public static final String COMMAND_FREEZEVALUE = "FreezeValue";
    public static final String COMMAND_READLIVEWEIGHTWITHTARE = "ReadLiveWeightWithTare";
    public static final String COMMAND_SETPRICECALCULATIONMODE = "SetPriceCalculationMode";
    public static final String COMMAND_SETSPECIALTARE = "SetSpecialTare";
    public static final String COMMAND_SETTAREPRIOITY = "SetTarePrioity";
    public static final String COMMAND_SETUNITPRICEWITHWEIGHTUNIT = "SetUnitPriceWithWeightUnit";

}
