package dtv.hardware.fiscal;

import dtv.barcode.BarcodeType;
import dtv.data2.access.DataFactory;
import dtv.docbuilding.IBarcodeElement;
import dtv.docbuilding.IDocElement;
import dtv.docbuilding.IPageBreakElement;
import dtv.docbuilding.IPictureElement;
import dtv.docbuilding.IPrintablePosDocument;
import dtv.docbuilding.ITextElement;
import dtv.docbuilding.types.DocBuilderAlignmentType;
import dtv.event.Eventor;
import dtv.hardware.barcode.BarcodeTranslator;
import dtv.hardware.fiscal.elements.FiscalDocElementCommand;
import dtv.hardware.fiscal.elements.FiscalGetDataCommand;
import dtv.hardware.fiscal.elements.FiscalJposCommand;
import dtv.hardware.fiscal.elements.FiscalJposDirectIOCommand;
import dtv.hardware.fiscal.request.FiscalPrinterRequest;
import dtv.hardware.posprinting.PageBreakException;
import dtv.hardware.posprinting.PosPrinterException;
import dtv.hardware.posprinting.PrintParser;
import dtv.hardware.rcptbuilding.IRcpt;
import dtv.hardware.rcptbuilding.IRcptBuilder;
import dtv.hardware.service.posprinter.PrintParseJposException;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.types.HardwareFamilyTypeConstants;
import dtv.hardware.types.HardwareType;
import dtv.i18n.FormattableFactory;
import dtv.i18n.FormatterType;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.pos.common.CommonHelper;
import dtv.pos.common.ConfigurationMgr;
import dtv.pos.common.TransactionType;
import dtv.pos.framework.tax.ITaxHelper;
import dtv.pos.iframework.ILocationFactory;
import dtv.pos.iframework.assistance.ITrainingModeHelper;
import dtv.pos.iframework.hardware.AlignmentType;
import dtv.pos.iframework.security.StationState;
import dtv.util.CharUtils;
import dtv.util.IDateTimeProvider;
import dtv.util.NumberUtils;
import dtv.util.StringUtils;
import dtv.util.config.ConfigUtils;
import dtv.xst.dao.tax.ITaxGroup;
import dtv.xst.dao.tax.ITaxGroupRule;
import dtv.xst.dao.tax.ITaxLocation;
import dtv.xst.dao.tax.ITaxRateRule;
import dtv.xst.dao.tax.ITaxRule;
import dtv.xst.dao.tax.TaxGroupId;
import dtv.xst.dao.tnd.TenderStatus;
import dtv.xst.dao.trl.IRetailPriceModifier;
import dtv.xst.dao.trl.IRetailTransaction;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.trl.ISaleTaxModifier;
import dtv.xst.dao.trl.RetailPriceModifierReasonCode;
import dtv.xst.dao.trl.SaleItemType;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import jpos.FiscalPrinter;
import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;

import org.apache.log4j.Logger;

/**
 * The Class DtvFiscalDevice.
 * 
 */
public class DtvFiscalDevice extends AbstractDtvRemotableJposDevice<IStateLevelCallback>
		implements IDtvFiscalDevice, DtvFiscalPrinterConst {

	/** The logger_. */
	protected static final Logger logger_ = Logger
			.getLogger(DtvFiscalDevice.class);

	/**
	 * Layout used both to parse the printer's date and to build the date sent to it;
	 * datetimeformat_ starts out with this value.
	 */
	protected static final String JPOS_DATE_FORMAT = "ddMMyyyyHHmm";
	/** The descriptionlength_. */
	private static final int DEFAULT_DESCRIPTION_LEN = 32;
	/** The messagelength_. */
	private static final int DEFAULT_MESSAGE_LEN = 40;

	private static final String DEFAULT_RCPT_SET_RECEIPT_HEADER = "FISCAL.SET_RECEIPT_HEADER";
	private static final String DEFAULT_RCPT_LINE_ITEM_PRE = "FISCAL.LINE_ITEM_PRE";
	private static final String DEFAULT_RCPT_LINE_ITEM_SKIP_DISC_PRE = "FISCAL.LINE_ITEM_SKIP_DISC_PRE";
	private static final String DEFAULT_RCPT_LINE_ITEM_POST = "FISCAL.LINE_ITEM_POST";
	private static final String DEFAULT_RCPT_ROUNDING_INFO = "FISCAL.ROUNDING_INFO";
	private static final String DEFAULT_RCPT_TRANS_FOOTER = "FISCAL.TRANS_FOOTER";
	private static final String DEFAULT_RCPT_DISCOUNT_DESCRIPTION = "FISCAL.DISCOUNT_DESCRIPTION";
	private static final String DEFAULT_RCPT_LINE_ITEM_DESCRIPTION = "FISCAL.LINE_ITEM_DESCRIPTION";
	private static final String DEFAULT_RCPT_TENDER_DESCRIPTION = "FISCAL.TENDER_DESCRIPTION";

	@Inject
	protected FormattableFactory ff_;

	@Inject
	protected IRcptBuilder rcptBuilder_;

	// Provide access to both store property and station id
	@Inject
	protected StationState _stationState;

	// Provide access to LocationFactory
	@Inject
	protected ILocationFactory _locationFactory;

	@Inject
	private ITrainingModeHelper _trainingModeHelper;

	// Provide access to transaction date
	@Inject
	private IDateTimeProvider _transDateProvider;

	/** The loged sale section type. */
	protected ReceiptSectionType currentReceiptSection_ = ReceiptSectionType.SEC_RCPT_NON_FISCAL;

	protected boolean cleanReceiptEnabled_ = false;

	protected boolean printGrapBarcode_;

	protected boolean printUnitOfMeasureCode_ = false;

	protected boolean printZReportTrainingMode_;

	protected String additionalBarcodeData_ = "";

	/** The barcode_ directio. */
	protected int jposBarcodeDirectIO_ = 9;

	protected String jposBarcodeDataDirectIO_ = "";

	protected char[] specialCharsNotSupported_;

	/** The cleancharset_. */
	protected boolean cleanCharset_;

	/** The bc_string_. */
	protected String bc_string_;

	/** The empty tender description_. */
	protected String emptyTenderDescription_;

	/** Handling any non fiscal page opened/closed */
	protected boolean isNonFiscalReceiptOpened_;

	/** The manage refund on credit note. */
	protected boolean manageRefundOnCreditNote_ = false;

	protected boolean manageRoundingAsTender_ = true;

	protected boolean increaseZreportNumber_ = true;

	protected boolean printZReportOnlyOnDayOpened_ = false;

	/** The skip discounts on refund. */
	protected boolean skipDiscountsOnRefund_ = false;

	protected boolean printDiscounts_;

	protected List<String> nonFiscalSellingGroups_;

	/** The tax code to jpos map. */
	protected Map<String, Integer> taxCodeToJposMap_ = new HashMap<String, Integer>();

	/** The max header chars. */
	protected int maxHeaderChars_ = 0;

	/** The barcode command map. */
	protected HashMap<BarcodeType, String> barcodeCommandMap_ = new HashMap<BarcodeType, String>();

	/** The exemption vat code. */
	protected int jposExemptionVatCode_ = -1;

	/** The use training mode. */
	protected boolean useTrainingMode_ = false;

	protected boolean manageCashDrawerAmount_ = false;

	protected boolean exemptTransPrintFiscalReceipt_ = true;

	protected boolean returnTransPrintFiscalReceipt_ = true;

	protected boolean evenExchangeTransPrintFiscalReceipt_ = true;

	/** The tender rounding map. */
	protected Map<ITenderLineItem, Long> tenderRoundingMap_ = new HashMap<ITenderLineItem, Long>();

	protected boolean useDynamicErrorMsg_ = false;

	/** The header logo path. */
	protected String headerLogoPath_;

	/** The sort sales. */
	protected boolean sortSales_ = false;

	protected int numberOfDecimalDigitsForTotals_ = 2;

	protected Integer gd_creditnote_daily_total_;

	protected Integer gd_void_daily_total_;

	protected Integer gd_creditnote_grand_total_;

	protected Integer gd_end_of_day_required_;

	protected String datetimeformat_ = JPOS_DATE_FORMAT;

	/** The messagelen_. */
	private int messageLen_ = 0;

	/** The description length. */
	private int descriptionLen_ = 0;

	/** The price multiplicand_. */
	private BigDecimal priceMultiplicand_ = BigDecimal.ONE;

	/** The qty multiplicand_. */
	private BigDecimal qtyMultiplicand_ = BigDecimal.ONE;

	/** The rate multiplicand_. */
	private BigDecimal rateMultiplicand_ = BigDecimal.ONE;

	/** The print item before rcpt id_. */
	private String printItemBeforeRcptId_;

	/** The print post-item detail info rcpt id. */
	private String printItemPostLineRcptId_;

	/** The print pre-item detail info rcpt id. */
	private String printItemPreLineRcptId_;

	/**
	 * The print extra detail info for items with a skip discount flag rcpt id
	 */
	private String printItemInfoOnSkipDiscountsBeforeRcptId_;

	/** The print item after rcpt id_. */
	private String printItemAfterRcptId_;

	/** The print rounding rcpt id_. */
	private String printRoundingRcptId_;

	/** The print footer rcpt id_. */
	private String printFooterRcptId_;

	/** The print header rcpt id. */
	private String printFiscalHeaderRcptId_;

	/** The print line desc rcpt id. */
	private String printLineDescRcptId_;

	/** The print discount desc rcpt id. */
	private String printDiscountDescRcptId_;

	/** The print tender desc rcpt id. */
	private String printTenderDescRcptId_;

	/** The business date_. */
	private final AtomicReference<Date> businessDate_ = new AtomicReference<Date>(
			null);

	/** The fiscal printer_. */
	private final FiscalPrinter fiscalPrinter_;

	/** The disconnected print parser_. */
	private final PrintParser disconnectedPrintParser_ = new SimplePrintParser(
			this);

	/** The print parser_. */
	private final PrintParser printParser_ = disconnectedPrintParser_;

	/** The common helper_. */
	@Inject
	private CommonHelper commonHelper_;

	@Inject
	protected ITaxHelper taxHelper_;

	@Inject
	private IFiscalPrinterHub _fiscalPrinterHub;

	/** The request being built on this thread; while set, printer calls are added to it. */
	private final ThreadLocal<FiscalPrinterRequest> request_ = new ThreadLocal<>();

	/**
	 * Instantiates a new DTV fiscal device.
	 * 
	 * @param argHardwareType
	 *            the arg hardware type
	 * @wbp.parser.constructor
	 */
	public DtvFiscalDevice(HardwareType<?> argHardwareType) {
		super(argHardwareType, "FISCAL");
		fiscalPrinter_ = new FiscalPrinter();
	}

	/**
	 * Adds the line.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#addLine
	 */
	@Override
	public void addLine(ISaleReturnLineItem argLineItem) throws JposException {
		printLineItem(argLineItem);
	}

	/**
	 * Adds the tender.
	 * 
	 * @param argTenderLine
	 *            the arg tender line
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#addTender
	 */
	@Override
	public void addTender(ITenderLineItem argTenderLine) throws JposException {
		printTenderItem(argTenderLine);
	}

	/**
	 * Check vat entries.
	 * 
	 * @return true, if successful
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#checkVatEntries
	 */
	public boolean checkVatEntries() throws JposException {
		// Only codes within the printer's VAT table size are compared; the first mismatch is
		// logged and returns false. A printer without a VAT table always passes.
		if (getJposControl().getCapHasVatTable()) {
			Map<Integer, BigDecimal> taxCodePercentage = getTaxPercentages();
			for (Integer taxCode : taxCodePercentage.keySet()) {
				if (taxCode <= getJposControl().getNumVatRates()) {
					BigDecimal ratePercentage = taxCodePercentage.get(taxCode);
					int expectedRate = Integer.parseInt(convertTaxCodeRate(
							taxCode.intValue(), ratePercentage));
					int fpRate = getVatEntry(taxCode.intValue());
					if (expectedRate != fpRate) {
						logger_.error("Vat rate for " + taxCode
								+ " doesn't match. Expected " + expectedRate
								+ " gathered " + fpRate);
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Clear error.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#clearError
	 */
	public void clearError() throws JposException {
		logger_.debug("getJposControl().clearError()");
		getJposControl().clearError();
	}

	/**
	 * Complete transaction.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#completeTransaction
	 */
	public void completeTransaction(IPosTransaction argTransaction)
			throws JposException {
		// Called directly, the transaction is built into one request, executed and its fiscal
		// data stored; called while building, it adds the transaction's commands.
		if (request_.get() == null) {
			FiscalPrinterRequest request = new FiscalPrinterRequest();
			buildFiscalRequestForTransaction(argTransaction, request);
			if (!request.getElements().isEmpty()) {
				saveFiscalInformation(argTransaction, manageFiscalRequest(request));
			}
			return;
		}
		// Dispatches on transaction type. Sales reach the printer only when clean receipts are
		// enabled. The printer's training mode is synchronised with the POS before sales and
		// tender-control receipts. Begin-day only records the POS id.
		if (TransactionType.RETAIL_SALE.matches(argTransaction)) {
			if (isCleanReceiptEnabled()) {
				checkTrainingModeStatus();
				printFiscalReceipt(argTransaction);
			}
		} else if (TransactionType.WORKSTATION_END_DAY.matches(argTransaction)) {
			printZReport(argTransaction);
		} else if (TransactionType.WORKSTATION_BEGIN_DAY
				.matches(argTransaction)) {
			setCurrentPosId(argTransaction);
		} else if (TransactionType.TENDER_CONTROL.matches(argTransaction)) {
			checkTrainingModeStatus();
			printFiscalCashReceipt(argTransaction);
		} else if (TransactionType.TRAINING_MODE_ENTRY.matches(argTransaction)) {
			changeTrainingMode(true);
		} else if (TransactionType.TRAINING_MODE_EXIT.matches(argTransaction)) {
			changeTrainingMode(false);
		} else if (TransactionType.POST_VOID.matches(argTransaction)) {
			// In POS training mode a post-void is not printed unless dtvUseTrainingMode allows
			// printing in training.
			if (!useTrainingMode_ && _trainingModeHelper.isTrainingMode()) {
				return;
			}
			printFiscalVoidReceipt(argTransaction);
		}
	}

	/**
	 * Gets the business date.
	 * 
	 * @return the business date
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#getBusinessDate
	 */
	@Override
	public Date getBusinessDate() {
		return businessDate_.get();
	}

	/**
	 * Gets the daily credit note total.
	 * 
	 * @return the daily credit note total
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#getDailyCreditNoteTotal
	 */
	@Override
	public BigDecimal getDailyCreditNoteTotal(Map<String, String> argResponseMap) {
		if (gd_creditnote_daily_total_ != null) {
			String dailyTotalReturns = getData(
					gd_creditnote_daily_total_.intValue(), null, argResponseMap);
			if (!StringUtils.isEmpty(dailyTotalReturns)) {
				// The printer returns the total as an integer string in minor units, so "12345"
				// with 2 decimal digits becomes 123.45. A non-numeric string throws
				// NumberFormatException, which is not a JposException.
				return BigDecimal.valueOf(
						Long.parseLong(dailyTotalReturns),
						numberOfDecimalDigitsForTotals_);
			}
		}
		return null;
	}

	/**
	 * Gets the daily total.
	 * 
	 * @return the daily total
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#getDailyTotal
	 */
	@Override
	public BigDecimal getDailyTotal(Map<String, String> argResponseMap) {
		String dailyTotalSales = getData(FiscalPrinterConst.FPTR_GD_DAILY_TOTAL, null, argResponseMap);
		if (!StringUtils.isEmpty(dailyTotalSales)) {
			// Same decoding as the other daily totals, e.g. "500" with 2 digits gives 5.00. An
			// empty answer yields null rather than zero.
			return BigDecimal.valueOf(
					Long.parseLong(dailyTotalSales),
					numberOfDecimalDigitsForTotals_);
		}
		return null;
	}

	/**
	 * Gets the daily void total.
	 * 
	 * @return the daily void total
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#getDailyVoidTotal
	 */
	@Override
	public BigDecimal getDailyVoidTotal(Map<String, String> argResponseMap) {
		if (gd_void_daily_total_ != null) {
			String dailyTotalVoids = getData(
					gd_void_daily_total_.intValue(), null, argResponseMap);
			if (!StringUtils.isEmpty(dailyTotalVoids)) {
				return BigDecimal.valueOf(
						Long.parseLong(dailyTotalVoids),
						numberOfDecimalDigitsForTotals_);
			}
		}
		return null;
	}

	/**
	 * Gets the date time.
	 * 
	 * @return the date time
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#getDateTime
	 */
	@Override
	public Date getDateTime(Map<String, String> argMap) throws JposException {
		try {
			return (new SimpleDateFormat(JPOS_DATE_FORMAT)).parse(argMap.get(JPOS_COMMAND_GETDATETIME));
		} catch (Throwable ex) {
			throw toJposException(ex);
		}
	}

	/**
	 * Gets the day opened.
	 * 
	 * @return the day opened
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#getDayOpened
	 */
	public boolean getDayOpened() {
		try {
			if (!getJposControl().getDayOpened()) {
				return false;
			}

			return true;
		} catch (JposException ex) {
			logException(ex);
		}
		return false;
	}

	/**
	 * Gets the device id.
	 * 
	 * @return the device id
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#getDeviceId
	 */
	public String getDeviceId() throws JposException {
		return getStringData(9);
	}

	/**
	 * Gets the error message.
	 * 
	 * @param argException
	 *            the arg exception
	 * @return the error message
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#getErrorMessage
	 */
	@Override
	public String getErrorMessage(Exception argException) {
		String errorMessage = null;

		// Precondition: the exception must be a JposException, since the cast is unconditional. A
		// configured message keyed on dtvJPOS_ERR_ plus the code wins; for extended errors the key
		// has the form code_extendedCode. Otherwise the built-in texts are used, and "Unknown
		// Error" is returned when nothing matches.
		JposException ex = (JposException) argException;

		int errorCode = ex.getErrorCode();
		if (errorCode == JposConst.JPOS_E_EXTENDED) {
			errorMessage = getMappedErrorMessage("dtvJPOS_ERR_",
					errorCode + "_" + ex.getErrorCodeExtended());
		} else {
			errorMessage = getMappedErrorMessage("dtvJPOS_ERR_",
					String.valueOf(errorCode));
		}

		if (!StringUtils.isEmpty(errorMessage)) {
			return errorMessage;
		}

		switch (errorCode) {
		case JposConst.JPOS_E_CLOSED:
			errorMessage = "Attempt was made to access a closed device.";
			break;
		case JposConst.JPOS_E_CLAIMED:
			errorMessage = "Attempt was made to access a device that is claimed by another process.";
			break;
		case JposConst.JPOS_E_NOTCLAIMED:
			errorMessage = "Attempt was made to access an exclusive-use device that must be claimed.";
			break;
		case JposConst.JPOS_E_NOSERVICE:
			errorMessage = "The Control cannot communicate with the Service Object.";
			break;
		case JposConst.JPOS_E_DISABLED:
			errorMessage = "Cannot perform operation while device is disabled.";
			break;
		case JposConst.JPOS_E_ILLEGAL:
			errorMessage = "Attempt was made to perform an illegal or unsupported operation with the device, or an invalid parameter value was used.";
			break;
		case JposConst.JPOS_E_NOHARDWARE:
			errorMessage = "The device is not connected to the system or is not powered on.";
			break;
		case JposConst.JPOS_E_OFFLINE:
			errorMessage = "The device is off-line.";
			break;
		case JposConst.JPOS_E_NOEXIST:
			errorMessage = "The file name (or other specified value) does not exist.";
			break;
		case JposConst.JPOS_E_EXISTS:
			errorMessage = "The file name (or other specified value) already exists.";
			break;
		case JposConst.JPOS_E_FAILURE:
			errorMessage = "The device cannot perform the requested procedure.";
			break;
		case JposConst.JPOS_E_TIMEOUT:
			errorMessage = "The Service Object timed out waiting for a response from the device, or the Control timed out waiting for a response from the Service Object.";
			break;
		case JposConst.JPOS_E_BUSY:
			errorMessage = "The current Service Object state does not allow this request.";
			break;
		case JposConst.JPOS_E_EXTENDED:
			errorMessage = getExtendedErrorMessage(
					ex.getErrorCodeExtended());
			break;
		default:
			errorMessage = getExtendedErrorMessage(errorCode);
			break;
		}

		if (StringUtils.isEmpty(errorMessage)) {
			errorMessage = "Unknown Error";
		}

		return errorMessage;
	}

	/**
	 * Gets the eventor.
	 * 
	 * @return the eventor
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#getEventor
	 */
	@Override
	public Eventor getEventor() {
		return null;
	}

	/**
	 * Gets the fiscal receipt id.
	 * 
	 * @return the fiscal receipt id
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#getFiscalReceiptId
	 */
	public String getFiscalReceiptId() throws JposException {
		return getStringData(20);
	}

	/**
	 * Gets the formattable error message.
	 * 
	 * @param argException
	 *            the arg exception
	 * @return the formattable error message
	 */
	@Override
	public IFormattable getFormattableErrorMessage(Throwable argException) {
		// Only active with dtvUseDynamicErrorMsg. The exception message is first looked up under
		// dtvJPOS_CUSTOM_ERR_. When the message is just the numeric error code, the JPOS text is
		// used, otherwise the raw message. With the option off, or when nothing is found, an empty
		// formattable is returned.
		if (useDynamicErrorMsg_) {
			String errorMessage = null;

			String msg = argException.getMessage();
			if (!StringUtils.isEmpty(msg)) {
				String errMsg = getMappedErrorMessage(
						"dtvJPOS_CUSTOM_ERR_", msg);
				if (!StringUtils.isEmpty(errMsg)) {
					errorMessage = errMsg;
				} else {
					if (argException instanceof JposException
							&& String.valueOf(
									((JposException) argException).getErrorCode()).equals(msg)) {
						errorMessage = getErrorMessage(
								(JposException) argException);
					} else {
						errorMessage = msg;
					}

				}
			} else {
				if (argException instanceof JposException) {
					errorMessage = getErrorMessage(
							(JposException) argException);
				}
			}

			if (!StringUtils.isEmpty(errorMessage)) {
				return ff_.getSimpleFormattable(errorMessage);
			}
		}

		return IFormattable.EMPTY;
	}

	/**
	 * Gets the checks if is voidable transaction.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @return the checks if is voidable transaction
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#getIsVoidableTransaction
	 */
	@Override
	public boolean getIsVoidableTransaction(IPosTransaction argTransaction,
			Map<String, String> argResponseMap) {
		return true;
	}

	/**
	 * Gets the printer state.
	 * 
	 * @return the printer state
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#getPrinterState
	 */
	public int getPrinterState() throws JposException {
		logger_.debug("getJposControl().getPrinterState()");
		return getJposControl().getPrinterState();
	}

	/**
	 * Gets the receipt line chars.
	 * 
	 * @return the receipt line chars
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#getReceiptLineChars
	 */
	@Override
	public int getReceiptLineChars() {
		// A positive dtvMaxHeaderChars overrides the width only while the fiscal header is being
		// built. Item sections use the description length, and every other section uses the
		// message length.
		if (currentReceiptSection_ == ReceiptSectionType.SEC_RCPT_FISCAL_HEADER
				&& maxHeaderChars_ > 0) {
			return maxHeaderChars_;
		}

		return getMessageLength(
				currentReceiptSection_ == ReceiptSectionType.SEC_RCPT_FISCAL_ITEM);
	}

	/**
	 * Gets the session number.
	 * 
	 * @return the session number
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#getSessionNumber
	 */
	public String getSessionNumber() throws JposException {
		return getStringData(7);
	}

	/**
	 * Checks if is clean receipt enabled.
	 * 
	 * @return true, if is clean receipt enabled
	 */
	@Override
	public boolean isCleanReceiptEnabled() {
		return cleanReceiptEnabled_;
	}

	/**
	 * Checks if is end of day required.
	 * 
	 * @return true, if is end of day required
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#isEndOfDayRequired
	 */
	@Override
	public boolean isEndOfDayRequired(Map<String, String> argResponseMap) {
		// Without a configured data item this always answers false, and a read error (no answer)
		// also answers false. The printer's answer is interpreted with ConfigUtils.toBoolean.
		if (gd_end_of_day_required_ != null) {
			return ConfigUtils.toBoolean(getData(
					gd_end_of_day_required_.intValue(), null, argResponseMap));
		}

		return false;
	}

	/**
	 * Checks if is manage rounding as tender.
	 * 
	 * @return true, if is manage rounding as tender
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#isManageRoundingAsTender
	 */
	@Override
	public boolean isManageRoundingAsTender() {
		return manageRoundingAsTender_;
	}

	/**
	 * Checks if is new day required.
	 * 
	 * @param argEx
	 *            the arg ex
	 * @return true, if is new day required
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#isNewDayRequired
	 */
	@Override
	public boolean isNewDayRequired(JposException argEx) {
		return argEx.getErrorCode() == FiscalPrinterConst.JPOS_EFPTR_DAY_END_REQUIRED;
	}

	/**
	 * Checks if is paper out.
	 * 
	 * @param argEx
	 *            the arg ex
	 * @return true, if is paper out
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#isPaperOut
	 */
	@Override
	public boolean isPaperOut(JposException argEx) {
		return argEx.getErrorCodeExtended() == FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN
				|| argEx.getErrorCodeExtended() == FiscalPrinterConst.JPOS_EFPTR_REC_EMPTY;
	}

	/**
	 * Checks if is recorder empty.
	 * 
	 * @return true, if is recorder empty
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#isRecEmpty
	 */
	public boolean isRecEmpty() {
		try {
			return getJposControl().getRecEmpty();
		} catch (JposException ex) {
			logger_.error("CAUGHT EXCEPTION", ex);
		}
		return false;
	}

	/**
	 * Checks if is recorder near end.
	 * 
	 * @return true, if is recorder near end
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#isRecNearEnd
	 */
	public boolean isRecNearEnd() {
		try {
			if (!getJposControl().getCapRecNearEndSensor()) {
				return false;
			}
			return getJposControl().getRecNearEnd();
		} catch (JposException ex) {
			logger_.error("CAUGHT EXCEPTION", ex);
		}
		return false;
	}

	/**
	 * Log exception.
	 * 
	 * @param argException
	 *            the arg exception
	 */
	@Override
	public void logException(Exception argException) {
		JposException ex = (JposException) argException;

		String errorMessage = getErrorMessage(ex);

		getHardwareMgr().logJposException(errorMessage, this, ex);
	}

	/**
	 * Prints the.
	 * 
	 * @param argDocument
	 *            the arg document
	 * @param argCopies
	 *            the arg copies
	 * @param argReprint
	 *            the arg reprint
	 * @param argPreviousException
	 *            the arg previous exc.
	 * @param argToLog
	 *            the arg to log
	 * @throws PosPrinterException
	 *             the pos printer exception
	 * @throws PageBreakException
	 *             the page break exception
	 */
	@Override
	public void print(IPrintablePosDocument argDocument, int argCopies,
			boolean argReprint, PageBreakException argPreviousException,
			boolean argToLog) throws PosPrinterException, PageBreakException {
		try {
			if (!isDocumentToPrint(argDocument, argReprint)) {
				return;
			}

			IDocElement[] docElements = argDocument.getElements();
			int copiesCount = argCopies;
			// The non-fiscal flag is cleared before each copy so that every copy opens and closes
			// its own non-fiscal document. In the to-log path nothing is sent to the printer and
			// elements go to the receipt logger instead. A document without elements prints no
			// copies.
			for (int i = 0; i < copiesCount; i++) {
				// if the document does not contain elements, do not print at
				// all
				if (docElements.length > 0) {
					if (!argToLog) {
						isNonFiscalReceiptOpened_ = false;
						checkOpenNonFiscal();
					}

					for (IDocElement docElement : docElements) {
						printElement(docElement, argReprint, argToLog,
								ReceiptSectionType.SEC_RCPT_NON_FISCAL);
					}

					if (!argToLog) {
						checkCloseNonFiscal();
					}
				}
			}
		} catch (JposException ex) {
			logger_.error("CAUGHT EXCEPTION", ex);
			try {
				resetPrinter();
			} catch (JposException e) {
				logger_.error("CAUGHT EXCEPTION on reset the printer", e);
			}
			throw new PosPrinterException(this, ex);
		} finally {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// ignored
			}
		}
	}

	/**
	 * Prints the m report.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#printMReport
	 */
	public void printMReport() throws JposException {
		printMonthlyReport();
	}

	/**
	 * Prints the x report.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#printXReport
	 */
	public void printXReport() throws JposException {
		if (queue(JPOS_COMMAND_PRINTXREPORT)) {
			return;
		}
		if (getJposControl().getCapXReport()) {
			logger_.debug("getJposControl().printXReport()");
			getJposControl().printXReport();
		} else {
			logger_.warn("getJposControl().printXReport() NOT SUPPORTED");
		}
	}

	/**
	 * Prints the z report.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#printZReport
	 */
	public void printZReport() throws JposException {
		if (queue(JPOS_COMMAND_PRINTZREPORT)) {
			return;
		}
		logger_.debug("getJposControl().printZReport()");

		boolean runZreport = true;
		// In training mode the Z report runs only when both dtvUseTrainingMode and
		// dtvPrintZReportTrainingMode are on; otherwise an X report is printed in its place, so
		// fiscal totals are not closed.
		if (_trainingModeHelper.isTrainingMode()
				&& (!useTrainingMode_ || !printZReportTrainingMode_)) {
			runZreport = false;
		}

		if (!runZreport) {
			printXReport();
			return;
		}

		if (printZReportOnlyOnDayOpened_ && !getDayOpened()) {
			logger_.warn(
					"Skipping z-report since the day is not opened on the fiscal printer");
		} else {
			getJposControl().printZReport();
		}
	}

	/**
	 * Reset printer.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#resetPrinter
	 */
	public void resetPrinter() throws JposException {
		currentReceiptSection_ = ReceiptSectionType.SEC_RCPT_NON_FISCAL;
		clearError();
		logger_.debug("getJposControl().resetPrinter()");
		getJposControl().resetPrinter();
	}

	/**
	 * Sets the business date.
	 * 
	 * @param argDate
	 *            the new business date
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#setBusinessDate
	 */
	@Override
	public void setBusinessDate(Date argDate) {
		businessDate_.set(argDate);

	}

	/**
	 * Sets the printer date.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#setPrinterDate
	 */
	public void setPrinterDate() throws JposException {
		// The date is set only while no fiscal day is open, and it comes from the stored business
		// date.
		if (getDayOpened()) {
			return;
		}

		setPrinterDateTime(getBusinessDate());
	}

	/**
	 * Sets the printer date time.
	 * 
	 * @param argDate
	 *            the arg date
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#setPrinterDateTime
	 */
	public void setPrinterDateTime(Date argDate) throws JposException {
		// Date, logo, header and VAT are never sent to the printer in training mode.
		if (_trainingModeHelper.isTrainingMode()) {
			return;
		}

		Calendar fiscalCalendar = Calendar.getInstance();
		fiscalCalendar.setTime(argDate);

		// fiscal day format
		String businessDay = String.format("%1$td%1$tm%1$tY%1$tH%1$tM",
				fiscalCalendar);

		setDate(businessDay);
	}

	/**
	 * Sets the printer header logo.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#setPrinterHeaderLogo
	 */
	public void setPrinterHeaderLogo() throws JposException {
		if (queue(JPOS_COMMAND_SETRECEIPTHEADERLOGO)) {
			return;
		}
		if (_trainingModeHelper.isTrainingMode()) {
			return;
		}

		if (!StringUtils.isEmpty(headerLogoPath_)) {
			setLogo(headerLogoPath_);
		} else {
			logger_.error("Logo path is not setup");
		}
	}

	/**
	 * Sets the printer pos id.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#setPrinterPosId
	 */
	@Override
	public void setPrinterPosId(String argPosId,
			FiscalPrinterRequest argFiscalPrinterRequest) throws JposException {
	}

	/**
	 * Sets the printer receipt header.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#setPrinterReceiptHeader
	 */
	public void setPrinterReceiptHeader() throws JposException {
		if (_trainingModeHelper.isTrainingMode()) {
			return;
		}

		try {
			// Get the data to build the receipt header
			StringBuilder text = getReceiptInFiscal(
					_locationFactory
							.getStoreById(_stationState.getRetailLocationId()),
					printFiscalHeaderRcptId_,
					ReceiptSectionType.SEC_RCPT_FISCAL_HEADER, false);

			// Header rows beyond what the printer supports are dropped. Printer header lines are
			// numbered from 1, hence i + 1.
			String[] header = StringUtils.split(text.toString(), '\n');

			int numHeaderRow = getJposControl().getNumHeaderLines();

			int headerLen = Math.min(header.length, numHeaderRow);
			for (int i = 0; i < headerLen; i++) {
				setHeaderLine(i + 1, header[i], false);
			}
		} finally {
			// Restores the non-fiscal section so that the header width from dtvMaxHeaderChars does
			// not stay in force.
			currentReceiptSection_ = ReceiptSectionType.SEC_RCPT_NON_FISCAL;
		}
	}

	/**
	 * Sets the printer state.
	 * 
	 * @param argPrinterState
	 *            the arg printer state
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#setPrinterState
	 */
	public void setPrinterState(FiscalPrinterModeEnum argPrinterState)
			throws JposException {
		setPrinterState(argPrinterState, false);
	}

	/**
	 * Sets the printer state.
	 * 
	 * @param argPrinterState
	 *            the arg printer state
	 * @param argPrintHeader
	 *            the arg print header
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#setPrinterState
	 */
	public void setPrinterState(FiscalPrinterModeEnum argPrinterState,
			boolean argPrintHeader) throws JposException {
		// The state is read where the request runs, so the change travels as one command.
		if (queue(JPOS_COMMAND_SETPRINTERSTATE, argPrinterState.name(), argPrintHeader)) {
			return;
		}
		// No state changes are sent while the device is disabled.
		if (!getJposControl().getDeviceEnabled()) {
			return;
		}

		switch (argPrinterState) {
		case BEGIN_FISCALRECEIPT:
			logger_.debug(
					"Fiscal Receipt Type before Fiscal Receipt begin: "
							+ (getJposControl()
									.getCapFiscalReceiptType()
											? getJposControl()
													.getFiscalReceiptType()
											: ""));
			beginFiscalReceipt(argPrintHeader);
			break;
		case END_FISCALRECEIPT:
			endFiscalReceipt(argPrintHeader);
			logger_.debug(
					"Fiscal Receipt Type after Fiscal Receipt End: "
							+ (getJposControl()
									.getCapFiscalReceiptType()
											? getJposControl()
													.getFiscalReceiptType()
											: ""));
			// Invoice mode is reset after every receipt end, which subclasses can hook into.
			resetInvoiceMode();
			break;
		// Begin and end non-fiscal are sent only when the printer reports state 1 and state 9
		// respectively. In any other state the request is silently ignored.
		case BEGIN_NONFISCAL:
			if (getPrinterState() == FiscalPrinterConst.FPTR_PS_MONITOR) {
				beginNonFiscal();
			}

			break;
		case END_NONFISCAL:
			if (getPrinterState() == FiscalPrinterConst.FPTR_PS_NONFISCAL) {
				endNonFiscal();
			}

			break;
		case BEGIN_TRAINING:
			if (getPrinterState() == FiscalPrinterConst.FPTR_PS_MONITOR
					&& getJposControl().getCapTrainingMode()) {
				logger_.debug("getJposControl().beginTraining()");
				getJposControl().beginTraining();
			}

			break;
		case END_TRAINING:
			if (getPrinterState() == FiscalPrinterConst.FPTR_PS_MONITOR
					&& getJposControl().getCapTrainingMode()) {
				logger_.debug("getJposControl().endTraining()");
				getJposControl().endTraining();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Sets the printer vat.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#setPrinterVat
	 */
	public void setPrinterVat() throws JposException {
		if (queue(JPOS_COMMAND_SETVAT)) {
			return;
		}
		if (!_trainingModeHelper.isTrainingMode()
				&& getJposControl().getCapHasVatTable()
				&& getJposControl().getCapSetVatTable()) {
			// An open day is only logged; the VAT table is still sent afterwards.
			if (getDayOpened()) {
				logger_.error(
						"The day is opened. You need to perform a fiscal closure before.");
			}

			Map<Integer, BigDecimal> taxCodePercentage = getTaxPercentages();
			setPrinterVatRates(taxCodePercentage);
		}
	}

	/**
	 * Void line.
	 * 
	 * @param argLine
	 *            the arg line
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#voidLine
	 */
	@Override
	public void voidLine(IRetailTransactionLineItem argLine)
			throws JposException {
	}

	/**
	 * Prints the receipt / no sale.
	 * 
	 * @param argVoidText
	 *            the arg void text
	 * @throws JposException
	 *             the jpos exception
	 * @see dtv.hardware.fiscal.IDtvFiscalDevice#voidReceipt
	 */
	public void voidReceipt(String argVoidText) throws JposException {
		// The void is applied only in printer states 2, 3 and 4, followed by a receipt end. In
		// state 9 the non-fiscal document is closed instead; all other states are left untouched.
		int printerState = getPrinterState();
		switch (printerState) {
		case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT:
		case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_TOTAL:
		case FiscalPrinterConst.FPTR_PS_FISCAL_RECEIPT_ENDING:
			logger_.debug(
					"getJposControl().printRecVoid(" + argVoidText + ")");
			getJposControl().printRecVoid(argVoidText);
			endFiscalReceipt((IPosTransaction) null);
			break;
		case FiscalPrinterConst.FPTR_PS_NONFISCAL:
			setPrinterState(FiscalPrinterModeEnum.END_NONFISCAL);
			break;

		}
	}

	/**
	 * After shutdown.
	 */
	@Override
	protected void afterShutdown() {
		_fiscalPrinterHub.setDtvFiscalDevice(getType().getUse(), null);
		super.afterShutdown();
	}

	/**
	 * After startup.
	 */
	@Override
	protected void afterStartup() {
		// A null here means "ask the printer" further down.
		Integer amountDecimalPlaces = (Integer) getConfig()
				.get("dtvAmountDecimalPlaces", null, false);
		Integer qtyDecimalPlaces = (Integer) getConfig()
				.get("dtvQuantityDecimalPlaces", null, false);

		nonFiscalSellingGroups_ = ConfigurationMgr.getNonTaxableSellingGroups();

		try {
			if (amountDecimalPlaces == null) {
				amountDecimalPlaces = getJposControl()
						.getAmountDecimalPlaces();
			}
			// The multiplicands depend on the decimal places read here. A configured value wins
			// over what the printer reports, so the two must agree with the printer, or every
			// amount sent will be off by a power of ten.
			priceMultiplicand_ = BigDecimal.TEN.pow(
					amountDecimalPlaces.intValue());

			if (qtyDecimalPlaces == null) {
				qtyDecimalPlaces = getJposControl()
						.getQuantityDecimalPlaces();
			}
			qtyMultiplicand_ = BigDecimal.TEN
					.pow(qtyDecimalPlaces.intValue());
			logger_.debug("qtyMultiplicand_ = " + qtyMultiplicand_);

			// A negative value (the default, -1) means "use the amount decimal places". The totals
			// read back from the printer are then scaled like the amounts that were sent to it.
			numberOfDecimalDigitsForTotals_ = getConfig().get(
					"dtvNumberOfDecimalDigitsForTotals",
					Integer.valueOf(-1), false);
			if (numberOfDecimalDigitsForTotals_ < 0) {
				numberOfDecimalDigitsForTotals_ = amountDecimalPlaces
						.intValue();
			}
			logger_.debug("dtvNumberOfDecimalDigitsForTotals = "
					+ numberOfDecimalDigitsForTotals_);

			// The +2 means a rate with 2 configured decimals is sent with four implied decimals
			// (multiplier 10^4).
			rateMultiplicand_ = BigDecimal.TEN
					.pow(getConfig()
							.get("dtvRateDecimalPlaces", Integer.valueOf(2),
									false).intValue() + 2);
			logger_.debug("rateMultiplicand_ = " + rateMultiplicand_);

			cleanCharset_ = getConfig().get("dtvCleanCharset",
					Boolean.FALSE, false);
			logger_.debug("dtvCleanCharset = " + cleanCharset_);

			printUnitOfMeasureCode_ = getConfig().get(
					"dtvPrintUnitOfMeasureCode", Boolean.FALSE, false);
			logger_.debug("dtvPrintUnitOfMeasureCode = "
					+ printUnitOfMeasureCode_);

			printGrapBarcode_ = getConfig().get("dtvPrintBarcode",
					Boolean.TRUE, false);
			logger_.debug("dtvPrintBarcode = " + printGrapBarcode_);

			bc_string_ = getConfig().get("dtvBarcodeCommand",
					"H:D0:100:30:", false);
			logger_.debug("dtvBarcodeCommand = " + bc_string_);

			emptyTenderDescription_ = getConfig()
					.get("dtvEmptyTenderDescription", "", false);
			logger_.debug(
					"dtvEmptyTenderDescription = " + emptyTenderDescription_);

			jposBarcodeDirectIO_ = getConfig().get(
					"dtvBarcodeDirectIo", Integer.valueOf(9), false);
			logger_.debug("dtvBarcodeDirectIo = " + jposBarcodeDirectIO_);

			jposBarcodeDataDirectIO_ = getConfig()
					.get("dtvBarcodeDataDirectIo", "0", false);
			logger_.debug(
					"dtvBarcodeDataDirectIo = " + jposBarcodeDataDirectIO_);

			skipDiscountsOnRefund_ = getConfig().get(
					"dtvSkipDiscountsOnRefund", Boolean.FALSE, false);
			logger_.debug(
					"dtvSkipDiscountsOnRefund = " + skipDiscountsOnRefund_);

			printDiscounts_ = getConfig().get("dtvPrintDiscounts",
					Boolean.TRUE, false);
			logger_.debug("dtvPrintDiscounts = " + printDiscounts_);

			manageRefundOnCreditNote_ = getConfig().get(
					"dtvManageRefundOnCreditNote", Boolean.FALSE, false);
			logger_.debug("dtvManageRefundOnCreditNote = "
					+ manageRefundOnCreditNote_);

			increaseZreportNumber_ = getConfig().get(
					"dtvIncreaseZreportNumber", Boolean.TRUE, false);
			logger_.debug(
					"dtvIncreaseZreportNumber = " + increaseZreportNumber_);

			printZReportOnlyOnDayOpened_ = getConfig().get(
					"dtvPrintZReportOnlyOnDayOpened", Boolean.FALSE, false);
			logger_.debug("dtvPrintZReportOnlyOnDayOpened = "
					+ printZReportOnlyOnDayOpened_);

			sortSales_ = getConfig().get("dtvSortSales",
					Boolean.FALSE, false);
			logger_.debug("dtvSortSales = " + sortSales_);

			printItemBeforeRcptId_ = getConfig().get(
					"dtvPrintItemBeforeRcptId",
					DEFAULT_RCPT_LINE_ITEM_PRE, false);
			logger_.debug(
					"dtvPrintItemBeforeRcptId = " + printItemBeforeRcptId_);

			printItemPostLineRcptId_ = getConfig().get(
					"dtvPrintItemPostLineRcptId", "", false);
			logger_.debug(
					"dtvPrintItemPostLineRcptId = " + printItemPostLineRcptId_);

			printItemPreLineRcptId_ = getConfig().get(
					"dtvPrintItemPreLineRcptId", "", false);
			logger_.debug(
					"dtvPrintItemPreLineRcptId = " + printItemPreLineRcptId_);

			printItemInfoOnSkipDiscountsBeforeRcptId_ = getConfig()
					.get("dtvPrintItemSkipDiscountBeforeRcptId",
							DEFAULT_RCPT_LINE_ITEM_SKIP_DISC_PRE,
							false);
			logger_.debug(
					"dtvPrintItemSkipDiscountBeforeRcptId = "
							+ printItemInfoOnSkipDiscountsBeforeRcptId_);

			printItemAfterRcptId_ = getConfig().get(
					"dtvPrintItemAfterRcptId",
					DEFAULT_RCPT_LINE_ITEM_POST, false);
			logger_.debug(
					"dtvPrintItemAfterRcptId = " + printItemAfterRcptId_);

			printRoundingRcptId_ = getConfig().get(
					"dtvPrintRoundingRcptId",
					DEFAULT_RCPT_ROUNDING_INFO, false);
			logger_.debug(
					"dtvPrintRoundingRcptId = " + printRoundingRcptId_);

			printFooterRcptId_ = getConfig()
					.get("dtvPrintFooterRcptId", DEFAULT_RCPT_TRANS_FOOTER,
							false);
			logger_.debug("dtvPrintFooterRcptId = " + printFooterRcptId_);

			printFiscalHeaderRcptId_ = getConfig()
					.get("dtvPrintFiscalHeaderRcptId",
							DEFAULT_RCPT_SET_RECEIPT_HEADER,
							false);
			logger_.debug(
					"dtvPrintFiscalHeaderRcptId = " + printFiscalHeaderRcptId_);

			printLineDescRcptId_ = getConfig().get(
					"dtvPrintLineDescRcptId",
					DEFAULT_RCPT_LINE_ITEM_DESCRIPTION,
					false);
			logger_.debug(
					"dtvPrintLineDescRcptId = " + printLineDescRcptId_);

			printDiscountDescRcptId_ = getConfig().get(
					"dtvPrintDiscountDescRcptId",
					DEFAULT_RCPT_DISCOUNT_DESCRIPTION, false);
			logger_.debug("dtvPrintDiscountDescRcptId = "
					+ printDiscountDescRcptId_);

			printTenderDescRcptId_ = getConfig().get(
					"dtvPrintTenderDescRcptId",
					DEFAULT_RCPT_TENDER_DESCRIPTION,
					false);
			logger_.debug(
					"dtvPrintTenderDescRcptId = " + printTenderDescRcptId_);

			maxHeaderChars_ = getConfig().get("dtvMaxHeaderChars",
					Integer.valueOf(0), false);
			logger_.debug("dtvMaxHeaderChars = " + maxHeaderChars_);

			jposExemptionVatCode_ = getConfig().get(
					"dtvExemptionVatCode", Integer.valueOf(99), false);
			logger_.debug("dtvExemptionVatCode = " + jposExemptionVatCode_);

			exemptTransPrintFiscalReceipt_ = getConfig().get(
					"dtvExemptTransPrintFiscalReceipt", Boolean.TRUE, false);
			logger_.debug("dtvExemptTransPrintFiscalReceipt = "
					+ exemptTransPrintFiscalReceipt_);

			returnTransPrintFiscalReceipt_ = getConfig().get(
					"dtvReturnTransPrintFiscalReceipt", Boolean.TRUE, false);
			logger_.debug("dtvReturnTransPrintFiscalReceipt = "
					+ returnTransPrintFiscalReceipt_);

			evenExchangeTransPrintFiscalReceipt_ = getConfig().get(
					"dtvEvenExchangeTransPrintFiscalReceipt", Boolean.TRUE,
					false);
			logger_.debug("dtvEvenExchangeTransPrintFiscalReceipt = "
					+ evenExchangeTransPrintFiscalReceipt_);

			useTrainingMode_ = getConfig().get("dtvUseTrainingMode",
					Boolean.FALSE, false);
			logger_.debug("dtvUseTrainingMode = " + useTrainingMode_);

			printZReportTrainingMode_ = getConfig().get(
					"dtvPrintZReportTrainingMode", Boolean.FALSE, false);
			logger_.debug("dtvPrintZReportTrainingMode = "
					+ printZReportTrainingMode_);

			manageCashDrawerAmount_ = getConfig().get(
					"dtvManageCashDrawerAmount", Boolean.FALSE, false);
			logger_.debug(
					"dtvManageCashDrawerAmount = " + manageCashDrawerAmount_);

			headerLogoPath_ = getConfig().get("dtvHeaderLogoPath", "",
					false);
			logger_.debug("dtvHeaderLogoPath = " + headerLogoPath_);

			gd_creditnote_grand_total_ = (Integer) getConfig().get(
					"dtvGdCreditnoteGrandTotal", null, false);

			gd_creditnote_daily_total_ = (Integer) getConfig().get(
					"dtvGdCreditnoteDailyTotal", null, false);

			gd_void_daily_total_ = (Integer) getConfig().get(
					"dtvGdVoidDailyTotal", null, false);

			gd_end_of_day_required_ = (Integer) getConfig().get(
					"dtvGdEndOfDayRequired", null, false);

			// The device is published to the hub only after configuration is loaded; beforeStartup
			// and afterShutdown clear it. Any error in this block is only logged, so the device
			// starts with the values read so far.
			_fiscalPrinterHub.setDtvFiscalDevice(getType().getUse(), this);

			loadBarcodeCommands();
			loadSpecialCharsNotSupported();

			checkTrainingModeStatus();
		} catch (Exception ex) {
			logger_.error("CAUGHT EXCEPTION", ex);
		}
	}

	/**
	 * Before startup.
	 */
	@Override
	protected void beforeStartup() {
		_fiscalPrinterHub.setDtvFiscalDevice(getType().getUse(), null);

		// These flags are read before the base startup, so they are in place before afterStartup
		// runs.
		cleanReceiptEnabled_ = getConfig()
				.get("dtvCleanReceiptEnabled", Boolean.FALSE, false);
		logger_.debug("dtvCleanReceiptEnabled = " + cleanReceiptEnabled_);
		useDynamicErrorMsg_ = getConfig().get(
				"dtvUseDynamicErrorMsg", Boolean.FALSE, false);
		logger_.debug("dtvUseDynamicErrorMsg = " + useDynamicErrorMsg_);
		manageRoundingAsTender_ = getConfig().get(
				"dtvManageRoundingAsTender", Boolean.TRUE, false);
		logger_.debug(
				"dtvManageRoundingAsTender = " + manageRoundingAsTender_);

		super.beforeStartup();
	}

	/**
	 * Begin fiscal receipt.
	 * 
	 * @param argPrintHeader
	 *            the arg print header
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void beginFiscalReceipt(boolean argPrintHeader)
			throws JposException {
		logger_.debug("getJposControl().beginFiscalReceipt(" + argPrintHeader + ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		getJposControl().beginFiscalReceipt(argPrintHeader);
	}

	/**
	 * Begin fiscal receipt.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void beginFiscalReceipt(IPosTransaction argTransaction)
			throws JposException {
		preBeginFiscalReceipt(argTransaction);
		setPrinterState(FiscalPrinterModeEnum.BEGIN_FISCALRECEIPT, true);
		postBeginFiscalReceipt(argTransaction);
	}

	/**
	 * Begin non fiscal.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void beginNonFiscal() throws JposException {
		if (getJposControl().getCapNonFiscalMode()) {
			logger_.debug("getJposControl().beginNonFiscal()");
			getJposControl().beginNonFiscal();
		}
	}

	/**
	 * Calculate rounding tender map.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 */
	protected void calculateRoundingTenderMap(IPosTransaction argTransaction) {
		// When rounding is treated as a tender, the rounded amount is taken off one payment
		// instead of being printed as a subtotal adjustment. Tenders are scanned from the last one
		// backwards. The first non-void TENDER/REFUND line whose absolute amount exceeds the
		// rounding gets the reduced payment; for example, a payment of 1000 with a rounding of 2
		// (both in printer units) is mapped to 998. At most one tender is ever adjusted, because
		// the method returns right after the first match.
		if (manageRoundingAsTender_) {
			// The map is rebuilt for every receipt; printFiscalReceipt also clears it in its
			// finally block, so entries never carry over to the next transaction.
			tenderRoundingMap_.clear();
			if (!NumberUtils.isZeroOrNull(argTransaction.getRoundedAmount())) {
				long remaining = convert(argTransaction.getRoundedAmount());
				List<ITenderLineItem> tenders = argTransaction
						.getLineItems(ITenderLineItem.class);
				if (!tenders.isEmpty()) {
					for (int i = tenders.size() - 1; i >= 0; i--) {
						ITenderLineItem tenderLine = tenders.get(i);
						if (!tenderLine.getVoid()
								&& shouldProcessTenderLine(tenderLine)) {
							long payment = Math
									.abs(convert(tenderLine.getAmount()));
							if (payment - remaining > 0) {
								tenderRoundingMap_.put(tenderLine,
										payment - remaining);
								remaining = 0;
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Change training mode.
	 * 
	 * @param argTraining
	 *            the arg training
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void changeTrainingMode(boolean argTraining)
			throws JposException {
		// The mode is switched only when training is enabled in configuration, the device is
		// present and it supports training. A call is made only when the printer's current state
		// differs from the requested one.
		if (queue(JPOS_COMMAND_CHANGETRAININGMODE, argTraining)) {
			return;
		}
		if (useTrainingMode_ && isPresent()
				&& getJposControl().getCapTrainingMode()) {
			if (argTraining && !(getJposControl().getTrainingModeActive())) {
				enterTrainingMode();
			} else if (!argTraining
					&& (getJposControl().getTrainingModeActive())) {
				exitTrainingMode();
			}
		}
	}

	/**
	 * Check training mode status.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void checkTrainingModeStatus() throws JposException {
		changeTrainingMode(_trainingModeHelper.isTrainingMode());
	}

	/**
	 * Clean char set.
	 * 
	 * @param argString
	 *            the arg string
	 * @return the string
	 */
	protected String cleanCharSet(String argString) {
		return cleanCharSet(argString, specialCharsNotSupported_);
	}

	/**
	 * Clean charset.
	 * 
	 * @param argString
	 *            the arg string
	 * @param argSpecialCharsNotSupported
	 *            the arg special chars not supported
	 * @return the string
	 */
	protected String cleanCharSet(String argString,
			char[] argSpecialCharsNotSupported) {
		// Each character listed in the unsupported set is replaced by a space. With
		// dtvCleanCharset, characters outside printable ASCII (32 to 126) are passed through
		// CharUtils.removeAccents; otherwise all remaining characters are kept as they are. The
		// output always has the same number of characters as the input.
		boolean badChar = false;

		StringBuilder sb = new StringBuilder(argString.length());
		for (int i = 0; i < argString.length(); i++) {
			char c = argString.charAt(i);

			badChar = false;

			if (argSpecialCharsNotSupported != null) {
				for (char specialChar : argSpecialCharsNotSupported) {
					if (specialChar == c) {
						sb.append(' ');
						badChar = true;
					}

					if (badChar) {
						break;
					}
				}
			}

			if (!badChar) {
				if (cleanCharset_) {
					if (c >= 32 && c < 127) {
						sb.append(c);
					} else {
						sb.append(CharUtils.removeAccents(c));
					}
				} else {
					sb.append(c);
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Close receipt wto tenders.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void closeReceipWtoTenders(IPosTransaction argTransaction)
			throws JposException {
		long transTotal = convert(argTransaction.getTotal());

		if (transTotal == 0) {
			printRecTotal(0, 0, getEmptyTenderDescription(argTransaction));
		} else if (transTotal < 0) {
			printRecTotal(Math.abs(transTotal), Math.abs(transTotal),
					getEmptyTenderDescription(argTransaction));
		}
	}

	/**
	 * Convert.
	 * 
	 * @param argValue
	 *            the arg value
	 * @return the long
	 */
	protected long convert(BigDecimal argValue) {
		// Turns an amount into the printer's integer unit. It first rounds to currency, then
		// scales by 10^amountDecimalPlaces. For example, 12.35 with two decimal places becomes
		// 1235. A null amount is treated as zero, and any fraction left after scaling is truncated
		// by longValue.
		BigDecimal value = argValue == null ? BigDecimal.ZERO : argValue;
		return commonHelper_.roundCurrency(value)
				.multiply(priceMultiplicand_).longValue();
	}

	/**
	 * Convert qty.
	 * 
	 * @param argValue
	 *            the arg value
	 * @return the int
	 */
	protected int convertQty(BigDecimal argValue) {
		// Quantities are scaled by 10^quantityDecimalPlaces and truncated. For example, 1.5 with
		// three places becomes 1500. A null quantity gives 0.
		BigDecimal value = argValue == null ? BigDecimal.ZERO : argValue;
		return value.multiply(qtyMultiplicand_).intValue();
	}

	/**
	 * Convert tax code rate.
	 * 
	 * @param argTaxCode
	 *            the arg tax code
	 * @param argVatRate
	 *            the arg vat rate
	 * @return the string
	 */
	protected String convertTaxCodeRate(int argTaxCode, BigDecimal argVatRate) {
		// The rate is scaled by 10^(dtvRateDecimalPlaces + 2) and truncated; with the default of 2
		// that is 10^4, so a rate of 0.22 becomes "2200". checkVatEntries compares the result as
		// an int against the printer's VAT entry, so both sides must use the same scaling.
		String taxRate = String
				.valueOf(argVatRate.multiply(rateMultiplicand_).intValue());
		logger_.warn("Setting up taxId: " + String.valueOf(argTaxCode) + " to "
				+ taxRate);
		return taxRate;
	}

	/**
	 * Convert tax code to jpos.
	 * 
	 * @param argTaxCode
	 *            the arg tax code
	 * @return the int
	 */
	protected int convertTaxCodeToJpos(String argTaxCode) {
		// Maps a tax code to a printer VAT index and caches the result per code. An explicit
		// dtvTaxCode<code> setting wins. Otherwise the code itself must parse as an integer, or
		// Integer.MIN_VALUE is cached so the failure is not retried. An empty code also gives
		// MIN_VALUE, and callers treat any negative result as "no mapping".
		if (!StringUtils.isEmpty(argTaxCode)) {
			if (!taxCodeToJposMap_.containsKey(argTaxCode)) {
				Integer value = getConfig().get(
						"dtvTaxCode" + argTaxCode, (Integer) null, false);

				if (value == null) {
					try {
						value = Integer.parseInt(argTaxCode);
					} catch (Exception ex) {
						value = Integer.MIN_VALUE;
						logger_.warn("CAUGHT EXCEPTION", ex);
					}
				}
				taxCodeToJposMap_.put(argTaxCode, value);
			}

			return taxCodeToJposMap_.get(argTaxCode).intValue();
		} else {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Direct io.
	 * 
	 * @param command
	 *            the command
	 * @param data
	 *            the data
	 * @param object
	 *            the object
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void directIO(int command, int[] data, Object object)
			throws JposException {
		if (request_.get() != null) {
			request_.get().appendElement(new FiscalJposDirectIOCommand(command, data, object));
			return;
		}
		logger_.debug("getJposControl().directIO(" + command + ", "
				+ Arrays.toString(data) + ", " + object + ")");
		getJposControl().directIO(command, data, object);
	}

	/**
	 * End fiscal receipt.
	 * 
	 * @param argPrintHeader
	 *            the arg print header
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void endFiscalReceipt(boolean argPrintHeader)
			throws JposException {
		logger_.debug("getJposControl().endFiscalReceipt(" + argPrintHeader + ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		getJposControl().endFiscalReceipt(argPrintHeader);
	}

	/**
	 * End fiscal receipt.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void endFiscalReceipt(IPosTransaction argTransaction)
			throws JposException {
		setPrinterState(FiscalPrinterModeEnum.END_FISCALRECEIPT);
	}

	/**
	 * End non fiscal.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void endNonFiscal() throws JposException {
		logger_.debug("getJposControl().endNonFiscal()");
		getJposControl().endNonFiscal();
	}

	/**
	 * Enter entering training mode.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void enterTrainingMode() throws JposException {
		logger_.debug("getJposControl().beginTraining()");
		getJposControl().beginTraining();
	}

	/**
	 * Evaluate get data result.
	 * 
	 * @param argDataItem
	 *            the arg data item
	 * @param argOptArgs
	 *            the arg opt args
	 * @param argData
	 *            the arg data
	 * @return the string
	 */
	protected String evaluateGetDataResult(int argDataItem, int[] argOptArgs,
			String[] argData) {
		return argData[0];
	}

	/**
	 * Exit training mode.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void exitTrainingMode() throws JposException {
		logger_.debug("getJposControl().endTraining()");
		getJposControl().endTraining();
	}

	/**
	 * Format message.
	 * 
	 * @param message
	 *            the message
	 * @param fiscalReceipt
	 *            the fiscal receipt
	 * @return the string
	 */
	protected String formatMessage(String message, boolean fiscalReceipt) {
		String msg = message;
		// Longer messages are cut to the section's length, e.g. a 50-character line becomes 40
		// characters when the message length is 40.
		if (message.length() > getMessageLength(fiscalReceipt)) {
			msg = message.substring(0, getMessageLength(fiscalReceipt));
		}

		return msg;
	}

	/**
	 * Format percent.
	 * 
	 * @param argPercent
	 *            the argument percentage
	 * @return the string
	 */
	protected String formatPercent(BigDecimal argPercent) {
		return ff_.getSimpleFormattable(argPercent, FormatterType.PERCENT)
				.toString(OutputContextType.RECEIPT);
	}

	/**
	 * Get the formatted bar code.
	 * 
	 * @param argBarcodeCommand
	 *            the arg barcode command
	 * @param argBarcodeData
	 *            the arg barcode data
	 * @param argElement
	 *            the arg element
	 * @return the bar code
	 */
	protected String getBarcode(String argBarcodeCommand,
			String argBarcodeData, IBarcodeElement argElement) {
		String prefix = "";

		if(argElement != null){
			prefix = StringUtils.nonNull(argElement.getPrefix());		
		}

		return argBarcodeCommand + prefix + argBarcodeData;
	}

	/**
	 * Gets the barcode direct. Io data command.
	 * 
	 * @return the barcode direct. Io data command
	 */
	protected int[] getBarcodeDirectIoDataCommand() {
		// The comma-separated setting becomes the int array for directIO; the default "0" gives
		// {0}.
		String[] bcDataCommand = StringUtils
				.split(jposBarcodeDataDirectIO_, ',');
		if (bcDataCommand.length > 0) {
			int[] bcdata = new int[bcDataCommand.length];
			for (int i = 0; i < bcdata.length; i++) {
				bcdata[i] = NumberUtils.parseInteger(bcDataCommand[i]);
			}

			return bcdata;
		} else {
			return new int[] { 0 };
		}

	}

	/**
	 * Gets the description length.
	 * 
	 * @return the description length
	 */
	protected int getDescriptionLength() {
		// The length is fetched from the printer once and cached. Any failure or non-positive
		// answer falls back to 32, and the fallback is cached too.
		if (descriptionLen_ <= 0) {
			try {
				descriptionLen_ = getJposControl().getDescriptionLength();
			} catch (Throwable ex) {
				logger_.error("CAUGHT EXCEPTION", ex);
			}
			if (descriptionLen_ <= 0) {
				descriptionLen_ = DEFAULT_DESCRIPTION_LEN;
			}
		}
		return descriptionLen_;
	}

	/**
	 * Gets the discount amount.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @return the discount amount
	 */
	protected BigDecimal getDiscountAmount(IRetailPriceModifier argLineItem) {
		// Manufacturer coupons report their value in the price change amount rather than the
		// extended amount.
		if ("MANUFACTURER_COUPON".equals(argLineItem.getDiscountReasonCode())) {
			// Manufacturer coupons use the price change amount
			return argLineItem.getPriceChangeAmount();
		}

		return argLineItem.getExtendedAmount();

	}

	/**
	 * Gets the discount description.
	 * 
	 * @param argDiscount
	 *            the arg discount
	 * @return the discount description
	 * @throws JposException
	 *             the jpos exception
	 */
	protected String getDiscountDescription(IRetailPriceModifier argDiscount)
			throws JposException {
		return getDiscountDescription(argDiscount, getDescriptionLength());
	}

	/**
	 * Gets the discount description.
	 * 
	 * @param argDiscount
	 *            the arg discount
	 * @param argMaxLength
	 *            the arg max length
	 * @return the discount description
	 * @throws JposException
	 *             the jpos exception
	 */
	protected String getDiscountDescription(IRetailPriceModifier argDiscount,
			int argMaxLength) throws JposException {
		StringBuilder text = getReceiptInFiscal(argDiscount,
				printDiscountDescRcptId_,
				ReceiptSectionType.SEC_RCPT_FISCAL_ITEM, false);
		return toDescription(text, argMaxLength);
	}

	/**
	 * Gets the discount type.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @return the discount type
	 */
	protected int getDiscountType(IRetailPriceModifier argLineItem) {
		int discType = 0;

		// The sign rule is taken relative to the parent line. For a sale line with an amount of 0
		// or more the multiplier is -1, so a positive discount amount gives type 1 and a negative
		// one gives type 2. For a negative parent line the sense is reversed.
		BigDecimal multiplier = NumberUtils
				.isGreaterThanOrEqual(
						argLineItem.getParentLine().getExtendedAmount(),
						BigDecimal.ZERO)
								? BigDecimal.ONE.negate()
								: BigDecimal.ONE;

		// The sign of the amount relative to the parent line selects the
		// adjustment type
		if (NumberUtils.isLessThan(
				getDiscountAmount(argLineItem).multiply(multiplier),
				BigDecimal.ZERO)) {
			discType = 1;
		} else {
			discType = 2;
		}

		return discType;
	}

	/**
	 * Gets the discount vat info.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @return the discount vat info
	 */
	protected int getDiscountVatInfo(IRetailPriceModifier argLineItem) {
		return getVatInfo(argLineItem.getParentLine());
	}

	/**
	 * Gets the empty tender description.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @return the empty tender description
	 */
	protected String getEmptyTenderDescription(IPosTransaction argTransaction) {
		return emptyTenderDescription_;
	}

	/**
	 * Gets the exempt vat info.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @return the exempt vat info
	 */
	protected int getExemptVatInfo(ISaleReturnLineItem argLineItem) {
		return jposExemptionVatCode_;
	}

	/**
	 * Gets the extended error message.
	 * 
	 * @param argExtendedErrorCode
	 *            the arg extended error code
	 * @return the extended error message
	 */
	protected String getExtendedErrorMessage(int argExtendedErrorCode) {
		String errorMessage = null;
		switch (argExtendedErrorCode) {
		case FiscalPrinterConst.JPOS_EFPTR_COVER_OPEN:
			errorMessage = "Cover Open";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_JRN_EMPTY:
			errorMessage = "Jrn Empty";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_REC_EMPTY:
			errorMessage = "Rec Empty";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_SLP_EMPTY:
			errorMessage = "Slp Empty.";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_SLP_FORM:
			errorMessage = "Slp Form";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_MISSING_DEVICES:
			errorMessage = "Missing Devices.";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_WRONG_STATE:
			errorMessage = "Wrong State";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_TECHNICAL_ASSISTANCE:
			errorMessage = "Technical Assistance";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_CLOCK_ERROR:
			errorMessage = "Clock Error";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_FISCAL_MEMORY_FULL:
			errorMessage = "Fiscal Memory Full";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_FISCAL_MEMORY_DISCONNECTED:
			errorMessage = "Fiscal Memory Disconnected.";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_FISCAL_TOTALS_ERROR:
			errorMessage = "Fiscal Totals Error";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_QUANTITY:
			errorMessage = "Bad Item Quantity";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_AMOUNT:
			errorMessage = "Bad Item Amount";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_BAD_ITEM_DESCRIPTION:
			errorMessage = "Bad Item Description";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_RECEIPT_TOTAL_OVERFLOW:
			errorMessage = "Receipt Total Overflow.";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_BAD_VAT:
			errorMessage = "Bad Vat.";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_BAD_PRICE:
			errorMessage = "Bad Price.";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_BAD_DATE:
			errorMessage = "Bad Date";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_NEGATIVE_TOTAL:
			errorMessage = "Negative Total";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_WORD_NOT_ALLOWED:
			errorMessage = "Word Not Allowed.";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_BAD_LENGTH:
			errorMessage = "Bad Length";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_MISSING_SET_CURRENCY:
			errorMessage = "Missing Set Currency";
			break;
		case FiscalPrinterConst.JPOS_EFPTR_DAY_END_REQUIRED:
			errorMessage = "End of day is required (Z-report).";
			break;
		default:
			break;
		}

		return errorMessage;
	}

	/**
	 * Get the hardware family type.
	 * 
	 * @return the hardware family type
	 */
	@Override
	protected String getHardwareFamilyType() {
		return HardwareFamilyTypeConstants.FISCAL;
	}

	/**
	 * Gets the jpos control.
	 * 
	 * @return the jpos control
	 */
	@Override
	protected final FiscalPrinter getJposControl() {
		return fiscalPrinter_;
	}

	/**
	 * Gets the line item description.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @return the line item description
	 * @throws JposException
	 *             the jpos exception
	 */
	protected String getLineItemDescription(ISaleReturnLineItem argLineItem)
			throws JposException {
		return getLineItemDescription(argLineItem, getDescriptionLength());
	}

	/**
	 * Gets the line item description.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @param argMaxLength
	 *            the arg max length
	 * @return the line item description
	 * @throws JposException
	 *             the jpos exception
	 */
	protected String getLineItemDescription(ISaleReturnLineItem argLineItem,
			int argMaxLength) throws JposException {
		StringBuilder text = getReceiptInFiscal(argLineItem,
				printLineDescRcptId_, ReceiptSectionType.SEC_RCPT_FISCAL_ITEM,
				false);
		return toDescription(text, argMaxLength);
	}

	/**
	 * Gets the mapped error message.
	 * 
	 * @param argPrefix
	 *            the arg prefix
	 * @param argMessage
	 *            the arg message
	 * @return the mapped error message
	 */
	protected String getMappedErrorMessage(String argPrefix,
			String argMessage) {
		return getConfig().get(argPrefix + argMessage, "", false);
	}

	/**
	 * Gets the message length.
	 * 
	 * @return the message length
	 */
	protected int getMessageLength() {
		// Cached like the description length, with a fallback of 40.
		if (messageLen_ <= 0) {
			try {
				messageLen_ = getJposControl().getMessageLength();
			} catch (Throwable ex) {
				logger_.error("CAUGHT EXCEPTION", ex);
			}
			if (messageLen_ <= 0) {
				messageLen_ = DEFAULT_MESSAGE_LEN;
			}
		}
		return messageLen_;
	}

	/**
	 * Gets the message length.
	 * 
	 * @param fiscalReceipt
	 *            the fiscal receipt
	 * @return the message length
	 */
	protected int getMessageLength(boolean fiscalReceipt) {
		return fiscalReceipt ? getDescriptionLength() : getMessageLength();
	}

	/**
	 * Gets the receipt in fiscal.
	 * 
	 * @param argObj
	 *            the object
	 * @param docType
	 *            the document type
	 * @param secRcptType
	 *            the section receipt type
	 * @param argPrint
	 *            whether the elements are printed instead of collected
	 * @return the receipt in fiscal
	 * @throws JposException
	 *             the jpos exception
	 */
	protected StringBuilder getReceiptInFiscal(Object argObj, String docType,
			ReceiptSectionType secRcptType, boolean argPrint)
					throws JposException {
		// This changes the shared section state as a side effect. Callers that build text outside
		// a fiscal receipt, such as setPrinterReceiptHeader, reset it themselves afterwards.
		currentReceiptSection_ = secRcptType;

		StringBuilder sb = new StringBuilder();
		IRcpt rcpt = null;
		// Get the data for the receipt to print on fiscal
		try {
			// A failure to build the receipt is logged and yields an empty result, so a missing
			// layout prints nothing instead of aborting the fiscal receipt.
			rcpt = rcptBuilder_.getRcpt(argObj, docType);
		} catch (Throwable ex) {
			logger_.error("CAUGHT EXCEPTION", ex);
		}

		if (rcpt != null) {
			IDocElement[] docElements = rcpt.getElements();
			if (docElements != null) {
				for (IDocElement docElement : docElements) {
					// With argPrint set, every element is sent to the printer and the returned
					// builder stays empty. Otherwise only text elements are collected, one line
					// per row followed by a newline; barcodes and pictures are ignored.
					if (argPrint) {
						printElement(docElement, false, false, secRcptType);
					} else {
						if (docElement instanceof ITextElement) {
							String[] lines = getParsedTextElement(
									(ITextElement) docElement, false);
							if (lines != null) {
								for (String row : lines) {
									sb.append(row);
									sb.append("\n");
								}
							}
						}
					}
				}
			}
		}
		return sb;
	}

	/**
	 * Gets the sorted line items.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @return the sorted line items
	 */
	protected List<IRetailTransactionLineItem> getSortedLineItems(
			IPosTransaction argTransaction) {
		List<IRetailTransactionLineItem> retailLineItems = new ArrayList<IRetailTransactionLineItem>();
		List<IRetailTransactionLineItem> retailLineItemsList = argTransaction
				.getRetailTransactionLineItems();
		if (retailLineItemsList != null) {
			// endLoop is the index of the tender pass: 1 without sorting and 2 with sorting.
			int endLoop = 1;
			if (sortSales_) {
				endLoop = 2;
			}

			for (int q = 0; q <= endLoop; q++) {
				for (IRetailTransactionLineItem line : retailLineItemsList) {
					// A sale/return line reaching the tender pass falls into this branch and is
					// dropped; only tenders are added there.
					if (!(q < endLoop && line instanceof ISaleReturnLineItem)) {
						if (q == endLoop && line instanceof ITenderLineItem) {
							retailLineItems.add(line);
						}
					} else if (sortSales_
							&& ((q == 0 && ((ISaleReturnLineItem) line)
									.getReturn()) || (q == 1 && !((ISaleReturnLineItem) line)
											.getReturn()))) {
						// not part of this pass
					} else {
						retailLineItems.add(line);
					}
				}
			}
		}

		return retailLineItems;
	}

	/**
	 * Gets the string data.
	 * 
	 * @param argDataItem
	 *            the arg data item
	 * @return the string data
	 * @throws JposException
	 *             the jpos exception
	 */
	protected String getStringData(int argDataItem) throws JposException {
		return getStringData(argDataItem, null);
	}

	/**
	 * Gets the string data.
	 * 
	 * @param argDataItem
	 *            the arg data item
	 * @param argOptArgs
	 *            the arg opt args
	 * @return the string data
	 * @throws JposException
	 *             the jpos exception
	 */
	protected String getStringData(int argDataItem, int[] argOptArgs)
			throws JposException {
		return getStringData(argDataItem, argOptArgs, null);
	}

	/**
	 * Gets the string data.
	 * 
	 * @param argDataItem
	 *            the arg data item
	 * @param argOptArgs
	 *            the arg opt args
	 * @param argData
	 *            the arg data
	 * @return the string data
	 * @throws JposException
	 *             the jpos exception
	 */
	protected String getStringData(int argDataItem, int[] argOptArgs,
			String[] argData) throws JposException {
		// Callers may pass null for either array; one-slot arrays are created so the JPOS getData
		// call always has somewhere to write. evaluateGetDataResult still receives the caller's
		// original argOptArgs, which may be null.
		String[] data = argData == null ? new String[1] : argData;
		int[] optArgs = argOptArgs != null ? argOptArgs : new int[1];

		getJposControl().getData(argDataItem, optArgs, data);
		String retval = evaluateGetDataResult(argDataItem, argOptArgs, data);

		// When dtvIncreaseZreportNumber is on, the number read for data item 7 is bumped by one
		// while keeping its width, so "0041" is returned as "0042". Every caller asking for item 7
		// (getSessionNumber and saveFiscalReceiptInformation) sees the incremented value;
		// non-digit answers are returned unchanged.
		if (argDataItem == 7 && increaseZreportNumber_
				&& StringUtils.isDigit(retval)) {
			int len = retval.length();
			Integer zRepNumber = NumberUtils.parseInteger(retval);
			if (zRepNumber != null) {
				retval = StringUtils.leftPadZeros(zRepNumber.intValue() + 1,
						len);
			}
		}
		return retval;
	}

	/**
	 * Gets the tax code.
	 * 
	 * @param taxGroupId
	 *            the tax group id
	 * @return the tax code
	 */
	protected String getTaxCode(String taxGroupId) {
		String taxCode = "";
		TaxGroupId id = new TaxGroupId();
		id.setOrganizationId(ConfigurationMgr.getOrganizationId());
		id.setTaxGroupId(taxGroupId);
		ITaxGroup group = (ITaxGroup) DataFactory.getObjectByIdNoThrow(id);
		if (group != null) {
			taxCode = group.getTaxCodeId();
		}

		return taxCode;
	}

	/**
	 * Gets the fiscal tax id of the first non-void tax modifier's group rule.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @return the fiscal tax id, or null
	 */
	protected String getTaxGroupRuleFiscalTaxId(ISaleReturnLineItem argLineItem) {
		// Only the first non-void tax modifier is consulted; any failure reading it is logged and
		// gives null.
		try {
			List<ISaleTaxModifier> taxModifiers = argLineItem.getTaxModifiers();
			if (taxModifiers != null) {
				for (ISaleTaxModifier mod : taxModifiers) {
					if (!mod.getVoid()) {
						return mod.getSaleTaxGroupRule()
								.getStringProperty("FISCAL_TAX_ID");
					}
				}
			}
		} catch (Exception ex) {
			logger_.error("CAUGHT EXCEPTION", ex);
		}

		return null;
	}

	/**
	 * Gets the tax percentages.
	 * 
	 * @return the tax percentages
	 */
	protected Map<Integer, BigDecimal> getTaxPercentages() {
		ITaxLocation taxlocation = taxHelper_
				.getTaxLocationByRetailLocation(
						_stationState.getRetailLocationId());

		List<ITaxGroupRule> groups = taxHelper_.getGroupRules(taxlocation);

		Map<Integer, BigDecimal> taxCodePercentage = new HashMap<Integer, BigDecimal>();

		// When several group rules map to the same printer index, the first one encountered wins
		// and later ones are ignored. Groups with an empty or unmappable code are only logged.
		for (ITaxGroupRule group : groups) {
			String taxCode = group.getStringProperty("FISCAL_TAX_ID");
			if (StringUtils.isEmpty(taxCode)) {
				taxCode = getTaxCode(group.getTaxGroupId());
			}

			if (!StringUtils.isEmpty(taxCode)) {
				try {
					int value = convertTaxCodeToJpos(taxCode);
					if (value >= 0) {
						if (!taxCodePercentage.containsKey(value)) {
							// if it has more than 1 a tax rate rule we search
							// for effective date
							boolean taxMapAdded = false;
							List<ITaxRateRule> rules = group.getTaxRateRules();
							// With more than one rate rule, the tax helper picks the rule applying
							// at the transaction date provider's time. If that gives nothing
							// usable, the first stored rule is used instead.
							if (rules.size() > 1) {
								List<ITaxRule> taxrules = taxHelper_
										.getRateRules(group, BigDecimal.ZERO,
												_transDateProvider);
								if (!taxrules.isEmpty()
										&& taxrules.get(0).getPercent() != null) {
									taxCodePercentage.put(value, taxrules.get(0)
											.getPercent());
									taxMapAdded = true;
								} else {
									logger_.warn("Invalid taxrate for taxgroup: "
											+ group);
								}
							}

							if (!taxMapAdded) {
								if (!rules.isEmpty()
										&& rules.get(0).getPercent() != null) {
									taxCodePercentage.put(value, rules.get(0)
											.getPercent());
								} else {
									logger_.warn("Invalid taxrate for taxgroup: "
											+ group);
								}
							}
						}
					} else {
						logger_.warn("Problem retrieving taxcodeid: "
								+ group.getTaxGroupId());
					}
				} catch (Exception ex) {
					logger_.warn("CAUGHT EXCEPTION", ex);
				}
			} else {
				logger_.warn("Found undefined taxcode for taxgroupid: "
						+ group.getTaxGroupId());
			}
		}

		return taxCodePercentage;
	}

	/**
	 * Gets the tender description.
	 * 
	 * @param tenderLineItem
	 *            the tender line item
	 * @return the tender description
	 * @throws JposException
	 *             the jpos exception
	 */
	protected String getTenderDescription(ITenderLineItem tenderLineItem)
			throws JposException {
		StringBuilder text = getReceiptInFiscal(tenderLineItem,
				printTenderDescRcptId_,
				ReceiptSectionType.SEC_RCPT_FISCAL_ITEM, false);
		return toDescription(text, getDescriptionLength());
	}

	/**
	 * Joins the rows of a description laid out for the receipt into one line and cuts it to the
	 * printer's description length.
	 *
	 * @param argText the description rows
	 * @param argMaxLength the longest description the printer takes; 0 or less for no limit
	 * @return the description
	 */
	private static String toDescription(StringBuilder argText, int argMaxLength) {
		String desc = argText.toString().trim().replace('\n', ' ');
		return (argMaxLength > 0) ? StringUtils.left(desc, argMaxLength) : desc;
	}

	/**
	 * Gets the type name.
	 * 
	 * @param argType
	 *            the arg type
	 * @return the type name
	 */
	protected String getTypeName(int argType) {
		return "";
	}

	/**
	 * Gets the vat entry.
	 * 
	 * @param argVatId
	 *            the arg vat id
	 * @return the vat entry
	 * @throws JposException
	 *             the jpos exception
	 */
	protected int getVatEntry(int argVatId) throws JposException {
		int[] res = new int[] { 0 };
		logger_.debug(
				"getJposControl.getVatEntry(" + argVatId + ")");
		getJposControl().getVatEntry(argVatId,
				0,
				res);
		return res[0];
	}

	/**
	 * Gets the vat info.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @return the vat info
	 */
	protected int getVatInfo(ISaleReturnLineItem argLineItem) {
		// if is exempt
		if (isLineItemTaxExempt(argLineItem)) {
			return getExemptVatInfo(argLineItem);
		}

		// First we search for defined taxgroup rule
		String fiscalTaxId = getTaxGroupRuleFiscalTaxId(argLineItem);
		if (!StringUtils.isEmpty(fiscalTaxId)) {
			int retval = convertTaxCodeToJpos(fiscalTaxId);
			if (retval >= 0) {
				return retval;
			}
		}

		// Then we use defined taxgroup
		ITaxGroup taxGroup = argLineItem.getTaxGroup();
		if (taxGroup == null
				&& !StringUtils.isEmpty(argLineItem.getTaxGroupId())) {
			TaxGroupId id = new TaxGroupId();
			id.setOrganizationId(ConfigurationMgr.getOrganizationId());
			id.setTaxGroupId(argLineItem.getTaxGroupId());
			taxGroup = (ITaxGroup) DataFactory.getObjectByIdNoThrow(id);
		}

		if (taxGroup != null) {
			int retval = convertTaxCodeToJpos(taxGroup.getTaxCodeId());
			if (retval >= 0) {
				return retval;
			}
		}

		return 0;
	}

	/**
	 * Checks for valid items.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @return true, if successful
	 */
	protected boolean hasValidItems(IPosTransaction argTransaction) {
		if (!exemptTransPrintFiscalReceipt_
				&& taxHelper_.isTransactionTaxExempt(
						(IRetailTransaction) argTransaction)) {
			return false;
		}

		if (!returnTransPrintFiscalReceipt_
				&& convert(argTransaction.getTotal()) < 0) {
			return false;
		}

		if (!evenExchangeTransPrintFiscalReceipt_
				&& convert(argTransaction.getTotal()) == 0) {
			return false;
		}

		List<ISaleReturnLineItem> saleReturnLineItems = argTransaction
				.getLineItems(ISaleReturnLineItem.class);
		// A receipt is printed only if at least one non-void sale/return line passes the fiscal
		// filters; exempt, negative-total and zero-total transactions can also be excluded through
		// configuration.
		return saleReturnLineItems.stream().anyMatch(line -> shouldProcessLine(line) && shouldProcessSaleReturnLine(line));
	}

	/**
	 * Checks if is credit note.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @return true, if is credit note
	 */
	protected boolean isCreditNote(IPosTransaction argTransaction) {
		long transTotal = convert(argTransaction.getTotal());
		return transTotal < 0;
	}

	/**
	 * Checks if is document to print.
	 * 
	 * @param argDocument
	 *            the arg document
	 * @param argReprint
	 *            the arg reprint
	 * @return true, if is document to print
	 */
	protected boolean isDocumentToPrint(IPrintablePosDocument argDocument,
			boolean argReprint) {
		return true;
	}

	/**
	 * Checks if is line item tax exempt.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @return true, if is line item tax exempt
	 */
	protected boolean isLineItemTaxExempt(ISaleReturnLineItem argLineItem) {
		return taxHelper_.isLineItemTaxExempt(argLineItem);
	}

	/**
	 * Manage transaction rounded amount.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void manageTransactionRoundedAmount(IPosTransaction argTransaction)
			throws JposException {
		if (!manageRoundingAsTender_
				&& !NumberUtils.isZeroOrNull(argTransaction.getRoundedAmount())) {
			long roundedAmt = convert(argTransaction.getRoundedAmount());
			printRecSubtotalAdjustment(roundedAmt, translate("_rounding"));
		}
	}

	/**
	 * Post begin fiscal receipt.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void postBeginFiscalReceipt(IPosTransaction argTransaction)
			throws JposException {
	}

	/**
	 * Post completion of fiscal transaction.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void postFiscalTransaction(IPosTransaction argTransaction)
			throws JposException {
	}

	/**
	 * Pre begin fiscal receipt.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void preBeginFiscalReceipt(IPosTransaction argTransaction)
			throws JposException {
	}

	/**
	 * Pre fiscal transaction.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @return true, if successful
	 * @throws JposException
	 *             the jpos exception
	 */
	protected boolean preFiscalTransaction(IPosTransaction argTransaction)
			throws JposException {
		return true;
	}

	/**
	 * Print barcode element.
	 * 
	 * @param argElement
	 *            the arg element
	 * @param argTrans
	 *            the arg trans
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printBarcodeElement(IBarcodeElement argElement,
			IPosTransaction argTrans) throws JposException {
		String barcodeData = "";

		if (argElement == null && argTrans != null) {
			barcodeData = BarcodeTranslator.getInstance()
					.encode(argTrans.getObjectId());
		} else if (argElement == null) {
			return;
		} else {
			barcodeData = argElement.getContent();
		}

		// With graphic barcodes, the command prefix, element prefix and data are sent through
		// directIO using the configured command number and int data. Otherwise the data is printed
		// as plain text: as a receipt message inside a fiscal receipt, or on station 2 outside
		// one.
		if (printGrapBarcode_) {
			barcodeData = additionalBarcodeData_ + barcodeData;
			int[] data = getBarcodeDirectIoDataCommand();
			String barcode = getBarcodeCommand(bc_string_, barcodeData,
					argElement);
			sendDirectIOBarcode(jposBarcodeDirectIO_, data, barcode.trim());
		} else {
			if (argTrans != null) {
				printRecMessage(barcodeData, false);
			} else {
				printNormal(2, barcodeData);
			}
		}
	}

	/**
	 * Prints the discount line item.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printDiscountLineItem(IRetailPriceModifier argLineItem)
			throws JposException {
		int discountType = getDiscountType(argLineItem);
		String desc = cleanCharSet(getDiscountDescription(argLineItem));
		long amt = convert(getDiscountAmount(argLineItem));
		int vat = getDiscountVatInfo(argLineItem);

		if (amt != 0) {
			if (argLineItem.getVoid()) {
				logger_.debug("getJposControl().printRecItemAdjustmentVoid(" //$NON-NLS-1$
						+ discountType + ", " + desc + ", " + amt + ", " + vat //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ ")"); //$NON-NLS-1$
				if (!queue(JPOS_COMMAND_PRINTRECITEMADJUSTMENTVOID, discountType, desc, amt, vat)) {
					getJposControl().printRecItemAdjustmentVoid(discountType, desc,
							amt, vat);
				}
			} else {
				logger_.debug("getJposControl().printRecItemAdjustment(" //$NON-NLS-1$
						+ discountType + ", " + desc + ", " + amt + ", " + vat //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ ")"); //$NON-NLS-1$
				if (!queue(JPOS_COMMAND_PRINTRECITEMADJUSTMENT, discountType, desc, amt, vat)) {
					getJposControl().printRecItemAdjustment(discountType, desc,
							amt, vat);
				}
			}
		}
	}

	/**
	 * Print fiscal cash receipt.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printFiscalCashReceipt(IPosTransaction argTransaction)
			throws JposException {
	}

	/**
	 * Print fiscal receipt.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printFiscalReceipt(IPosTransaction argTransaction)
			throws JposException {
		// The steps run in printer order: begin, items, rounding, tenders, trailer, barcode, end;
		// the fiscal data is read back only after the receipt is closed. The finally block always
		// puts the line width back to the non-fiscal section and drops the rounding map, even
		// after a printer error.
		try {
			if (!useTrainingMode_ && _trainingModeHelper.isTrainingMode()) {
				return;
			}

			if (!hasValidItems(argTransaction)) {
				return;
			}

			if (!preFiscalTransaction(argTransaction)) {
				return;
			}

			beginFiscalReceipt(argTransaction);

			List<IRetailTransactionLineItem> lineItems = getSortedLineItems(
					argTransaction);

			boolean tenderAdded = false;

			calculateRoundingTenderMap(argTransaction);

			for (IRetailTransactionLineItem lineItem : lineItems) {
				if (!shouldProcessLine(lineItem)) {
					continue;
				}

				if (lineItem instanceof ISaleReturnLineItem) {
					if (!shouldProcessSaleReturnLine(
							(ISaleReturnLineItem) lineItem)) {
						continue;
					}

					printLineItem((ISaleReturnLineItem) lineItem);
				} else if (lineItem instanceof ITenderLineItem
						&& shouldProcessTenderLine((ITenderLineItem) lineItem)) {
					// The rounding subtotal adjustment must be sent once, before the first
					// printRecTotal, because after a payment the printer no longer accepts
					// subtotal adjustments.
					if (!tenderAdded) {
						manageTransactionRoundedAmount(argTransaction);
					}

					tenderAdded = true;

					printTenderItem((ITenderLineItem) lineItem);
				}
			}

			// A receipt with no printed tender still has to be closed with a total. A zero total
			// is closed with 0/0, and a negative total with its absolute value as both total and
			// payment. A positive total with no tender is left without a printRecTotal call.
			if (!tenderAdded) {
				closeReceipWtoTenders(argTransaction);
			}

			printReceiptTrailer(argTransaction);
			// A null element makes printBarcodeElement encode the transaction's object id as the
			// barcode.
			printBarcodeElement(null, argTransaction);
			endFiscalReceipt(argTransaction);
			saveFiscalReceiptInformation(argTransaction, false);
			postFiscalTransaction(argTransaction);
		} catch (JposException ex) {
			logger_.error("Error printing fiscal receipt", ex);
			throw ex;
		} finally {
			// Resetting the section matters because getReceiptLineChars derives the line width
			// from it.
			currentReceiptSection_ = ReceiptSectionType.SEC_RCPT_NON_FISCAL;
			tenderRoundingMap_.clear();
		}
	}

	/**
	 * Prints the fiscal void receipt.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printFiscalVoidReceipt(IPosTransaction argTransaction)
			throws JposException {
	}

	/**
	 * Prints the image element.
	 * 
	 * @param argElement
	 *            the arg element
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printImageElement(IPictureElement argElement)
			throws JposException {
		logger_.debug("  -- print picture"); //$NON-NLS-1$
	}

	/**
	 * Prints the line item.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printLineItem(ISaleReturnLineItem argLineItem)
			throws JposException {
		printPreItemDetail(argLineItem);

		// Discounts are left out when discount printing is off, when the line is a refund and
		// dtvSkipDiscountsOnRefund is on, or when the line is tax-exempt. In that case the net
		// extended amount is printed as a single unit, so no adjustment lines need to follow.
		// Otherwise the gross base price is printed and each discount is sent as its own
		// adjustment.
		boolean skipdiscounts = !printDiscounts_
				|| (argLineItem.getReturn() && skipDiscountsOnRefund_)
				|| isLineItemTaxExempt(argLineItem);
		String desc = cleanCharSet(getLineItemDescription(argLineItem));
		long extPrice = skipdiscounts
				? convert(argLineItem.getExtendedAmount())
				: convert(argLineItem.getBaseExtendedPrice());
		int qty = convertQty(argLineItem.getQuantity());
		int vat = getVatInfo(argLineItem);
		long unitPrice = convert(argLineItem.getBaseUnitPrice());
		String uom = (printUnitOfMeasureCode_ && !StringUtils.isEmpty(
				argLineItem.getItem().getOptions().getUnitOfMeasureCode()))
						? argLineItem.getItem().getOptions()
								.getUnitOfMeasureCode()
						: "";
		if (!StringUtils.isEmpty(uom)) {
			uom = translateUnitOfMeasure(uom);
		}

		if (skipdiscounts) {
			printPreItemInfoOnSkipDiscountDetail(argLineItem);

			// When skipping discounts the line is printed as a single unit
			qty = convertQty(BigDecimal.ONE);

			// the unit price is the extended price
			unitPrice = extPrice;
		}

		if (argLineItem.getVoid()) {
			printRecVoidItem(desc, extPrice, qty, vat, unitPrice);

		} else if (argLineItem.getReturn()) {
			// A return inside a transaction with a positive or zero total is printed as a refund.
			// In a credit note (a negative total) it is printed as a normal item with absolute
			// values, unless dtvManageRefundOnCreditNote asks for refunds there too.
			if (!isCreditNote(argLineItem.getParentTransaction())) {
				printRecRefund(desc, Math.abs(extPrice), vat);
			} else if (manageRefundOnCreditNote_) {
				// For credit note we need to manage rec refund on
				// credit notes
				printRecRefund(desc, Math.abs(extPrice), vat);
			} else {
				printRecItem(desc, Math.abs(extPrice), qty, vat,
						Math.abs(unitPrice), uom);
			}
		} else {
			printRecItem(desc, extPrice, qty, vat, unitPrice, uom);
		}

		// Discounts are sent only after the item they adjust, because the printer applies an item
		// adjustment to the item printed just before it.
		if (!skipdiscounts
				&& !(argLineItem.getRetailPriceModifiers() == null
						|| argLineItem.getRetailPriceModifiers().isEmpty())) {
			for (IRetailPriceModifier mod : argLineItem
					.getRetailPriceModifiers()) {
				if (shouldProcessDiscountLineItem(mod)) {
					printDiscountLineItem(mod);
				}
			}
		}

		printPostItemDetail(argLineItem);
	}

	/**
	 * Prints the m report.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printMonthlyReport() throws JposException {
		if (queue(JPOS_COMMAND_PRINTMREPORT)) {
			return;
		}
		logger_.info("getJposControl().printMReport() Not configured");
	}

	/**
	 * Prints the normal.
	 * 
	 * @param station
	 *            the station
	 * @param data
	 *            the data
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printNormal(int station, String data) throws JposException {
		String cleanData = cleanCharSet(data);
		if (queue(JPOS_COMMAND_PRINTNORMAL, station, cleanData)) {
			return;
		}
		logger_.debug("getJposControl().printNormal(" + station + ", "
				+ cleanData + ")");
		getJposControl().printNormal(station, cleanData);
	}

	/**
	 * Prints the post item detail.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printPostItemDetail(ISaleReturnLineItem argLineItem)
			throws JposException {
		if (!StringUtils.isEmpty(printItemAfterRcptId_)) {
			getReceiptInFiscal(argLineItem, printItemAfterRcptId_,
					ReceiptSectionType.SEC_RCPT_FISCAL_ITEM, true);
		}
	}

	/**
	 * Print pre line item.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printPreItemDetail(ISaleReturnLineItem argLineItem)
			throws JposException {

		// The pre- and post-line texts are configured on the printer before the item is printed,
		// so the printer attaches them to that item.
		if (!StringUtils.isEmpty(printItemPreLineRcptId_)) {
			StringBuilder text = getReceiptInFiscal(argLineItem,
					printItemPreLineRcptId_,
					ReceiptSectionType.SEC_RCPT_FISCAL_ITEM, false);
			setPreLine(text.toString().trim());
		}
		if (!StringUtils.isEmpty(printItemPostLineRcptId_)) {
			StringBuilder text = getReceiptInFiscal(argLineItem,
					printItemPostLineRcptId_,
					ReceiptSectionType.SEC_RCPT_FISCAL_ITEM, false);
			setPostLine(text.toString().trim());
		}

		if (!StringUtils.isEmpty(printItemBeforeRcptId_)) {
			getReceiptInFiscal(argLineItem, printItemBeforeRcptId_,
					ReceiptSectionType.SEC_RCPT_FISCAL_ITEM, true);
		}
	}

	/**
	 * Print line item additional information for items with a skip discount
	 * flag.
	 * 
	 * @param argLineItem
	 *            the line item
	 * @throws JposException
	 *             the JPOS exception
	 */
	protected void printPreItemInfoOnSkipDiscountDetail(
			ISaleReturnLineItem argLineItem) throws JposException {
		if (!StringUtils.isEmpty(printItemInfoOnSkipDiscountsBeforeRcptId_)) {
			getReceiptInFiscal(argLineItem,
					printItemInfoOnSkipDiscountsBeforeRcptId_,
					ReceiptSectionType.SEC_RCPT_FISCAL_ITEM, true);
		}
	}

	/**
	 * Prints the receipt trailer.
	 * 
	 * @param argTrans
	 *            the arg trans
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printReceiptTrailer(IPosTransaction argTrans)
			throws JposException {
		// The rounding section is printed only when rounding is handled as a tender; otherwise it
		// already appeared as a subtotal adjustment.
		if (manageRoundingAsTender_
				&& !StringUtils.isEmpty(printRoundingRcptId_)) {
			getReceiptInFiscal(argTrans, printRoundingRcptId_,
					ReceiptSectionType.SEC_RCPT_FISCAL_FOOTER, true);
		}

		if (!StringUtils.isEmpty(printFooterRcptId_)) {
			getReceiptInFiscal(argTrans, printFooterRcptId_,
					ReceiptSectionType.SEC_RCPT_FISCAL_FOOTER, true);
		}
	}

	/**
	 * Prints the line item.
	 * 
	 * @param argDescription
	 *            the arg description
	 * @param argPrice
	 *            the arg price
	 * @param argQuantity
	 *            the arg quantity
	 * @param argVatInfo
	 *            the arg vat info
	 * @param argUnitPrice
	 *            the arg unit price
	 * @param argUnitName
	 *            the arg unit name
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printRecItem(String argDescription, long argPrice,
			int argQuantity, int argVatInfo, long argUnitPrice,
			String argUnitName) throws JposException {
		if (queue(JPOS_COMMAND_PRINTRECITEM, argDescription, argPrice, argQuantity, argVatInfo, argUnitPrice, argUnitName)) {
			return;
		}
		logger_.debug("getJposControl().printRecItem(" + argDescription + ", "
				+ argPrice + ", " + argQuantity + ", " + argVatInfo + ", " + argUnitPrice + ", " + argUnitName + ")");
		getJposControl().printRecItem(argDescription, argPrice, argQuantity,
				argVatInfo, argUnitPrice, argUnitName);
	}

	/**
	 * Prints the rec message.
	 * 
	 * @param message
	 *            the message
	 * @param fiscalSection
	 *            the fiscal section
	 * 
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printRecMessage(String message, boolean fiscalSection)
			throws JposException {
		String msg = formatMessage(message, fiscalSection);
		if (queue(JPOS_COMMAND_PRINTRECMESSAGE, msg)) {
			return;
		}
		logger_.debug("getJposControl().printRecMessage(" + msg + ")");
		getJposControl().printRecMessage(msg);
	}

	/**
	 * Prints the line item.
	 * 
	 * @param argDescription
	 *            the arg description
	 * @param argAmount
	 *            the arg amount
	 * @param argVatInfo
	 *            the arg vat info
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printRecRefund(String argDescription, long argAmount,
			int argVatInfo) throws JposException {
		if (queue(JPOS_COMMAND_PRINTRECREFUND, argDescription, argAmount, argVatInfo)) {
			return;
		}
		logger_.debug("getJposControl().printRecRefund(" + argDescription
				+ ", " + argAmount + ", " + argVatInfo + ")");
		getJposControl().printRecRefund(argDescription, argAmount, argVatInfo);
	}

	/**
	 * Prints the rec subtotal adjustment.
	 * 
	 * @param argAmount
	 *            the arg amount
	 * @param argDescription
	 *            the arg description
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printRecSubtotalAdjustment(long argAmount,
			String argDescription) throws JposException {
		// Negative adjustments are sent as type 1 and others as type 2; the printer always
		// receives the absolute amount.
		int discountType = argAmount < 0 ? 1
				: 2;
		if (queue(JPOS_COMMAND_PRINTRECSUBTOTALADJUSTMENT, discountType, argDescription, Math.abs(argAmount))) {
			return;
		}
		logger_.debug("getJposControl().printRecSubtotalAdjustment("
				+ argDescription + ", " + argAmount + ")");
		getJposControl().printRecSubtotalAdjustment(discountType,
				argDescription, Math.abs(argAmount));
	}

	/**
	 * Prints the rec total.
	 * 
	 * @param argTotal
	 *            the arg total
	 * @param argPayment
	 *            the arg payment
	 * @param argDescription
	 *            the arg description
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printRecTotal(long argTotal, long argPayment,
			String argDescription) throws JposException {
		if (queue(JPOS_COMMAND_PRINTRECTOTAL, argTotal, argPayment, argDescription)) {
			return;
		}
		logger_.debug("getJposControl().printRecTotal(" + argTotal + ", "
				+ argPayment + ", " + ", " + argDescription + ")");
		getJposControl().printRecTotal(argTotal, argPayment, argDescription);
	}

	/**
	 * Prints the rec void item.
	 * 
	 * @param desc
	 *            the desc
	 * @param extPrice
	 *            the ext price
	 * @param qty
	 *            the qty
	 * @param vat
	 *            the vat
	 * @param unitPrice
	 *            the unit price
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printRecVoidItem(String desc, long extPrice, int qty,
			int vat, long unitPrice) throws JposException {
		// The price argument is fixed at 0 and the VAT index is passed last, in the order
		// printRecVoidItem takes.
		if (queue(JPOS_COMMAND_PRINTRECVOIDITEM, desc, extPrice, qty, 0, unitPrice, vat)) {
			return;
		}
		getJposControl().printRecVoidItem(desc, extPrice, qty, 0, unitPrice,
				vat);
	}

	/**
	 * Prints the tender item.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printTenderItem(ITenderLineItem argLineItem)
			throws JposException {
		String desc = cleanCharSet(getTenderDescription(argLineItem));
		if (argLineItem.getVoid()) {
			// A voided tender voids the receipt using the tender's description as text.
			if (!queue(JPOS_COMMAND_PRINTRECVOID, desc)) {
				getJposControl().printRecVoid(desc);
			}
		} else {
			IPosTransaction trans = argLineItem.getParentTransaction();
			BigDecimal totalAmount = trans.getTotal();
			// With rounding handled outside tenders, the rounded amount is added back so that the
			// total passed to printRecTotal matches the subtotal adjustment already printed. The
			// payment is replaced by the reduced value from tenderRoundingMap_ when this tender
			// was chosen to absorb the rounding.
			if (!manageRoundingAsTender_) {
				totalAmount = totalAmount
						.add(NumberUtils.nonNull(trans.getRoundedAmount()));
			}

			long total = Math.abs(convert(totalAmount));
			long payment = Math.abs(convert(argLineItem.getAmount()));

			if (tenderRoundingMap_.containsKey(argLineItem)) {
				long newPayment = tenderRoundingMap_.get(argLineItem);
				logger_.debug("Changing tender amount for " + argLineItem
						+ " from " + payment + " to " + newPayment);
				payment = newPayment;
			}

			printRecTotal(total, payment, desc);
		}
	}

	/**
	 * Prints the text element.
	 * 
	 * @param argLines
	 *            the arg lines
	 * @param argReprint
	 *            the arg reprint
	 * @param argToLog
	 *            the arg to log
	 * @param secRcptType
	 *            the section receipt type
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printTextElement(String[] argLines, boolean argReprint,
			boolean argToLog, ReceiptSectionType secRcptType)
					throws JposException {
		if (!argToLog) {
			currentReceiptSection_ = secRcptType;
		}

		for (String line : argLines) {
			if (!argToLog) {
				if (secRcptType == ReceiptSectionType.SEC_RCPT_NON_FISCAL) {
					printNormal(2, line);
				} else {
					boolean isFiscalSection = secRcptType == ReceiptSectionType.SEC_RCPT_FISCAL_ITEM;
					printRecMessage(line, isFiscalSection);
				}
			} else {
				getHardwareMgr().getRcptLogger().print(2,
						line);
			}
		}
		logger_.debug("after printNormal call");
	}

	/**
	 * Print z report.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void printZReport(IPosTransaction argTransaction)
			throws JposException {
		// The receipt data and daily totals are saved before the Z report runs, while the totals
		// still hold the day being closed.
		saveFiscalReceiptInformation(argTransaction, true);
		printZReport();
	}

	/**
	 * Reset invoice mode.
	 */
	protected void resetInvoiceMode() {
	}

	/**
	 * Adds the reads of the fiscal receipt id, device id and session number (and the daily
	 * totals) to the request being built; saveFiscalInformation stores the answers.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @param argStoreDailyTotals
	 *            the arg store daily totals
	 */
	protected void saveFiscalReceiptInformation(IPosTransaction argTransaction,
			boolean argStoreDailyTotals) {
		// The data is read after the commands before it, while the totals still hold the day.
		FiscalPrinterRequest request = request_.get();
		buildGetData(20, null, request);
		buildGetData(9, null, request);
		buildGetData(7, null, request);
		if (argStoreDailyTotals) {
			buildGetDailyTotal(request);
			buildGetDailyCreditNoteTotal(request);
			if (getCapVoidReceipt()) {
				buildGetDailyVoidTotal(request);
			}
		}
	}

	/**
	 * Send direct io barcode command.
	 * 
	 * @param command
	 *            the command
	 * @param data
	 *            the data
	 * @param barcode
	 *            the barcode
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void sendDirectIOBarcode(int command, int[] data, String barcode)
			throws JposException {
		// An empty barcode string is not sent at all.
		if (!StringUtils.isEmpty(barcode)) {
			directIO(command, data, barcode);
		}
	}

	/**
	 * Sets the current pos id.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void setCurrentPosId(IPosTransaction argTransaction)
			throws JposException {
	}

	/**
	 * Sets the date.
	 * 
	 * @param argDate
	 *            the arg date
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void setDate(String argDate) throws JposException {
		if (queue(JPOS_COMMAND_SETDATE, argDate)) {
			return;
		}
		logger_.debug("getJposControl().setDate(" + argDate + ")");
		getJposControl().setDate(argDate);
	}

	/**
	 * Sets the fiscal receipt type.
	 * 
	 * @param argType
	 *            the arg type
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void setFiscalReceiptType(int argType) throws JposException {
		logger_.debug("getJposControl().setFiscalReceiptType(" + argType
				+ getTypeName(argType) + ")");
		getJposControl().setFiscalReceiptType(argType);
	}

	/**
	 * Sets the logo.
	 * 
	 * @param argPath
	 *            the arg path
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void setLogo(String argPath) throws JposException {
	}

	/**
	 * Sets the post line.
	 * 
	 * @param message
	 *            the message
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void setPostLine(String message) throws JposException {
		String msg = cleanCharSet(message);
		logger_.debug("getJposControl().setPostLine(" + msg + ")");
		if (queue(JPOS_COMMAND_SETPOSTLINE, msg)) {
			return;
		}
		getJposControl().setPostLine(msg);
	}

	/**
	 * Sets the pre line.
	 * 
	 * @param message
	 *            the message
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void setPreLine(String message) throws JposException {
		String msg = cleanCharSet(message);
		logger_.debug("getJposControl().setPreLine(" + msg + ")");
		if (queue(JPOS_COMMAND_SETPRELINE, msg)) {
			return;
		}
		getJposControl().setPreLine(msg);
	}

	/**
	 * Sets the printer vat rates.
	 * 
	 * @param argTaxCodePercentage
	 *            the arg tax code percentage
	 * @throws JposException
	 *             the jpos exception
	 */
	protected void setPrinterVatRates(Map<Integer, BigDecimal> argTaxCodePercentage)
			throws JposException {
		for (Integer taxCode : argTaxCodePercentage.keySet()) {
			// Codes beyond the printer's VAT count are skipped. The table is committed with
			// setVatTable only after all values have been set.
			if (taxCode.intValue() <= getJposControl().getNumVatRates()) {
				BigDecimal ratePercentage = argTaxCodePercentage.get(taxCode);
				getJposControl().setVatValue(taxCode.intValue(),
						convertTaxCodeRate(taxCode.intValue(),
								ratePercentage));
			}
		}

		getJposControl().setVatTable();
	}

	/**
	 * Sets the transaction device id.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @param argDeviceId
	 *            the arg device id
	 */
	protected void setTransactionDeviceId(IPosTransaction argTransaction,
			String argDeviceId) {
		argTransaction.setStringProperty("FP_PRINTER_ID", argDeviceId);

	}

	/**
	 * Sets the transaction fiscal session number.
	 * 
	 * @param argTransaction
	 *            the arg transaction
	 * @param argFiscalSessionNumber
	 *            the arg fiscal session number
	 */
	protected void setTransactionFiscalSessionNumber(
			IPosTransaction argTransaction,
			String argFiscalSessionNumber) {
		argTransaction.setStringProperty("FP_SESSION_NBR",
				argFiscalSessionNumber);
	}

	/**
	 * Should process discount line item.
	 * 
	 * @param argPriceModifier
	 *            the arg price modifier
	 * @return true, if successful
	 */
	protected boolean shouldProcessDiscountLineItem(
			IRetailPriceModifier argPriceModifier) {
		// With clean receipts, voided discounts are dropped. Price overrides are never printed as
		// adjustments, because the overridden price is already part of the item price.
		if (cleanReceiptEnabled_ && argPriceModifier.getVoid()) {
			return false;
		}

		RetailPriceModifierReasonCode reason = RetailPriceModifierReasonCode
				.forName(argPriceModifier.getRetailPriceModifierReasonCode());
		if (reason != null && reason.isOverride()) {
			return false;
		}

		return true;
	}

	/**
	 * Should process line.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @return true, if successful
	 */
	protected boolean shouldProcessLine(IRetailTransactionLineItem argLineItem) {
		return !argLineItem.getVoid();
	}

	/**
	 * Should process sale line.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @return true, if successful
	 */
	protected boolean shouldProcessSaleReturnLine(
			ISaleReturnLineItem argLineItem) {
		// Lines that are neither sales nor returns are kept only when they carry a non-zero
		// amount. Items in a non-taxable selling group are never sent to the fiscal printer.
		if (!SaleItemType.SALE
				.matches(argLineItem.getSaleReturnLineItemTypeCode())
				&& !SaleItemType.RETURN.matches(
						argLineItem.getSaleReturnLineItemTypeCode())) {
			if (NumberUtils.isZeroOrNull(argLineItem.getExtendedAmount())) {
				return false;
			}
		}

		return StringUtils
				.isEmpty(argLineItem.getItem().getOptions().getSellingGroupId())
				|| !nonFiscalSellingGroups_.contains(argLineItem
						.getItem().getOptions().getSellingGroupId());
	}

	/**
	 * Should process tender line.
	 * 
	 * @param argLineItem
	 *            the arg line item
	 * @return true, if successful
	 */
	protected boolean shouldProcessTenderLine(ITenderLineItem argLineItem) {
		// Only TENDER and REFUND statuses reach the printer.
		if (!TenderStatus.TENDER.getName()
				.equals(argLineItem.getTenderStatusCode())
				&& !TenderStatus.REFUND.getName()
						.equals(argLineItem.getTenderStatusCode())) {
			return false;
		}

		return true;
	}

	/**
	 * Translate a key.
	 * 
	 * @param argKey
	 *            the arg key
	 * @return the string
	 */
	protected String translate(Object argKey) {
		String s = StringUtils.nonNull(argKey);
		return ff_.getSimpleFormattable(s)
				.toString(OutputContextType.RECEIPT);
	}

	/**
	 * Translate unit of measure code.
	 * 
	 * @param argUnitOfMeasureCode
	 *            the arg unit of measure code
	 * @return the string
	 */
	protected String translateUnitOfMeasure(String argUnitOfMeasureCode) {
		return argUnitOfMeasureCode;
	}

	/**
	 * Check close non fiscal.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 */
	private void checkCloseNonFiscal() throws JposException {
		// Together with checkOpenNonFiscal this keeps begin and end non-fiscal calls paired: each
		// only acts when the flag shows the opposite state.
		if (isNonFiscalReceiptOpened_) {
			setPrinterState(FiscalPrinterModeEnum.END_NONFISCAL);
			isNonFiscalReceiptOpened_ = false;
		}
	}

	/**
	 * Check open non fiscal.
	 * 
	 * @throws JposException
	 *             the jpos exception
	 */
	private void checkOpenNonFiscal() throws JposException {
		if (!isNonFiscalReceiptOpened_) {
			setPrinterState(FiscalPrinterModeEnum.BEGIN_NONFISCAL);
			isNonFiscalReceiptOpened_ = true;
		}
	}

	/**
	 * Gets the formatted bar code.
	 * 
	 * @param argBarcodeCommand
	 *            the arg barcode command
	 * @param argBarcodeData
	 *            the arg barcode data
	 * @param argElement
	 *            the arg element
	 * @return the bar code
	 */
	private String getBarcodeCommand(String argBarcodeCommand,
			String argBarcodeData, IBarcodeElement argElement) {
		String barcodeCommand = argBarcodeCommand;
		String barcodeData = argBarcodeData;

		if (argElement != null) {
			if (barcodeCommandMap_.containsKey(argElement.getBarcodeType())) {
				barcodeCommand = barcodeCommandMap_
						.get(argElement.getBarcodeType());
			} else if (barcodeCommandMap_.size() > 0) {
				logger_.warn("No specific barcode type mapping found for "
						+ argElement.getBarcodeType().toString());
			}
		}

		return getBarcode(barcodeCommand, barcodeData, argElement);
	}

	/**
	 * Gets the parsed text element.
	 * 
	 * @param argElement
	 *            the arg element
	 * @param argReprint
	 *            the arg reprint
	 * @return the parsed text element
	 * @throws JposException
	 *             the jpos exception
	 */
	private String[] getParsedTextElement(ITextElement argElement,
			boolean argReprint) throws JposException {
		String textElement = printParser_.parseTextElement(argElement,
				argReprint);
		if (StringUtils.isEmpty(textElement)) {
			return null;
		}

		try {
			// Text is wrapped to the width of the current section, so currentReceiptSection_ must
			// be set before parsing. getReceiptInFiscal and printTextElement set it for that
			// reason.
			return new DtvFiscalLineParser(textElement, getReceiptLineChars())
					.parse();
		} catch (PrintParseJposException ex) {
			// Converts the parser's exception into a JposException with the same codes. A cause
			// that is an Error is wrapped in an Exception, because the JposException constructor
			// takes an Exception.
			throw new JposException(ex.getErrorCode(),
					ex.getErrorCodeExtended(), ex.getMessage(), ex.getCause()
							instanceof Error
									? new Exception((Error) ex.getCause())
									: (Exception) ex.getCause());
		}
	}

	/**
	 * Load barcode commands.
	 */
	private void loadBarcodeCommands() {
		String barcodeCommand;

		// For each barcode type, the key with spaces replaced by underscores is tried first, then
		// the raw name. Only types with a non-empty command are put in the map; all others fall
		// back to dtvBarcodeCommand.
		for (BarcodeType barcode : BarcodeType.values()) {
			String barcodeName = barcode.getName();
			barcodeCommand = getConfig().get(
					"dtvBC_" + barcodeName.replace(" ", "_"), "",
					false);
			if (StringUtils.isEmpty(barcodeCommand)) {
				barcodeCommand = getConfig()
						.get("dtvBC_" + barcodeName, "", false);
			}

			if (!StringUtils.isEmpty(barcodeCommand)) {
				logger_.debug("barcodeName = " + barcodeCommand);
				barcodeCommandMap_.put(barcode, barcodeCommand);
			}
		}
	}

	/**
	 * Load special chars which are not supported.
	 */
	private void loadSpecialCharsNotSupported() {
		String notSupportedChars = getConfig()
				.get("dtvSpecialCharsNotSupported", "", false);
		logger_.debug(
				"dtvSpecialCharsNotSupported = " + notSupportedChars);

		// The setting is a comma-separated list; each entry is unescaped and only its first
		// character is kept. Empty entries are skipped, and an empty setting results in an empty
		// array.
		String[] special = notSupportedChars.split(",");
		StringBuffer b = new StringBuffer();
		for (String s : special) {
			if (!StringUtils.isEmpty(s)) {
				char c = StringUtils.unescape(s).charAt(0);
				b.append(c);
			}
		}

		specialCharsNotSupported_ = b.toString().toCharArray();
	}

	/**
	 * Prints the element.
	 * 
	 * @param argElement
	 *            the arg element
	 * @param argReprint
	 *            the arg reprint
	 * @param argToLog
	 *            the arg to log
	 * @param secRcptType
	 *            the section receipt type
	 * @throws JposException
	 *             the jpos exception
	 */
	private void printElement(IDocElement argElement, boolean argReprint,
			boolean argToLog, ReceiptSectionType secRcptType)
					throws JposException {
		logger_.debug("processing print element:" + argElement); //$NON-NLS-1$
		if (argElement instanceof ITextElement) {

			String[] lines = getParsedTextElement((ITextElement) argElement,
					argReprint);
			if (lines != null) {
				logger_.debug("  -- as text"); //$NON-NLS-1$
				if (!argToLog) {
					if (secRcptType == ReceiptSectionType.SEC_RCPT_NON_FISCAL) {
						checkOpenNonFiscal();
					}
				}

				printTextElement(lines, argReprint, argToLog, secRcptType);
			}
		} else if (argElement instanceof IBarcodeElement) {
			logger_.debug("  -- as barcode"); //$NON-NLS-1$

			if (!argToLog) {
				if (secRcptType == ReceiptSectionType.SEC_RCPT_NON_FISCAL) {
					// Barcodes are printed only in the non-fiscal section here; in other sections
					// a barcode element produces no output.
					checkOpenNonFiscal();
					printBarcodeElement((IBarcodeElement) argElement, null);
				}
			}

			if (argToLog) {
				IBarcodeElement barcodeEl = (IBarcodeElement) argElement;
				getHardwareMgr().getRcptLogger().printBarCode(
						2, barcodeEl.getContent(),
						barcodeEl.getBarcodeType().toJposEnum(),
						barcodeEl.getHeight(), barcodeEl.getWidth(),
						barcodeEl.getAlignment().toJposEnum(),
						barcodeEl.getTextPosition().toJposEnum(),
						barcodeEl.getPrefix());
			}
		} else if (argElement instanceof IPictureElement) {
			IPictureElement pictureEl = (IPictureElement) argElement;
			if (argToLog) {
				DocBuilderAlignmentType imgAlignment = pictureEl.getAlignment();
				AlignmentType hwAlignment;
				if (DocBuilderAlignmentType.LEFT.equals(imgAlignment)) {
					hwAlignment = AlignmentType.LEFT;
				} else if (DocBuilderAlignmentType.RIGHT
						.equals(imgAlignment)) {
					hwAlignment = AlignmentType.RIGHT;
				} else {
					hwAlignment = AlignmentType.CENTER;
				}
				getHardwareMgr().getRcptLogger().printBitmap(
						2, pictureEl.getFileName(),
						pictureEl.getWidth(), hwAlignment.toJposEnum());
			} else {
				// The inner check is always true in this branch, because the to-log case was
				// handled above.
				if (!argToLog) {
					if (secRcptType == ReceiptSectionType.SEC_RCPT_NON_FISCAL) {
						checkOpenNonFiscal();
					}
				}

				printImageElement(pictureEl);
			}
		} else if (argElement instanceof IPageBreakElement) {

			logger_.debug("  -- end a non fiscal transaction"); //$NON-NLS-1$
			if (!argToLog) {
				// A page break inside a non-fiscal document ends the current non-fiscal receipt.
				// The next printable element reopens one through checkOpenNonFiscal.
				if (secRcptType == ReceiptSectionType.SEC_RCPT_NON_FISCAL) {
					checkCloseNonFiscal();
				}
			}

			if (argToLog) {
				getHardwareMgr().getRcptLogger().cutPaper(100);
			}
		}
	}

	/**
	 * Sets the header line.
	 * 
	 * @param argLineNumber
	 *            the arg line number
	 * @param argText
	 *            the arg text
	 * @param argDoubleWidth
	 *            the arg double width
	 * @throws JposException
	 *             the jpos exception
	 */
	private void setHeaderLine(int argLineNumber, String argText,
			boolean argDoubleWidth) throws JposException {
		if (getJposControl().getCapSetHeader()) {
			String cleanData = cleanCharSet(argText);
			if (queue(JPOS_COMMAND_SETHEADERLINE, argLineNumber, cleanData, argDoubleWidth)) {
				return;
			}

			logger_.debug("getJposControl.setHeaderLine(" + argLineNumber + ", "
					+ cleanData.trim() + ", " + argDoubleWidth
					+ ")");
			getJposControl().setHeaderLine(argLineNumber, cleanData,
					argDoubleWidth);		
		}
	}

	/** A step that calls the printer. */
	private interface JposTask {
		void run() throws JposException;
	}

	/**
	 * Runs argTask with its printer calls added to argRequest as commands instead of being sent.
	 */
	private void build(FiscalPrinterRequest argRequest, JposTask argTask)
			throws JposException {
		FiscalPrinterRequest outer = request_.get();
		request_.set(argRequest);
		try {
			argTask.run();
		} finally {
			request_.set(outer);
		}
	}

	/**
	 * Adds a command with its parameters as attributes p0, p1, ... to the request being built.
	 * 
	 * @return true if a request is being built, false if the call goes to the printer
	 */
	private boolean queue(String argCommand, Object... argParams) {
		FiscalPrinterRequest request = request_.get();
		if (request != null) {
			append(request, argCommand, argParams);
		}
		return request != null;
	}

	private static void append(FiscalPrinterRequest argRequest, String argCommand,
			Object... argParams) {
		FiscalJposCommand command = new FiscalJposCommand(argCommand, "");
		for (int i = 0; i < argParams.length; i++) {
			command.addAttribute("p" + i, String.valueOf(argParams[i]));
		}
		argRequest.appendElement(command);
	}

	@Override
	public void buildCheckVatEntries(FiscalPrinterRequest argFiscalPrinterRequest) {
		append(argFiscalPrinterRequest, JPOS_COMMAND_CHECKVATENTRIES);
	}

	@Override
	public void buildClearError(FiscalPrinterRequest argFiscalPrinterRequest) {
		append(argFiscalPrinterRequest, JPOS_COMMAND_CLEARERROR);
	}

	/**
	 * Each request already holds the printer alone while it runs; exclusive use across requests
	 * is left to printers that support it.
	 */
	@Override
	public void buildExclusiveWorkstationUse(int argMode,
			FiscalPrinterRequest argFiscalPrinterRequest) {
	}

	/** A fiscal receipt is printed once; copies go through print as non-fiscal documents. */
	@Override
	public void buildFiscalRequestForReprintTransaction(
			IPosTransaction argTransaction,
			FiscalPrinterRequest argFiscalPrinterRequest) {
	}

	@Override
	public void buildFiscalRequestForTransaction(IPosTransaction argTransaction,
			FiscalPrinterRequest argFiscalPrinterRequest) throws JposException {
		build(argFiscalPrinterRequest, () -> completeTransaction(argTransaction));
	}

	@Override
	public void buildGetDailyCreditNoteTotal(
			FiscalPrinterRequest argFiscalPrinterRequest) {
		if (gd_creditnote_daily_total_ != null) {
			buildGetData(gd_creditnote_daily_total_.intValue(), null,
					argFiscalPrinterRequest);
		}
	}

	@Override
	public void buildGetDailyTotal(FiscalPrinterRequest argFiscalPrinterRequest) {
		buildGetData(2, null, argFiscalPrinterRequest);
	}

	@Override
	public void buildGetDailyVoidTotal(FiscalPrinterRequest argFiscalPrinterRequest) {
		if (gd_void_daily_total_ != null) {
			buildGetData(gd_void_daily_total_.intValue(), null,
					argFiscalPrinterRequest);
		}
	}

	@Override
	public void buildGetData(int argDataId, int[] argIndexes,
			FiscalPrinterRequest argFiscalPrinterRequest) {
		buildGetData(argDataId, argIndexes, null, false, false,
				argFiscalPrinterRequest);
	}

	@Override
	public void buildGetData(int argDataId, int[] argIndexes,
			String[] argValString, boolean argOptArgs, boolean argReturn,
			FiscalPrinterRequest argFiscalPrinterRequest) {
		argFiscalPrinterRequest.appendElement(new FiscalGetDataCommand(argDataId,
				argIndexes, argValString, argOptArgs, argReturn));
	}

	@Override
	public void buildGetData(int argDataId, int[] argIndexes,
			String[] argBlobValue, boolean argReturn,
			FiscalPrinterRequest argFiscalPrinterRequest) {
		buildGetData(argDataId, argIndexes, argBlobValue, false, argReturn,
				argFiscalPrinterRequest);
	}

	@Override
	public void buildGetDateTime(FiscalPrinterRequest argFiscalPrinterRequest) {
		append(argFiscalPrinterRequest, JPOS_COMMAND_GETDATETIME);
	}

	@Override
	public void buildIsDayOpened(FiscalPrinterRequest argFiscalPrinterRequest) {
		append(argFiscalPrinterRequest, JPOS_COMMAND_GETDAYOPENED);
	}

	@Override
	public void buildIsEndOfDayRequired(FiscalPrinterRequest argFiscalPrinterRequest) {
		if (gd_end_of_day_required_ != null) {
			buildGetData(gd_end_of_day_required_.intValue(), null,
					argFiscalPrinterRequest);
		}
	}

	@Override
	public void buildIsPresent(FiscalPrinterRequest argFiscalPrinterRequest) {
		append(argFiscalPrinterRequest, JPOS_COMMAND_GETPRESENT);
	}

	@Override
	public void buildIsRecEmpty(FiscalPrinterRequest argFiscalPrinterRequest) {
		append(argFiscalPrinterRequest, JPOS_COMMAND_GETRECEMPTY);
	}

	@Override
	public void buildIsRecNearEnd(FiscalPrinterRequest argFiscalPrinterRequest) {
		append(argFiscalPrinterRequest, JPOS_COMMAND_GETRECNEAREND);
	}

	/** Every original document is returnable here (see getIsReturnableFiscalInformation). */
	@Override
	public void buildIsReturnableFiscalInformation(
			FiscalOriginalDocumentReferenceForReturn argFiscalInformation,
			FiscalPrinterRequest argFiscalPrinterRequest) {
	}

	/** Every transaction is voidable here (see getIsVoidableTransaction). */
	@Override
	public void buildIsVoidableTransaction(IPosTransaction argTransaction,
			FiscalPrinterRequest argFiscalPrinterRequest) {
	}

	@Override
	public void buildReleaseExclusiveWorkstationUse(int argMode,
			FiscalPrinterRequest argFiscalPrinterRequest) {
	}

	@Override
	public void buildResetPrinter(FiscalPrinterRequest argFiscalPrinterRequest) {
		append(argFiscalPrinterRequest, JPOS_COMMAND_RESETPRINTER);
	}

	@Override
	public void buildVoidReceipt(String argFiscalReceipt,
			FiscalPrinterRequest argFiscalPrinterRequest) {
		append(argFiscalPrinterRequest, JPOS_COMMAND_VOIDRECEIPT, argFiscalReceipt);
	}

	@Override
	public String getData(int argSourceId, int[] argNumbers,
			Map<String, String> argResponseMap) {
		return argResponseMap.get(FiscalGetDataCommand.getKey(argSourceId, argNumbers));
	}

	@Override
	public boolean getIsReturnableFiscalInformation(
			FiscalOriginalDocumentReferenceForReturn argFiscalOriginalInformation,
			Map<String, String> argResponseMap) {
		return true;
	}

	@Override
	public boolean isReturnTransPrintFiscalReceipt() {
		return returnTransPrintFiscalReceipt_;
	}

	@Override
	public void printMReport(FiscalPrinterRequest argFiscalPrinterRequest)
			throws JposException {
		build(argFiscalPrinterRequest, this::printMonthlyReport);
	}

	@Override
	public void printXReport(FiscalPrinterRequest argFiscalPrinterRequest)
			throws JposException {
		build(argFiscalPrinterRequest, this::printXReport);
	}

	@Override
	public void printZReport(FiscalPrinterRequest argFiscalPrinterRequest)
			throws JposException {
		build(argFiscalPrinterRequest, this::printZReport);
	}

	/**
	 * Stores the fiscal receipt id, device id, session number and daily totals answered by the
	 * request on the transaction. Nothing is stored when the receipt id was not read.
	 */
	@Override
	public void saveFiscalInformation(IPosTransaction argTransaction,
			Map<String, String> argResponseMap) {
		String fiscalReceiptId = getData(FiscalPrinterConst.FPTR_GD_FISCAL_REC, null, argResponseMap);
		if (fiscalReceiptId == null) {
			return;
		}
		argTransaction.setFiscalNumber(fiscalReceiptId);
		setTransactionDeviceId(argTransaction, getData(FiscalPrinterConst.FPTR_GD_PRINTER_ID, null, argResponseMap));
		setTransactionFiscalSessionNumber(argTransaction,
				getData(FiscalPrinterConst.FPTR_GD_Z_REPORT, null, argResponseMap));
		BigDecimal dailyTotalSales = getDailyTotal(argResponseMap);
		if (dailyTotalSales != null) {
			argTransaction.setDecimalProperty(TRAN_PROP_FP_DAILY_TOTAL_SALES,
					dailyTotalSales);
		}
		BigDecimal dailyTotalReturns = getDailyCreditNoteTotal(argResponseMap);
		if (dailyTotalReturns != null) {
			argTransaction.setDecimalProperty(TRAN_PROP_FP_DAILY_TOTAL_RETURNS,
					dailyTotalReturns);
		}
		BigDecimal dailyTotalVoids = getDailyVoidTotal(argResponseMap);
		if (dailyTotalVoids != null) {
			argTransaction.setDecimalProperty(TRAN_PROP_FP_DAILY_TOTAL_VOIDS,
					dailyTotalVoids);
		}
	}

	/** The images of this printer are its header logo. */
	@Override
	public void setImagesToPrinterStorage(FiscalPrinterRequest argFiscalPrinterRequest)
			throws JposException {
		build(argFiscalPrinterRequest, this::setPrinterHeaderLogo);
	}

	@Override
	public void setPrinterDateTime(Date argClockDate,
			FiscalPrinterRequest argFiscalPrinterRequest) throws JposException {
		build(argFiscalPrinterRequest, () -> setPrinterDateTime(argClockDate));
	}

	@Override
	public void setPrinterReceiptHeader(FiscalPrinterRequest argFiscalPrinterRequest)
			throws JposException {
		build(argFiscalPrinterRequest, this::setPrinterReceiptHeader);
	}

	@Override
	public void setPrinterVat(FiscalPrinterRequest argFiscalPrinterRequest)
			throws JposException {
		build(argFiscalPrinterRequest, this::setPrinterVat);
	}

	@Override
	protected void manageFiscalDocElementCommand(FiscalDocElementCommand argElement)
			throws JposException {
		printElement(argElement.getElement(), false, false, argElement.getRecSecType());
	}

	/** A data item the printer cannot answer is logged and left out of the response. */
	@Override
	protected void manageFiscalGetDataCommand(FiscalGetDataCommand argElement,
			Map<String, String> argResponseMap) throws JposException {
		try {
			String value = StringUtils.nonNull(getStringData(argElement.getDataItem(),
					argElement.getOptArgs(), argElement.getData()));
			argResponseMap.merge(argElement.getKey(), value,
					argElement.getAppendResult() ? String::concat : (a, b) -> b);
		} catch (JposException ex) {
			logException(ex);
		}
	}

	@Override
	protected void manageFiscalJposDirectIOCommand(FiscalJposDirectIOCommand argElement,
			Map<String, String> argResponseMap) throws JposException {
		directIO(argElement.getCommand(), argElement.getData(), argElement.getObject());
	}

	/**
	 * Runs a command on this printer. Commands that read or decide on the printer's state run the
	 * device's own step; any other command calls the printer control method of that name. A
	 * value the command answers is put in the response under the command name.
	 */
	@Override
	protected void manageFiscalJposCommand(FiscalJposCommand argElement,
			Map<String, String> argResponseMap) throws JposException {
		String p0 = argElement.getAttribute("p0");
		Object result = null;
		switch (argElement.getCommandName()) {
		case JPOS_COMMAND_SETPRINTERSTATE:
			setPrinterState(FiscalPrinterModeEnum.valueOf(p0),
					Boolean.parseBoolean(argElement.getAttribute("p1")));
			break;
		case JPOS_COMMAND_CHANGETRAININGMODE:
			changeTrainingMode(Boolean.parseBoolean(p0));
			break;
		case JPOS_COMMAND_PRINTXREPORT:
			printXReport();
			break;
		case JPOS_COMMAND_PRINTZREPORT:
			printZReport();
			break;
		case JPOS_COMMAND_PRINTMREPORT:
			printMonthlyReport();
			break;
		case JPOS_COMMAND_SETVAT:
			setPrinterVat();
			break;
		case JPOS_COMMAND_SETRECEIPTHEADERLOGO:
			setPrinterHeaderLogo();
			break;
		case JPOS_COMMAND_VOIDRECEIPT:
			voidReceipt(p0);
			break;
		case JPOS_COMMAND_RESETPRINTER:
			resetPrinter();
			break;
		case JPOS_COMMAND_CLEARERROR:
			clearError();
			break;
		case JPOS_COMMAND_CHECKVATENTRIES:
			result = checkVatEntries();
			break;
		case JPOS_COMMAND_GETDAYOPENED:
			result = getDayOpened();
			break;
		case JPOS_COMMAND_GETPRESENT:
			result = isPresent();
			break;
		case JPOS_COMMAND_GETRECEMPTY:
			result = isRecEmpty();
			break;
		case JPOS_COMMAND_GETRECNEAREND:
			result = isRecNearEnd();
			break;
		case JPOS_COMMAND_GETDATETIME:
			String[] date = new String[1];
			getJposControl().getDate(date);
			result = date[0];
			break;
		default:
			result = invokeControl(argElement);
		}
		if (result != null) {
			argResponseMap.put(argElement.getCommandName(), String.valueOf(result));
		}
	}

	/**
	 * Calls the public FiscalPrinter method named by the command, with the parameters p0, p1, ...
	 * converted to its int, long, boolean or String parameter types.
	 */
	private Object invokeControl(FiscalJposCommand argCommand) throws JposException {
		Map<String, String> params = argCommand.getAttributes();
		for (Method m : FiscalPrinter.class.getDeclaredMethods()) {
			if (Modifier.isPublic(m.getModifiers())
					&& m.getName().equals(argCommand.getCommandName())
					&& m.getParameterCount() == params.size()) {
				Class<?>[] types = m.getParameterTypes();
				Object[] args = new Object[types.length];
				try {
					for (int i = 0; i < args.length; i++) {
						String p = params.get("p" + i);
						args[i] = types[i] == int.class ? Integer.valueOf(p)
								: types[i] == long.class ? Long.valueOf(p)
								: types[i] == boolean.class ? Boolean.valueOf(p) : p;
					}
					logger_.debug("getJposControl()." + m.getName() + Arrays.toString(args));
					return m.invoke(getJposControl(), args);
				} catch (InvocationTargetException ex) {
					throw toJposException(ex.getCause());
				} catch (Exception ex) {
					throw toJposException(JposConst.JPOS_E_ILLEGAL, ex);
				}
			}
		}
		throw new JposException(JposConst.JPOS_E_ILLEGAL,
				"Unknown fiscal command " + argCommand.getCommandName());
	}
}
