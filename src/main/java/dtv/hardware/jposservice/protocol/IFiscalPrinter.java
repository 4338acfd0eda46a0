/*
 * Defines the command names, as String constants, for a JavaPOS fiscal printer: reading its
 * capabilities, reading and writing its properties, and calling its methods. Each command's text
 * is written in one place. Each value is the JavaPOS member name, with a Get or Set prefix for
 * capabilities and properties, or the bare name for methods. The interface has no methods and no
 * state, so implementing it and writing IFiscalPrinter.COMMAND_X give the same value. Each field
 * is a compile-time constant, so Java copies its value into the classes that use it, and changing
 * a value means recompiling those classes too.
 */
package dtv.hardware.jposservice.protocol;

// IFiscalPrinter implements the RPC specification that matches the JavaPOS standard definition.
// See the JavaPOS specification class definition.
public interface IFiscalPrinter {

    // Capabilities from POS for FiscalPrinter device
    public static final String COMMAND_GETCAPADDITIONALLINES = "GetCapAdditionalLines";
    /**
     * Capability commands only read a value, so each has a Get form and none has a Set form. Names
     * such as GetCapSetHeader ask whether a property can be set, and are still reads.
     */
    public static final String COMMAND_GETCAPAMOUNTADJUSTMENT = "GetCapAmountAdjustment";
    public static final String COMMAND_GETCAPAMOUNTNOTPAID = "GetCapAmountNotPaid";
    public static final String COMMAND_GETCAPCHECKTOTAL = "GetCapCheckTotal";
    public static final String COMMAND_GETCAPCOVERSENSOR = "GetCapCoverSensor";
    public static final String COMMAND_GETCAPDOUBLEWIDTH = "GetCapDoubleWidth";
    public static final String COMMAND_GETCAPDUPLICATERECEIPT = "GetCapDuplicateReceipt";
    public static final String COMMAND_GETCAPFIXEDOUTPUT = "GetCapFixedOutput";
    public static final String COMMAND_GETCAPHASVATTABLE = "GetCapHasVatTable";
    public static final String COMMAND_GETCAPINDEPENDENTHEADER = "GetCapIndependentHeader";
    public static final String COMMAND_GETCAPITEMLIST = "GetCapItemList";
    public static final String COMMAND_GETCAPJRNEMPTYSENSOR = "GetCapJrnEmptySensor";
    public static final String COMMAND_GETCAPJRNNEARENDSENSOR = "GetCapJrnNearEndSensor";
    public static final String COMMAND_GETCAPJRNPRESENT = "GetCapJrnPresent";
    public static final String COMMAND_GETCAPNONFISCALMODE = "GetCapNonFiscalMode";
    public static final String COMMAND_GETCAPORDERADJUSTMENTFIRST = "GetCapOrderAdjustmentFirst";
    public static final String COMMAND_GETCAPPERCENTADJUSTMENT = "GetCapPercentAdjustment";
    public static final String COMMAND_GETCAPPOSITIVEADJUSTMENT = "GetCapPositiveAdjustment";
    public static final String COMMAND_GETCAPPOWERLOSSREPORT = "GetCapPowerLossReport";
    public static final String COMMAND_GETCAPPREDEFINEDPAYMENTLINES = "GetCapPredefinedPaymentLines";
    public static final String COMMAND_GETCAPRECEIPTNOTPAID = "GetCapReceiptNotPaid";
    public static final String COMMAND_GETCAPRECEMPTYSENSOR = "GetCapRecEmptySensor";
    public static final String COMMAND_GETCAPRECNEARENDSENSOR = "GetCapRecNearEndSensor";
    public static final String COMMAND_GETCAPRECPRESENT = "GetCapRecPresent";
    public static final String COMMAND_GETCAPREMAININGFISCALMEMORY = "GetCapRemainingFiscalMemory";
    public static final String COMMAND_GETCAPRESERVEDWORD = "GetCapReservedWord";
    public static final String COMMAND_GETCAPSETHEADER = "GetCapSetHeader";
    /**
     * The value keeps POSID in capitals, as COMMAND_SETPOSID does. String.equals and a switch on
     * strings are case-sensitive, so GetCapSetPosId would not match it.
     */
    public static final String COMMAND_GETCAPSETPOSID = "GetCapSetPOSID";
    public static final String COMMAND_GETCAPSETSTOREFISCALID = "GetCapSetStoreFiscalID";
    public static final String COMMAND_GETCAPSETTRAILER = "GetCapSetTrailer";
    public static final String COMMAND_GETCAPSETVATTABLE = "GetCapSetVatTable";
    public static final String COMMAND_GETCAPSLPEMPTYSENSOR = "GetCapSlpEmptySensor";
    public static final String COMMAND_GETCAPSLPFISCALDOCUMENT = "GetCapSlpFiscalDocument";
    public static final String COMMAND_GETCAPSLPFULLSLIP = "GetCapSlpFullSlip";
    public static final String COMMAND_GETCAPSLPNEARENDSENSOR = "GetCapSlpNearEndSensor";
    public static final String COMMAND_GETCAPSLPPRESENT = "GetCapSlpPresent";
    public static final String COMMAND_GETCAPSLPVALIDATION = "GetCapSlpValidation";
    public static final String COMMAND_GETCAPSUBAMOUNTADJUSTMENT = "GetCapSubAmountAdjustment";
    public static final String COMMAND_GETCAPSUBPERCENTADJUSTMENT = "GetCapSubPercentAdjustment";
    /**
     * Subtotal has a lowercase t here and in the PrintRecSubtotal commands, which the constant
     * name cannot show, so copy the value rather than retyping it from the name.
     */
    public static final String COMMAND_GETCAPSUBTOTAL = "GetCapSubtotal";
    public static final String COMMAND_GETCAPTRAININGMODE = "GetCapTrainingMode";
    public static final String COMMAND_GETCAPVALIDATEJOURNAL = "GetCapValidateJournal";
    public static final String COMMAND_GETCAPXREPORT = "GetCapXReport";
    // Public properties for FiscalPrinter device
    public static final String COMMAND_GETAMOUNTDECIMALPLACE = "GetAmountDecimalPlace";
    /**
     * Properties that JavaPOS lets a caller change have a Set command next to their Get command:
     * AsyncMode, CheckTotal, DuplicateReceipt, FlagWhenIdle and SlipSelection. A property with
     * only a Get command, such as PrinterState, cannot be written through these constants.
     */
    public static final String COMMAND_GETASYNCMODE = "GetAsyncMode";
    public static final String COMMAND_SETASYNCMODE = "SetAsyncMode";
    public static final String COMMAND_GETCHECKTOTAL = "GetCheckTotal";
    public static final String COMMAND_SETCHECKTOTAL = "SetCheckTotal";
    public static final String COMMAND_GETCOUNTRYCODE = "GetCountryCode";
    public static final String COMMAND_GETCOVEROPEN = "GetCoverOpen";
    public static final String COMMAND_GETDAYOPENED = "GetDayOpened";
    public static final String COMMAND_GETDESCRIPTIONLENGTH = "GetDescriptionLength";
    public static final String COMMAND_GETDUPLICATERECEIPT = "GetDuplicateReceipt";
    public static final String COMMAND_SETDUPLICATERECEIPT = "SetDuplicateReceipt";
    public static final String COMMAND_GETERRORLEVEL = "GetErrorLevel";
    public static final String COMMAND_GETERROROUTID = "GetErrorOutID";
    public static final String COMMAND_GETERRORSTATE = "GetErrorState";
    public static final String COMMAND_GETERRORSTATION = "GetErrorStation";
    public static final String COMMAND_GETERRORSTRING = "GetErrorString";
    public static final String COMMAND_GETFLAGWHENIDLE = "GetFlagWhenIdle";
    public static final String COMMAND_SETFLAGWHENIDLE = "SetFlagWhenIdle";
    public static final String COMMAND_GETJRNEMPTY = "GetJrnEmpty";
    public static final String COMMAND_GETJRNNEAREND = "GetJrnNearEnd";
    public static final String COMMAND_GETMESSAGELENGTH = "GetMessageLength";
    public static final String COMMAND_GETNUMHEADERLINES = "GetNumHeaderLines";
    public static final String COMMAND_GETNUMTRAILERLINES = "GetNumTrailerLines";
    public static final String COMMAND_GETNUMVATRATES = "GetNumVatRates";
    public static final String COMMAND_GETOUTPUTID = "GetOutputID";
    public static final String COMMAND_GETPREDEFINEDPAYMENTLINES = "GetPredefinedPaymentLines";
    public static final String COMMAND_GETPRINTERSTATE = "GetPrinterState";
    public static final String COMMAND_GETQUANTITYDECIMALPLACES = "GetQuantityDecimalPlaces";
    public static final String COMMAND_GETQUANTITYLENGTH = "GetQuantityLength";
    public static final String COMMAND_GETRECEMPTY = "GetRecEmpty";
    public static final String COMMAND_GETRECNEAREND = "GetRecNearEnd";
    public static final String COMMAND_GETREMAININGFISCALMEMORY = "GetRemainingFiscalMemory";
    public static final String COMMAND_GETRESERVEDWORD = "GetReservedWord";
    public static final String COMMAND_GETSLPEMPTY = "GetSlpEmpty";
    public static final String COMMAND_GETSLPNEAREND = "GetSlpNearEnd";
    public static final String COMMAND_GETSLIPSELECTION = "GetSlipSelection";
    public static final String COMMAND_SETSLIPSELECTION = "SetSlipSelection";
    public static final String COMMAND_GETTRAININGMODEACTIVE = "GetTrainingModeActive";
    // Methods of FiscalPrinter device
    public static final String COMMAND_BEGINFISCALDOCUMENT = "BeginFiscalDocument";
    /**
     * Method commands carry the JavaPOS method name with no prefix. BeginFiscalReceipt and
     * EndFiscalReceipt, like the other Begin and End pairs, name the two calls that open and close
     * one document or mode, so the Begin command goes before its matching End command.
     */
    public static final String COMMAND_BEGINFISCALRECEIPT = "BeginFiscalReceipt";
    public static final String COMMAND_BEGINFIXEDOUTPUT = "BeginFixedOutput";
    public static final String COMMAND_BEGININSERTION = "BeginInsertion";
    public static final String COMMAND_BEGINITEMLIST = "BeginItemList";
    public static final String COMMAND_BEGINNONFISCAL = "BeginNonFiscal";
    public static final String COMMAND_BEGINREMOVAL = "BeginRemoval";
    public static final String COMMAND_BEGINTRAINING = "BeginTraining";
    public static final String COMMAND_CLEARERROR = "ClearError";
    public static final String COMMAND_CLEAROUTPUT = "ClearOutput";
    public static final String COMMAND_ENDFISCALDOCUMENT = "EndFiscalDocument";
    public static final String COMMAND_ENDFISCALRECEIPT = "EndFiscalReceipt";
    public static final String COMMAND_ENDFIXEDOUTPUT = "EndFixedOutput";
    public static final String COMMAND_ENDINSERTION = "EndInsertion";
    public static final String COMMAND_ENDITEMLIST = "EndItemList";
    public static final String COMMAND_ENDNONFISCAL = "EndNonFiscal";
    public static final String COMMAND_ENDREMOVAL = "EndRemoval";
    public static final String COMMAND_ENDTRAINING = "EndTraining";
    /**
     * GetData starts with Get but is a JavaPOS method, not a property read, so the prefix alone
     * does not tell methods from properties. GetDate, GetTotalizer, GetVatEntry, SetDate and the
     * other Set names in this block are methods in the same way.
     */
    public static final String COMMAND_GETDATA = "GetData";
    public static final String COMMAND_GETDATE = "GetDate";
    public static final String COMMAND_GETTOTALIZER = "GetTotalizer";
    public static final String COMMAND_GETVATENTRY = "GetVatEntry";
    public static final String COMMAND_PRINTDUPLICATERECEIPT = "PrintDuplicateReceipt";
    public static final String COMMAND_PRINTFISCALDOCUMENTLINE = "PrintFiscalDocumentLine";
    public static final String COMMAND_PRINTFIXEDOUTPUT = "PrintFixedOutput";
    public static final String COMMAND_PRINTNORMAL = "PrintNormal";
    public static final String COMMAND_PRINTPERIODICTOTALSREPORT = "PrintPeriodicTotalsReport";
    public static final String COMMAND_PRINTPOWERLOSSREPORT = "PrintPowerLossReport";
    public static final String COMMAND_PRINTRECITEM = "PrintRecItem";
    public static final String COMMAND_PRINTRECITEMADJUSTMENT = "PrintRecItemAdjustment";
    public static final String COMMAND_PRINTRECMESSAGE = "PrintRecMessage";
    public static final String COMMAND_PRINTRECNOTPAID = "PrintRecNotPaid";
    public static final String COMMAND_PRINTRECREFUND = "PrintRecRefund";
    public static final String COMMAND_PRINTRECSUBTOTAL = "PrintRecSubtotal";
    public static final String COMMAND_PRINTRECSUBTOTALADJUSTMENT = "PrintRecSubtotalAdjustment";
    public static final String COMMAND_PRINTRECTOTAL = "PrintRecTotal";
    public static final String COMMAND_PRINTRECVOID = "PrintRecVoid";
    /**
     * PrintRecVoidItem and the later PrintRecItemVoid are different strings with the words
     * swapped, so they are two separate commands and neither matches the other.
     */
    public static final String COMMAND_PRINTRECVOIDITEM = "PrintRecVoidItem";
    public static final String COMMAND_PRINTREPORT = "PrintReport";
    public static final String COMMAND_PRINTXREPORT = "PrintXReport";
    public static final String COMMAND_PRINTZREPORT = "PrintZReport";
    public static final String COMMAND_RESETPRINTER = "ResetPrinter";
    public static final String COMMAND_SETDATE = "SetDate";
    public static final String COMMAND_SETHEADERLINE = "SetHeaderLine";
    public static final String COMMAND_SETPOSID = "SetPOSID";
    public static final String COMMAND_SETSTOREFISCALID = "SetStoreFiscalID";
    public static final String COMMAND_SETTRAILERLINE = "SetTrailerLine";
    public static final String COMMAND_SETVATTABLE = "SetVatTable";
    public static final String COMMAND_SETVATVALUE = "SetVatValue";
    public static final String COMMAND_VERIFYITEM = "VerifyItem";
    // Capabilities from POS for FiscalPrinter device EXTENDED
    public static final String COMMAND_GETCAPADDITIONALHEADER = "GetCapAdditionalHeader";
    /**
     * The extended capability commands are read-only Get forms like the first block.
     * GetCapFiscalReceiptStation, GetCapFiscalReceiptType, GetCapSetCurrency and
     * GetCapTotalizerType each go with a property or method named further down.
     */
    public static final String COMMAND_GETCAPADDITIONALTRAILER = "GetCapAdditionalTrailer";
    public static final String COMMAND_GETCAPCHANGEDUE = "GetCapChangeDue";
    public static final String COMMAND_GETCAPEMPTYRECEIPTISVOIDABLE = "GetCapEmptyReceiptIsVoidable";
    public static final String COMMAND_GETCAPFISCALRECEIPTSTATION = "GetCapFiscalReceiptStation";
    public static final String COMMAND_GETCAPFISCALRECEIPTTYPE = "GetCapFiscalReceiptType";
    public static final String COMMAND_GETCAPMULTICONTRACTOR = "GetCapMultiContractor";
    public static final String COMMAND_GETCAPONLYVOIDLASTITEM = "GetCapOnlyVoidLastItem";
    public static final String COMMAND_GETCAPPACKAGEADJUSTMENT = "GetCapPackageAdjustment";
    public static final String COMMAND_GETCAPPOSTPRELINE = "GetCapPostPreLine";
    public static final String COMMAND_GETCAPSETCURRENCY = "GetCapSetCurrency";
    public static final String COMMAND_GETCAPTOTALIZERTYPE = "GetCapTotalizerType";
    // Public properties for FiscalPrinter device EXTENDED
    public static final String COMMAND_GETACTUALCURRENCY = "GetActualCurrency";
    /**
     * Every extended property here except ActualCurrency has both a Get and a Set command, so
     * adding a writable property means adding both strings.
     */
    public static final String COMMAND_GETADDITIONALHEADER = "GetAdditionalHeader";
    public static final String COMMAND_SETADDITIONALHEADER = "SetAdditionalHeader";
    public static final String COMMAND_GETADDITIONALTRAILER = "GetAdditionalTrailer";
    public static final String COMMAND_SETADDITIONALTRAILER = "SetAdditionalTrailer";
    public static final String COMMAND_GETCHANGEDUE = "GetChangeDue";
    public static final String COMMAND_SETCHANGEDUE = "SetChangeDue";
    /**
     * ContractorId ends in a lowercase d, unlike POSID and StoreFiscalID, and matching is exact,
     * so copy each spelling as it stands.
     */
    public static final String COMMAND_GETCONTRACTORID = "GetContractorId";
    public static final String COMMAND_SETCONTRACTORID = "SetContractorId";
    public static final String COMMAND_GETDATETYPE = "GetDateType";
    public static final String COMMAND_SETDATETYPE = "SetDateType";
    public static final String COMMAND_GETFISCALRECEIPTSTATION = "GetFiscalReceiptStation";
    public static final String COMMAND_SETFISCALRECEIPTSTATION = "SetFiscalReceiptStation";
    public static final String COMMAND_GETFISCALRECEIPTTYPE = "GetFiscalReceiptType";
    public static final String COMMAND_SETFISCALRECEIPTTYPE = "SetFiscalReceiptType";
    public static final String COMMAND_GETMESSAGETYPE = "GetMessageType";
    public static final String COMMAND_SETMESSAGETYPE = "SetMessageType";
    public static final String COMMAND_GETPOSTLINE = "GetPostLine";
    public static final String COMMAND_SETPOSTLINE = "SetPostLine";
    public static final String COMMAND_GETPRELINE = "GetPreLine";
    public static final String COMMAND_SETPRELINE = "SetPreLine";
    public static final String COMMAND_GETTOTALIZERTYPE = "GetTotalizerType";
    public static final String COMMAND_SETTOTALIZERTYPE = "SetTotalizerType";
    // Methods of FiscalPrinter device EXTENDED
    public static final String COMMAND_SETCURRENCY = "SetCurrency";
    /**
     * SetCurrency, just before this, is a method despite its Set prefix. It goes with the
     * GetCapSetCurrency capability, not with a GetCurrency command, and the current value is read
     * through GetActualCurrency.
     */
    public static final String COMMAND_PRINTRECCASH = "PrintRecCash";
    /**
     * PrintRecItemFuel is in this block, but its void command, PrintRecItemFuelVoid, comes after
     * the next heading.
     */
    public static final String COMMAND_PRINTRECITEMFUEL = "PrintRecItemFuel";
    // Methods of FiscalPrinter device
    public static final String COMMAND_PRINTRECITEMFUELVOID = "PrintRecItemFuelVoid";
    public static final String COMMAND_PRINTRECPACKAGEADJUSTMENT = "PrintRecPackageAdjustment";
    /**
     * PrintRecPackageAdjustVoid and PrintRecSubtotalAdjustVoid shorten Adjustment to Adjust, while
     * PrintRecPackageAdjustment and PrintRecSubtotalAdjustment keep the full word, so each must be
     * copied exactly.
     */
    public static final String COMMAND_PRINTRECPACKAGEADJUSTVOID = "PrintRecPackageAdjustVoid";
    public static final String COMMAND_PRINTRECREFUNDVOID = "PrintRecRefundVoid";
    public static final String COMMAND_PRINTRECSUBTOTALADJUSTVOID = "PrintRecSubtotalAdjustVoid";
    public static final String COMMAND_PRINTRECTAXID = "PrintRecTaxID";
    /**
     * This value ends in Places, while COMMAND_GETAMOUNTDECIMALPLACE in the properties block ends
     * in Place. They are two different strings, and code comparing against one will not match a
     * message carrying the other.
     */
    public static final String COMMAND_GETAMOUNTDECIMALPLACES = "GetAmountDecimalPlaces";
    public static final String COMMAND_GETCAPPOSITIVESUBTOTALADJUSTMENT =
            "GetCapPositiveSubtotalAdjustment";
    /**
     * By name, PrintRecItemVoid, PrintRecItemAdjustmentVoid and PrintRecItemRefundVoid pair with
     * PrintRecItem, PrintRecItemAdjustment and PrintRecItemRefund. PrintRecItemVoid is still a
     * separate string from PrintRecVoidItem.
     */
    public static final String COMMAND_PRINTRECITEMVOID = "PrintRecItemVoid";
    public static final String COMMAND_PRINTRECITEMADJUSTMENTVOID = "PrintRecItemAdjustmentVoid";
    /**
     * PrintRecItemRefund is a different command from PrintRecRefund in the methods block, and an
     * exact comparison treats the two as unrelated.
     */
    public static final String COMMAND_PRINTRECITEMREFUND = "PrintRecItemRefund";
    public static final String COMMAND_PRINTRECITEMREFUNDVOID = "PrintRecItemRefundVoid";
}
