package dtv.hardware.fiscal;

/**
 * Constant values for the DtvFiscalPrinter and implementing classes.
 */

public interface DtvFiscalPrinterConst {

    /**
     * Transaction property names used to store fiscal information.
     */
    public static final String TRAN_PROP_FP_DAILY_TOTAL_SALES = "FP_DAILY_TOTAL_SALES";
    public static final String TRAN_PROP_FP_DAILY_TOTAL_RETURNS = "FP_DAILY_TOTAL_RETURNS";
    public static final String TRAN_PROP_FP_DAILY_TOTAL_VOIDS = "FP_DAILY_TOTAL_VOIDS";
    public static final String TRAN_PROP_FP_RETURN_FISCAL_RECEIPT_ID = "FP_RETURN_FISCAL_RECEIPT_ID";
    /**
     * Additional receipt ids are stored under this prefix plus a caller-supplied suffix, so one
     * transaction can hold several ids without a fixed key list.
     */
    public static final String TRAN_PROP_FP_ADDITIONAL_FISCAL_RECEIPT_ID_PREFIX = "FP_ADD_FISCAL_RECEIPT_ID_";
    public static final String TRAN_PROP_FP_FISCAL_RECEIPT_DATE_TIME = "FP_FISCAL_RECEIPT_DATE";
    public static final String TRAN_PROP_FP_RETURN_FISCAL_RECEIPT_DATE_TIME = "FP_RETURN_FISCAL_RECEIPT_DATE";
    /**
     * Unlike the receipt id prefix above, this prefix has no trailing underscore, so whatever
     * suffix is appended runs straight onto "DATE".
     */
    public static final String TRAN_PROP_FP_ADDITIONAL_FISCAL_RECEIPT_DATE_TIME_PREFIX = "FP_ADD_FISCAL_RECEIPT_DATE";

    public static final String TRAN_PROP_FP_ORIG_RECEIPT = "FP_ORIG_RECEIPT";
    public static final String TRAN_PROP_FP_ORIG_SESSION = "FP_ORIG_SESSION";
    public static final String TRAN_PROP_FP_ORIG_DATE = "FP_ORIG_DATE";
    public static final String TRAN_PROP_FP_ORIG_DEVICE = "FP_ORIG_DEVICE";
    public static final String TRAN_PROP_FP_ORIG_NO_INFO = "FP_ORIG_NO_INFO";
    public static final String TRAN_PROP_FP_TAX_ID = "FP_TAX_ID";

    public static final String TRAN_PROP_FP_SALE_LOTTERY_CODE = "FP_SALE_LOTTERY_CODE";
    public static final String TRAN_PROP_FP_RETURN_LOTTERY_CODE = "FP_RETURN_LOTTERY_CODE";
    public static final String TRAN_PROP_FP_LOTTERY_STATUS = "FP_LOTTERY_STATUS";
    public static final String TRAN_PROP_FP_LOTTERY_RETURN_STATUS = "FP_LOTTERY_RETURN_STATUS";

    /**
     * The constant name says digital copy but the stored key says email; existing stored
     * properties are matched by the string value, so the value must stay as it is.
     */
    public static final String TRAN_PROP_FP_DIGITAL_COPY_STATUS = "FP_EMAIL_STATUS"; 
    public static final String TRAN_PROP_FP_DIGITAL_COPY_RETURN_STATUS = "FP_EMAIL_RETURN_STATUS"; 
     
    /**
     * Check type passed as argCheckType to getCapCheckReceiptStatus, buildCheckReceiptStatus and
     * getCheckReceiptStatus on IDtvFiscalDevice.
     */
    public static final String RECEIPT_CHECK_LOTTERY_STATUS = "RECEIPT_CHECK_LOTTERY_STATUS";
    public static final String RECEIPT_CHECK_DIGITAL_STATUS = "RECEIPT_CHECK_DIGITAL_STATUS";
    
   
    
    /**
     * Command names passed to the fiscal printer driver; they must match the driver's command
     * names exactly, including case.
     */
    public static final String JPOS_COMMAND_PRINTRECITEMADJUSTMENT = "printRecItemAdjustment";
    public static final String JPOS_COMMAND_PRINTRECITEMADJUSTMENTVOID = "printRecItemAdjustmentVoid";
    public static final String JPOS_COMMAND_PRINTRECSUBTOTALADJUSTMENT = "printRecSubtotalAdjustment";
    public static final String JPOS_COMMAND_PRINTRECMESSAGE = "printRecMessage";
    public static final String JPOS_COMMAND_PRINTRECREFUND = "printRecRefund";
    public static final String JPOS_COMMAND_PRINTRECTOTAL = "printRecTotal";
    public static final String JPOS_COMMAND_SETFISCALRECEIPTTYPE = "setFiscalReceiptType";
    public static final String JPOS_COMMAND_PRINTRECCASH = "printRecCash";
    public static final String JPOS_COMMAND_PRINTRECVOIDITEM = "printRecVoidItem";
    public static final String JPOS_COMMAND_PRINTRECVOID = "printRecVoid";
    public static final String JPOS_COMMAND_SETDATE = "setDate";
    public static final String JPOS_COMMAND_PRINTNORMAL = "printNormal";
    public static final String JPOS_COMMAND_PRINTRECITEM = "printRecItem";

    public static final String JPOS_COMMAND_PRINTRECTAXID = "printRecTaxId";
    /**
     * Negative data id, kept out of the range of the standard JavaPOS getData ids so it cannot
     * collide with them.
     */
    public static final int JPOS_GD_FISCAL_REC_DATE_TIME = -37001;
    
    public static final String JPOS_COMMAND_SETPRINTERSTATE             = "setPrinterState"; // Set the operating state of the printer
    public static final String JPOS_COMMAND_CHANGETRAININGMODE          = "changeTrainingMode"; // Set the fiscal printer in training mode or normal mode
    public static final String JPOS_COMMAND_VOIDRECEIPT                 = "voidReceipt"; // Request to void a receipt
    public static final String JPOS_COMMAND_QUERYCONTENT                = "queryContent"; // Queries the content of the receipt currently being printed
    public static final String JPOS_COMMAND_PRINTCONTENT                = "printContent"; // Retries to print the content for abnormal TMs
    public static final String JPOS_COMMAND_RESETPRINTER                = "resetPrinter"; // Tries to return the printer back to its ‘normal’ or previous state
    public static final String JPOS_COMMAND_CLEARERROR                  = "clearError"; // Tries to clear an ‘abnormal’ printer situation (e.g. paper out)
    public static final String JPOS_COMMAND_SETHEADERLINE               = "setHeaderLine"; // Passes flexible header line data to an documentPrinter
    public static final String JPOS_COMMAND_SETRECEIPTHEADERLOGO        = "setReceiptHeaderLogo"; //Prints a logo on a receipt header, e.g. a POS name, if not fully uploaded to the printer previously
    public static final String JPOS_COMMAND_SETIMAGESTOPRINTERSTORAGE   = "setImagesToPrinterStorage"; // Upload a set image types to the printer memory
    public static final String JPOS_COMMAND_SETDATETIME                 = "setPrinterDateTime"; // Sets the date and time in the printer
    public static final String JPOS_COMMAND_SETPOSID                    = "setPrinterPosID"; // Sets the POS ID associated with this transaction
    public static final String JPOS_COMMAND_SETPRELINE                  = "setPreLine"; // Sets pre-line information
    public static final String JPOS_COMMAND_SETPOSTLINE                 = "setPostLine"; // Sets postline information
    public static final String JPOS_COMMAND_SETVAT                      = "setPrinterVat"; // Sends the VAT table to the printer
    public static final String JPOS_COMMAND_PRINTZREPORT                = "printZReport"; // Prints a fiscal Z report
    public static final String JPOS_COMMAND_PRINTXREPORT                = "printXReport"; // Prints a fiscal X report
    public static final String JPOS_COMMAND_PRINTMREPORT                = "printMReport"; // Prints a fiscal M report (garbage collection)
    public static final String JPOS_COMMAND_GETRECEMPTY                 = "getRecEmpty"; // Checks for paper out
    public static final String JPOS_COMMAND_GETRECNEAREND               = "getRecNearEnd"; // Checks for paper near end
    public static final String JPOS_COMMAND_GETDATETIME                 = "getDateTime"; // Gets the current date and time of within the printer
    public static final String JPOS_COMMAND_CHECKVATENTRIES             = "getVatEntries"; // Checks if any VAT entries are currently present within the printer
    public static final String JPOS_COMMAND_GETDAYOPENED                = "getDayOpened"; // Determines whether the printer(time frame) is currently opened or closed
    public static final String JPOS_COMMAND_GETPRESENT                  = "getPresent"; // Checks whether the fiscal printer is physically present  
    public static final String JPOS_COMMAND_EXCLUSIVEWKUSE              = "setExclusiveWorkstationUse"; //Allows exclusive access to one POS workstation when working with a fiscal printer
    public static final String JPOS_COMMAND_RELEASEEXCLUSIVEWKUSE       = "releaseExclusiveWorkstationUse"; // Release an exclusive POS workstation use of a fiscal printer
    /**
     * These two commands have no comment of their own; like the rest they are plain string
     * identifiers sent to the device.
     */
    public static final String JPOS_COMMAND_POST_FISCAL_RECEIPT         = "postFiscalReceipt";
    public static final String JPOS_COMMAND_POST_FISCAL_TRANSACTION     = "postFiscalTransaction";
}
