/*
 * Implements the JavaPOS fiscal printer service interface by turning each interface call into a
 * named request message for the hardware service reached through the connector given to the
 * constructor. Calls with only scalar arguments go through the inherited helpers sendVoidRequest,
 * sendIntegerRequest, sendBooleanRequest and sendStringRequest. These helpers take an action name
 * plus key/value pairs keyed "Data", "Data2" and onward in argument order, with each non-string
 * argument first turned into its decimal or true/false text. The four calls with array
 * out-parameters (getData, getDate, getTotalizer, getVatEntry) build a Message themselves, send
 * it, then deserialize the returned arrays into the caller's arrays. The class keeps no state of
 * its own beyond constant names; subject, connector and request plumbing live in
 * AbstractProxyService.
 */
package dtv.hardware.jposservice.service.fiscalprinter;

import dtv.hardware.jposservice.connector.IHardwareConnector;
import dtv.hardware.jposservice.protocol.Message;
import dtv.hardware.jposservice.protocol.MessageBuilder;
import dtv.hardware.jposservice.service.AbstractProxyService;
import dtv.hardware.service.DtvJposEntry;

import jpos.JposException;
import jpos.services.FiscalPrinterService114;

/**
 * Hardware Service Proxy
 */
public class FiscalPrinterProxyService extends AbstractProxyService
	implements FiscalPrinterService114
{
	// This field is final because its value must be constant
	// for each actual implementation of the interface
	private static final String HARDWARE_NAME = "Xstore Hardware Service FiscalPrinter Proxy";

	// This field is final because its value must be constant
	// for each actual implementation of the interface
	private static final String HARDWARE_DESCRIPTION = "Xstore Hardware Service FiscalPrinter Proxy";

	// The name of the device this service implements
	protected final String hardwareName_ = HARDWARE_NAME;
	// The description of the device this service implements
	protected final String hardwareDescription_ = HARDWARE_DESCRIPTION;

	/**
	 * Default constructor.
	 *
	 * @param propEntry the JavaPOS entry of this service
	 * @param communicationsManager the connector used to reach the hardware service
	 */
	public FiscalPrinterProxyService(DtvJposEntry propEntry, IHardwareConnector communicationsManager)
	{
		// Both the JavaPOS entry and the connector go straight to AbstractProxyService, which owns
		// them; nothing here keeps its own reference, so every request below depends on the
		// superclass having been built with a working connector.
		super(propEntry, communicationsManager);
	}


	//
	// Service Implementation - public methods
	//

	/**
	 * @see FiscalPrinterService114#beginFiscalDocument(int)
	 */
	public void beginFiscalDocument( final int argDocumentAmount )
		throws JposException
	{
		 // The document amount travels as its decimal text, e.g. 250 becomes "250" under the key
		 // "Data"; no scaling or validation happens on this side.
		 sendVoidRequest( "BeginFiscalDocument", "Data", Integer.toString( argDocumentAmount ) );
	}

	/**
	 * @see FiscalPrinterService114#beginFiscalReceipt(boolean)
	 */
	public void beginFiscalReceipt(final boolean argPrintHeader)
		throws JposException
	{
		// Boolean.toString yields exactly "true" or "false", so the header flag reaches the
		// service as one of those two strings under "Data".
		sendVoidRequest("BeginFiscalReceipt", "Data", Boolean.toString(argPrintHeader));
	}

	/**
	 * @see FiscalPrinterService114#beginFixedOutput(int, int)
	 */
	public void beginFixedOutput(final int argStation, final int argDocumentType)
		throws JposException
	{
		// Two-argument calls use the pair form of sendVoidRequest: the first argument goes under
		// "Data" and the second under "Data2", so swapping the order of station and document type
		// here would swap their meaning on the receiving side.
		sendVoidRequest("BeginFixedOutput", "Data", Integer.toString(argStation), "Data2", Integer.toString(argDocumentType));
	}

	/**
	 * @see FiscalPrinterService114#beginInsertion(int)
	 */
	public void beginInsertion(final int argTimeout)
		throws JposException
	{
		// The timeout is sent as plain decimal text; a negative value such as -1 becomes "-1" and
		// is passed on unchanged for the service to interpret.
		sendVoidRequest("BeginInsertion", "Data", Integer.toString(argTimeout));
	}

	/**
	 * @see FiscalPrinterService114#beginItemList(int)
	 */
	public void beginItemList(final int argVatID)
		throws JposException
	{
		// The VAT identifier is sent as decimal text under "Data" with no range check on this
		// side.
		sendVoidRequest("BeginItemList", "Data", Integer.toString(argVatID));
	}

	/**
	 * @see FiscalPrinterService114#beginNonFiscal()
	 */
	public void beginNonFiscal()
		throws JposException
	{
		// Calls without arguments send only the action name; the key/value section of the request
		// is left empty.
		sendVoidRequest("BeginNonFiscal");
	}

	/**
	 * @see FiscalPrinterService114#beginRemoval(int)
	 */
	public void beginRemoval(final int argTimeout)
		throws JposException
	{
		sendVoidRequest("BeginRemoval", "Data", Integer.toString(argTimeout));
	}

	/**
	 * @see FiscalPrinterService114#beginTraining()
	 */
	public void beginTraining()
		throws JposException
	{
		// Training mode is switched on the service side only; this proxy keeps no flag, so
		// getTrainingModeActive must ask the service again to learn the current state.
		sendVoidRequest("BeginTraining");
	}

	/**
	 * @see FiscalPrinterService114#clearError()
	 */
	public void clearError()
		throws JposException
	{
		// Like the other void calls, this returns normally only if sendVoidRequest does not throw;
		// any failure from the service reaches the caller as a JposException.
		sendVoidRequest("ClearError");
	}

	/**
	 * @see FiscalPrinterService114#clearOutput()
	 */
	public void clearOutput()
		throws JposException
	{
		sendVoidRequest("ClearOutput");
	}

	/**
	 * @see FiscalPrinterService114#endFiscalDocument()
	 */
	public void endFiscalDocument()
		throws JposException
	{
		// Ending a document is a separate request from beginning it; the proxy does not track
		// whether a begin was sent, so call order is enforced only by the service.
		sendVoidRequest("EndFiscalDocument");
	}

	/**
	 * @see FiscalPrinterService114#endFiscalReceipt(boolean)
	 */
	public void endFiscalReceipt(final boolean argPrintHeader)
		throws JposException
	{
		sendVoidRequest("EndFiscalReceipt", "Data", Boolean.toString(argPrintHeader));
	}

	/**
	 * @see FiscalPrinterService114#endFixedOutput()
	 */
	public void endFixedOutput()
		throws JposException
	{
		sendVoidRequest("EndFixedOutput");
	}

	/**
	 * @see FiscalPrinterService114#endInsertion()
	 */
	public void endInsertion()
		throws JposException
	{
		sendVoidRequest("EndInsertion");
	}

	/**
	 * @see FiscalPrinterService114#endItemList()
	 */
	public void endItemList()
		throws JposException
	{
		sendVoidRequest("EndItemList");
	}

	/**
	 * @see FiscalPrinterService114#endNonFiscal()
	 */
	public void endNonFiscal()
		throws JposException
	{
		sendVoidRequest("EndNonFiscal");
	}

	/**
	 * @see FiscalPrinterService114#endRemoval()
	 */
	public void endRemoval()
		throws JposException
	{
		sendVoidRequest("EndRemoval");
	}

	/**
	 * @see FiscalPrinterService114#endTraining()
	 */
	public void endTraining()
		throws JposException
	{
		sendVoidRequest("EndTraining");
	}

	/**
	 * @see FiscalPrinterService114#getActualCurrency()
	 */
	public int getActualCurrency()
		throws JposException
	{
		// Integer getters take no arguments and return whatever int sendIntegerRequest derives
		// from the response to the named action.
		return sendIntegerRequest("GetActualCurrency");
	}

	/**
	 * @see FiscalPrinterService114#getAdditionalHeader()
	 */
	public String getAdditionalHeader()
		throws JposException
	{
		// String getters return the text that sendStringRequest derives from the response; nothing
		// here trims or checks it.
		return sendStringRequest("GetAdditionalHeader");
	}

	/**
	 * @see FiscalPrinterService114#getAdditionalTrailer()
	 */
	public String getAdditionalTrailer()
		throws JposException
	{
		return sendStringRequest("GetAdditionalTrailer");
	}

	/**
	 * @see FiscalPrinterService114#getAmountDecimalPlace()
	 */
	public int getAmountDecimalPlace()
		throws JposException
	{
		// GetAmountDecimalPlace and GetAmountDecimalPlaces (next method) are two distinct
		// interface members, and each sends its own action name rather than sharing one request.
		return sendIntegerRequest("GetAmountDecimalPlace");
	}

	/**
	 * @see FiscalPrinterService114#getAmountDecimalPlaces()
	 */
	public int getAmountDecimalPlaces()
		throws JposException
	{
		return sendIntegerRequest("GetAmountDecimalPlaces");
	}

	/**
	 * @see FiscalPrinterService114#getAsyncMode()
	 */
	public boolean getAsyncMode()
		throws JposException
	{
		// Boolean property reads go through sendBooleanRequest with the interface property name
		// prefixed by "Get" as the action.
		return sendBooleanRequest("GetAsyncMode");
	}

	/**
	 * @see FiscalPrinterService114#getCapAdditionalHeader()
	 */
	public boolean getCapAdditionalHeader()
		throws JposException
	{
		// Capability getters from here on all follow one shape: the action is "GetCap" plus the
		// capability name, and the boolean comes back from sendBooleanRequest with no caching, so
		// each call costs one round trip.
		return sendBooleanRequest("GetCapAdditionalHeader");
	}

	/**
	 * @see FiscalPrinterService114#getCapAdditionalLines()
	 */
	public boolean getCapAdditionalLines()
		throws JposException
	{
		return sendBooleanRequest("GetCapAdditionalLines");
	}

	/**
	 * @see FiscalPrinterService114#getCapAdditionalTrailer()
	 */
	public boolean getCapAdditionalTrailer()
		throws JposException
	{
		return sendBooleanRequest("GetCapAdditionalTrailer");
	}

	/**
	 * @see FiscalPrinterService114#getCapAmountAdjustment()
	 */
	public boolean getCapAmountAdjustment()
		throws JposException
	{
		return sendBooleanRequest("GetCapAmountAdjustment");
	}

	/**
	 * @see FiscalPrinterService114#getCapAmountNotPaid()
	 */
	public boolean getCapAmountNotPaid()
		throws JposException
	{
		return sendBooleanRequest("GetCapAmountNotPaid");
	}

	/**
	 * @see FiscalPrinterService114#getCapChangeDue()
	 */
	public boolean getCapChangeDue()
		throws JposException
	{
		return sendBooleanRequest("GetCapChangeDue");
	}

	/**
	 * @see FiscalPrinterService114#getCapCheckTotal()
	 */
	public boolean getCapCheckTotal()
		throws JposException
	{
		return sendBooleanRequest("GetCapCheckTotal");
	}

	/**
	 * @see FiscalPrinterService114#getCapCoverSensor()
	 */
	public boolean getCapCoverSensor()
		throws JposException
	{
		return sendBooleanRequest("GetCapCoverSensor");
	}

	/**
	 * @see FiscalPrinterService114#getCapDoubleWidth()
	 */
	public boolean getCapDoubleWidth()
		throws JposException
	{
		return sendBooleanRequest("GetCapDoubleWidth");
	}

	/**
	 * @see FiscalPrinterService114#getCapDuplicateReceipt()
	 */
	public boolean getCapDuplicateReceipt()
		throws JposException
	{
		return sendBooleanRequest("GetCapDuplicateReceipt");
	}

	/**
	 * @see FiscalPrinterService114#getCapEmptyReceiptIsVoidable()
	 */
	public boolean getCapEmptyReceiptIsVoidable()
		throws JposException
	{
		return sendBooleanRequest("GetCapEmptyReceiptIsVoidable");
	}

	/**
	 * @see FiscalPrinterService114#getCapFiscalReceiptStation()
	 */
	public boolean getCapFiscalReceiptStation()
		throws JposException
	{
		return sendBooleanRequest("GetCapFiscalReceiptStation");
	}

	/**
	 * @see FiscalPrinterService114#getCapFiscalReceiptType()
	 */
	public boolean getCapFiscalReceiptType()
		throws JposException
	{
		// The action name string must match the service's name exactly; the stray space before the
		// closing parenthesis is only formatting and does not change the string.
		return sendBooleanRequest("GetCapFiscalReceiptType" );
	}

	/**
	 * @see FiscalPrinterService114#getCapFixedOutput()
	 */
	public boolean getCapFixedOutput()
		throws JposException
	{
		return sendBooleanRequest("GetCapFixedOutput");
	}

	/**
	 * @see FiscalPrinterService114#getCapHasVatTable()
	 */
	public boolean getCapHasVatTable()
		throws JposException
	{
		return sendBooleanRequest("GetCapHasVatTable");
	}

	/**
	 * @see FiscalPrinterService114#getCapIndependentHeader()
	 */
	public boolean getCapIndependentHeader()
		throws JposException
	{
		return sendBooleanRequest("GetCapIndependentHeader");
	}

	/**
	 * @see FiscalPrinterService114#getCapItemList()
	 */
	public boolean getCapItemList()
		throws JposException
	{
		return sendBooleanRequest("GetCapItemList");
	}

	/**
	 * @see FiscalPrinterService114#getCapJrnEmptySensor()
	 */
	public boolean getCapJrnEmptySensor()
		throws JposException
	{
		return sendBooleanRequest("GetCapJrnEmptySensor");
	}

	/**
	 * @see FiscalPrinterService114#getCapJrnNearEndSensor()
	 */
	public boolean getCapJrnNearEndSensor()
		throws JposException
	{
		return sendBooleanRequest("GetCapJrnNearEndSensor");
	}

	/**
	 * @see FiscalPrinterService114#getCapJrnPresent()
	 */
	public boolean getCapJrnPresent()
		throws JposException
	{
		return sendBooleanRequest("GetCapJrnPresent" );
	}

	/**
	 * @see FiscalPrinterService114#getCapMultiContractor()
	 */
	public boolean getCapMultiContractor()
		throws JposException
	{
		return sendBooleanRequest("GetCapMultiContractor");
	}

	/**
	 * @see FiscalPrinterService114#getCapNonFiscalMode()
	 */
	public boolean getCapNonFiscalMode()
		throws JposException
	{
		return sendBooleanRequest("GetCapNonFiscalMode");
	}

	/**
	 * @see FiscalPrinterService114#getCapOnlyVoidLastItem()
	 */
	public boolean getCapOnlyVoidLastItem()
		throws JposException
	{
		return sendBooleanRequest("GetCapOnlyVoidLastItem");
	}

	/**
	 * @see FiscalPrinterService114#getCapOrderAdjustmentFirst()
	 */
	public boolean getCapOrderAdjustmentFirst()
		throws JposException
	{
		return sendBooleanRequest("GetCapOrderAdjustmentFirst");
	}

	/**
	 * @see FiscalPrinterService114#getCapPackageAdjustment()
	 */
	public boolean getCapPackageAdjustment()
		throws JposException
	{
		return sendBooleanRequest("GetCapPackageAdjustment");
	}

	/**
	 * @see FiscalPrinterService114#getCapPercentAdjustment()
	 */
	public boolean getCapPercentAdjustment()
		throws JposException
	{
		return sendBooleanRequest("GetCapPercentAdjustment");
	}

	/**
	 * @see FiscalPrinterService114#getCapPositiveAdjustment()
	 */
	public boolean getCapPositiveAdjustment()
		throws JposException
	{
		return sendBooleanRequest("GetCapPositiveAdjustment");
	}

	/**
	 * @see FiscalPrinterService114#getCapPositiveSubtotalAdjustment()
	 */
	public boolean getCapPositiveSubtotalAdjustment()
		throws JposException
	{
		return sendBooleanRequest("GetCapPositiveSubtotalAdjustment");
	}

	/**
	 * @see FiscalPrinterService114#getCapPostPreLine()
	 */
	public boolean getCapPostPreLine()
		throws JposException
	{
		return sendBooleanRequest("GetCapPostPreLine");
	}

	/**
	 * @see FiscalPrinterService114#getCapPowerLossReport()
	 */
	public boolean getCapPowerLossReport()
		throws JposException
	{
		return sendBooleanRequest("GetCapPowerLossReport");
	}

	/**
	 * @see FiscalPrinterService114#getCapPredefinedPaymentLines()
	 */
	public boolean getCapPredefinedPaymentLines()
		throws JposException
	{
		return sendBooleanRequest("GetCapPredefinedPaymentLines");
	}

	/**
	 * @see FiscalPrinterService114#getCapReceiptNotPaid()
	 */
	public boolean getCapReceiptNotPaid()
		throws JposException
	{
		return sendBooleanRequest("GetCapReceiptNotPaid");
	}

	/**
	 * @see FiscalPrinterService114#getCapRecEmptySensor()
	 */
	public boolean getCapRecEmptySensor()
		throws JposException
	{
		return sendBooleanRequest("GetCapRecEmptySensor");
	}

	/**
	 * @see FiscalPrinterService114#getCapRecNearEndSensor()
	 */
	public boolean getCapRecNearEndSensor()
		throws JposException
	{
		return sendBooleanRequest("GetCapRecNearEndSensor");
	}

	/**
	 * @see FiscalPrinterService114#getCapRecPresent()
	 */
	public boolean getCapRecPresent()
		throws JposException
	{
		return sendBooleanRequest("GetCapRecPresent");
	}

	/**
	 * @see FiscalPrinterService114#getCapRemainingFiscalMemory()
	 */
	public boolean getCapRemainingFiscalMemory()
		throws JposException
	{
		return sendBooleanRequest("GetCapRemainingFiscalMemory");
	}

	/**
	 * @see FiscalPrinterService114#getCapReservedWord()
	 */
	public boolean getCapReservedWord()
		throws JposException
	{
		return sendBooleanRequest("GetCapReservedWord");
	}

	/**
	 * @see FiscalPrinterService114#getCapSetCurrency()
	 */
	public boolean getCapSetCurrency()
		throws JposException
	{
		return sendBooleanRequest("GetCapSetCurrency");
	}

	/**
	 * @see FiscalPrinterService114#getCapSetHeader()
	 */
	public boolean getCapSetHeader()
		throws JposException
	{
		return sendBooleanRequest("GetCapSetHeader");
	}

	/**
	 * @see FiscalPrinterService114#getCapSetPOSID()
	 */
	public boolean getCapSetPOSID()
		throws JposException
	{
		return sendBooleanRequest("GetCapSetPOSID");
	}

	/**
	 * @see FiscalPrinterService114#getCapSetStoreFiscalID()
	 */
	public boolean getCapSetStoreFiscalID()
		throws JposException
	{
		return sendBooleanRequest("GetCapSetStoreFiscalID");
	}

	/**
	 * @see FiscalPrinterService114#getCapSetTrailer()
	 */
	public boolean getCapSetTrailer()
		throws JposException
	{
		return sendBooleanRequest("GetCapSetTrailer");
	}

	/**
	 * @see FiscalPrinterService114#getCapSetVatTable()
	 */
	public boolean getCapSetVatTable()
		throws JposException
	{
		return sendBooleanRequest("GetCapSetVatTable");
	}

	/**
	 * @see FiscalPrinterService114#getCapSlpEmptySensor()
	 */
	public boolean getCapSlpEmptySensor()
		throws JposException
	{
		return sendBooleanRequest("GetCapSlpEmptySensor");
	}

	/**
	 * @see FiscalPrinterService114#getCapSlpFiscalDocument()
	 */
	public boolean getCapSlpFiscalDocument()
		throws JposException
	{
		return sendBooleanRequest("GetCapSlpFiscalDocument");
	}

	/**
	 * @see FiscalPrinterService114#getCapSlpFullSlip()
	 */
	public boolean getCapSlpFullSlip()
		throws JposException
	{
		return sendBooleanRequest("GetCapSlpFullSlip");
	}

	/**
	 * @see FiscalPrinterService114#getCapSlpNearEndSensor()
	 */
	public boolean getCapSlpNearEndSensor()
		throws JposException
	{
		return sendBooleanRequest("GetCapSlpNearEndSensor");
	}

	/**
	 * @see FiscalPrinterService114#getCapSlpPresent()
	 */
	public boolean getCapSlpPresent()
		throws JposException
	{
		return sendBooleanRequest("GetCapSlpPresent");
	}

	/**
	 * @see FiscalPrinterService114#getCapSlpValidation()
	 */
	public boolean getCapSlpValidation()
		throws JposException
	{
		return sendBooleanRequest("GetCapSlpValidation");
	}

	/**
	 * @see FiscalPrinterService114#getCapSubAmountAdjustment()
	 */
	public boolean getCapSubAmountAdjustment()
		throws JposException
	{
		return sendBooleanRequest("GetCapSubAmountAdjustment");
	}

	/**
	 * @see FiscalPrinterService114#getCapSubPercentAdjustment()
	 */
	public boolean getCapSubPercentAdjustment()
		throws JposException
	{
		return sendBooleanRequest("GetCapSubPercentAdjustment");
	}

	/**
	 * @see FiscalPrinterService114#getCapSubtotal()
	 */
	public boolean getCapSubtotal()
		throws JposException
	{
		return sendBooleanRequest("GetCapSubtotal");
	}

	/**
	 * @see FiscalPrinterService114#getCapTotalizerType()
	 */
	public boolean getCapTotalizerType()
		throws JposException
	{
		return sendBooleanRequest("GetCapTotalizerType");
	}

	/**
	 * @see FiscalPrinterService114#getCapTrainingMode()
	 */
	public boolean getCapTrainingMode()
		throws JposException
	{
		return sendBooleanRequest("GetCapTrainingMode");
	}

	/**
	 * @see FiscalPrinterService114#getCapValidateJournal()
	 */
	public boolean getCapValidateJournal()
		throws JposException
	{
		return sendBooleanRequest("GetCapValidateJournal");
	}

	/**
	 * @see FiscalPrinterService114#getCapXReport()
	 */
	public boolean getCapXReport()
		throws JposException
	{
		return sendBooleanRequest("GetCapXReport");
	}

	/**
	 * @see FiscalPrinterService114#getChangeDue()
	 */
	public String getChangeDue()
		throws JposException
	{
		// The change-due text is read back as a string, matching setChangeDue, which also sends a
		// string.
		return sendStringRequest("GetChangeDue");
	}

	/**
	 * @see FiscalPrinterService114#getCheckTotal()
	 */
	public boolean getCheckTotal()
		throws JposException
	{
		return sendBooleanRequest("GetCheckTotal");
	}

	/**
	 * @see FiscalPrinterService114#getContractorId()
	 */
	public int getContractorId()
		throws JposException
	{
		// The contractor id is read fresh from the service each time; setContractorId does not
		// store it locally.
		return sendIntegerRequest("GetContractorId");
	}

	/**
	 * @see FiscalPrinterService114#getCountryCode()
	 */
	public int getCountryCode()
		throws JposException
	{
		return sendIntegerRequest("GetCountryCode" );
	}

	/**
	 * @see FiscalPrinterService114#getCoverOpen()
	 */
	public boolean getCoverOpen()
		throws JposException
	{
		return sendBooleanRequest("GetCoverOpen");
	}

	/**
	 * @see FiscalPrinterService114#getData(int, int[] ,java.lang.String[] )
	 */
	public void getData( final int argDataItem, final int[] argOptArgs, final String[] argData )
		throws JposException
	{
		// getData builds its Message directly because sendVoidRequest has no way to carry arrays
		// or return them; getSubject() supplies the subject shared with the other requests of this
		// service.
		final Message request = MessageBuilder.createMessage( getSubject(), "GetData" );
		// The data item code always goes in Data1 as decimal text, e.g. 7 becomes "7".
		request.setData1( Integer.toString( argDataItem ) );

		// A null optional-argument array is simply not sent, leaving Data2 unset, and the
		// copy-back below is skipped for it as well.
		if ( argOptArgs != null )
		{
			request.setData2( serialize( argOptArgs ) );
		}
		// The string array goes in Data3 only when present; its current contents are serialized so
		// the service sees any values the caller put in.
		if ( argData != null )
		{
			request.setData3( serialize( argData ) );
		}

		// The request is sent and the response passed to handleResponse before any copy-back, so
		// if handleResponse throws, the caller's arrays are left exactly as they were.
		final Message response = sendRequest( request );
		handleResponse( response, true, false );

		// Copy-back needs both a caller array and a Data2 in the response; if either is missing,
		// argOptArgs keeps its previous contents.
		if ( ( argOptArgs != null ) && ( response.getData2() != null ) )
		{
			// The cast requires Data2 to deserialize to an int array; anything else fails here
			// with a ClassCastException instead of a JposException.
			final int[] optArgs = (int[]) deserialize( response.getData2() );
			// Only the overlap is copied: with a caller array of length 1 and a returned array of
			// length 3, only index 0 is overwritten and the extra values are dropped; a shorter
			// returned array leaves the caller's tail untouched.
			System.arraycopy( optArgs, 0, argOptArgs, 0, Math.min( optArgs.length, argOptArgs.length ) );
		}
		// The string array is returned in Data3, mirroring where it was sent, and it is copied
		// back under the same both-present rule as the int array.
		if ( ( argData != null ) && ( response.getData3() != null ) )
		{
			final String[] data = (String[]) deserialize( response.getData3() );
			// Math.min keeps System.arraycopy within both arrays, so a length mismatch never
			// raises an index error; e.g. a returned array of 2 into a caller array of 5 fills
			// indexes 0 and 1 only.
			System.arraycopy( data, 0, argData, 0, Math.min( data.length, argData.length ) );
		}
	}

	/**
	 * @see FiscalPrinterService114#getDate(java.lang.String[])
	 */
	public void getDate( final String[] argDate )
		throws JposException
	{
		// getDate uses Data1 for its array both ways, unlike getData, which uses Data2 and Data3,
		// so the key layout is chosen per action.
		final Message request = MessageBuilder.createMessage( getSubject(),
			"GetDate" );

		// With a null argDate nothing is serialized and nothing is copied back, yet the request is
		// still sent and its response still checked.
		if ( argDate != null )
		{
			request.setData1( serialize( argDate ) );
		}

		final Message response = sendRequest( request );
		handleResponse( response, true, false );

		// If the response carries no Data1, argDate keeps whatever the caller had in it, so
		// callers cannot tell "no date returned" from an unchanged array without checking it
		// themselves.
		if ( ( argDate != null ) && ( response.getData1() != null ) )
		{
			// The response must deserialize to a String array; the element count copied is the
			// smaller of the returned and caller lengths, e.g. 1 when the caller passes new
			// String[1].
			final String[] date = (String[]) deserialize( response.getData1() );
			System.arraycopy( date, 0, argDate, 0, Math.min( date.length, argDate.length ) );
		}
	}

	/**
	 * @see FiscalPrinterService114#getDateType()
	 */
	public int getDateType()
		throws JposException
	{
		// The date type is an int code read from the service; this proxy does not map it to any
		// named constant.
		return sendIntegerRequest("GetDateType");
	}

	/**
	 * @see FiscalPrinterService114#getDayOpened()
	 */
	public boolean getDayOpened()
		throws JposException
	{
		return sendBooleanRequest("GetDayOpened");
	}

	/**
	 * @see FiscalPrinterService114#getDescriptionLength()
	 */
	public int getDescriptionLength()
		throws JposException
	{
		return sendIntegerRequest("GetDescriptionLength");
	}

	/**
	 * @see FiscalPrinterService114#getDuplicateReceipt()
	 */
	public boolean getDuplicateReceipt()
		throws JposException
	{
		return sendBooleanRequest("GetDuplicateReceipt");
	}

	/**
	 * @see FiscalPrinterService114#getErrorLevel()
	 */
	public int getErrorLevel()
		throws JposException
	{
		// Error properties such as level, output id, state and station are each separate requests,
		// so reading several of them is not atomic and values can change between calls.
		return sendIntegerRequest("GetErrorLevel");
	}

	/**
	 * @see FiscalPrinterService114#getErrorOutID()
	 */
	public int getErrorOutID()
		throws JposException
	{
		return sendIntegerRequest("GetErrorOutID");
	}

	/**
	 * @see FiscalPrinterService114#getErrorState()
	 */
	public int getErrorState()
		throws JposException
	{
		return sendIntegerRequest("GetErrorState");
	}

	/**
	 * @see FiscalPrinterService114#getErrorStation()
	 */
	public int getErrorStation()
		throws JposException
	{
		return sendIntegerRequest("GetErrorStation");
	}

	/**
	 * @see FiscalPrinterService114#getErrorString()
	 */
	public String getErrorString()
		throws JposException
	{
		return sendStringRequest("GetErrorString");
	}

	/**
	 * @see FiscalPrinterService114#getFiscalReceiptStation()
	 */
	public int getFiscalReceiptStation()
		throws JposException
	{
		return sendIntegerRequest("GetFiscalReceiptStation");
	}

	/**
	 * @see FiscalPrinterService114#getFiscalReceiptType()
	 */
	public int getFiscalReceiptType()
		throws JposException
	{
		return sendIntegerRequest("GetFiscalReceiptType");
	}

	/**
	 * @see FiscalPrinterService114#getFlagWhenIdle()
	 */
	public boolean getFlagWhenIdle()
		throws JposException
	{
		return sendBooleanRequest("GetFlagWhenIdle");
	}

	/**
	 * @see FiscalPrinterService114#getJrnEmpty()
	 */
	public boolean getJrnEmpty()
		throws JposException
	{
		return sendBooleanRequest("GetJrnEmpty");
	}

	/**
	 * @see FiscalPrinterService114#getJrnNearEnd()
	 */
	public boolean getJrnNearEnd()
		throws JposException
	{
		return sendBooleanRequest("GetJrnNearEnd");
	}

	/**
	 * @see FiscalPrinterService114#getMessageLength()
	 */
	public int getMessageLength()
		throws JposException
	{
		return sendIntegerRequest("GetMessageLength");
	}

	/**
	 * @see FiscalPrinterService114#getMessageType()
	 */
	public int getMessageType()
		throws JposException
	{
		return sendIntegerRequest("GetMessageType");
	}

	/**
	 * @see FiscalPrinterService114#getNumHeaderLines()
	 */
	public int getNumHeaderLines()
		throws JposException
	{
		return sendIntegerRequest("GetNumHeaderLines");
	}

	/**
	 * @see FiscalPrinterService114#getNumTrailerLines()
	 */
	public int getNumTrailerLines()
		throws JposException
	{
		return sendIntegerRequest("GetNumTrailerLines");
	}

	/**
	 * @see FiscalPrinterService114#getNumVatRates()
	 */
	public int getNumVatRates()
		throws JposException
	{
		return sendIntegerRequest("GetNumVatRates");
	}

	/**
	 * @see FiscalPrinterService114#getOutputID()
	 */
	public int getOutputID()
		throws JposException
	{
		return sendIntegerRequest("GetOutputID");
	}

	/**
	 * @see FiscalPrinterService114#getPostLine()
	 */
	public String getPostLine()
		throws JposException
	{
		return sendStringRequest("GetPostLine");
	}

	/**
	 * @see FiscalPrinterService114#getPredefinedPaymentLines()
	 */
	public String getPredefinedPaymentLines()
		throws JposException
	{
		return sendStringRequest("GetPredefinedPaymentLines");
	}

	/**
	 * @see FiscalPrinterService114#getPreLine()
	 */
	public String getPreLine()
		throws JposException
	{
		return sendStringRequest("GetPreLine");
	}

	/**
	 * @see FiscalPrinterService114#getPrinterState()
	 */
	public int getPrinterState()
		throws JposException
	{
		// The printer state comes back as an int code and is returned as is.
		return sendIntegerRequest("GetPrinterState");
	}

	/**
	 * @see FiscalPrinterService114#getQuantityDecimalPlaces()
	 */
	public int getQuantityDecimalPlaces()
		throws JposException
	{
		return sendIntegerRequest("GetQuantityDecimalPlaces");
	}

	/**
	 * @see FiscalPrinterService114#getQuantityLength()
	 */
	public int getQuantityLength()
		throws JposException
	{
		return sendIntegerRequest("GetQuantityLength");
	}

	/**
	 * @see FiscalPrinterService114#getRecEmpty()
	 */
	public boolean getRecEmpty()
		throws JposException
	{
		return sendBooleanRequest("GetRecEmpty");
	}

	/**
	 * @see FiscalPrinterService114#getRecNearEnd()
	 */
	public boolean getRecNearEnd()
		throws JposException
	{
		return sendBooleanRequest("GetRecNearEnd" );
	}

	/**
	 * @see FiscalPrinterService114#getRemainingFiscalMemory()
	 */
	public int getRemainingFiscalMemory()
		throws JposException
	{
		return sendIntegerRequest("GetRemainingFiscalMemory");
	}

	/**
	 * @see FiscalPrinterService114#getReservedWord()
	 */
	public String getReservedWord()
		throws JposException
	{
		return sendStringRequest("GetReservedWord" );
	}

	/**
	 * @see FiscalPrinterService114#getSlipSelection()
	 */
	public int getSlipSelection()
		throws JposException
	{
		return sendIntegerRequest("GetSlipSelection" );
	}

	/**
	 * @see FiscalPrinterService114#getSlpEmpty()
	 */
	public boolean getSlpEmpty()
		throws JposException
	{
		return sendBooleanRequest("GetSlpEmpty");
	}

	/**
	 * @see FiscalPrinterService114#getSlpNearEnd()
	 */
	public boolean getSlpNearEnd()
		throws JposException
	{
		return sendBooleanRequest("GetSlpNearEnd");
	}

	/**
	 * @see FiscalPrinterService114#getTotalizer(int, int, java.lang.String[] )
	 */
	public void getTotalizer( final int argVatID, int argOptArgs, final String[] argData )
		throws JposException
	{
		// getTotalizer follows the getData pattern but sends two scalars before the array, so the
		// only array-bearing field is Data3.
		final Message request = MessageBuilder.createMessage( getSubject(), "GetTotalizer" );
		request.setData1( Integer.toString( argVatID ) );
		// argOptArgs here is a plain int, not an array, so it travels as decimal text in Data2 and
		// nothing is returned through it.
		request.setData2( Integer.toString( argOptArgs ) );
		// A null argData skips Data3 in the request and the copy-back after the response.
		if ( argData != null )
		{
			request.setData3( serialize( argData ) );
		}

		final Message response = sendRequest( request );
		// The response is checked before copy-back; if handleResponse throws, argData is not
		// modified.
		handleResponse( response, true, false );

		// Copy-back needs both the caller array and a Data3 in the response; the totalizer text
		// lands in the leading elements of argData.
		if ( ( argData != null ) && ( response.getData3() != null ) )
		{
			final String[] data = (String[]) deserialize( response.getData3() );
			// Copies min(returned length, caller length) elements; with the usual one-element
			// caller array, only argData[0] is set even if more values arrive.
			System.arraycopy( data, 0, argData, 0, Math.min( data.length, argData.length ) );
		}
	}

	/**
	 * @see FiscalPrinterService114#getTotalizerType()
	 */
	public int getTotalizerType()
		throws JposException
	{
		return sendIntegerRequest("GetTotalizerType");
	}


	/**
	 * @see FiscalPrinterService114#getTrainingModeActive()
	 */
	public boolean getTrainingModeActive()
		throws JposException
	{
		return sendBooleanRequest("GetTrainingModeActive");
	}

	/**
	 * @see FiscalPrinterService114#getVatEntry(int, int, int[])
	 */
	public void getVatEntry( final int argVatID, final int argOptArgs, final int[] argVatRate )
		throws JposException
	{
		// getVatEntry sends the VAT id and option as decimal text in Data1 and Data2 and the rate
		// array in Data3, the same layout as getTotalizer but with an int array.
		final Message request = MessageBuilder.createMessage( getSubject(), "GetVatEntry" );
		request.setData1( Integer.toString( argVatID ) );
		request.setData2( Integer.toString( argOptArgs ) );
		// The caller's current rate values are serialized when the array is present, so the
		// service receives them alongside the id.
		if ( argVatRate != null )
		{
			request.setData3( serialize( argVatRate ) );
		}

		final Message response = sendRequest( request );
		handleResponse( response, true, false );

		// Data3 is read once into a local and that single value is both tested and deserialized.
		final String data3 = response.getData3();
		if ( ( argVatRate != null ) && ( data3 != null ) )
		{
			// The cast requires Data3 to hold a serialized int array; other content fails with a
			// ClassCastException.
			final int[] vatRate = (int[]) deserialize( data3 );
			// Copies only the overlapping length; a returned array of 1 into a caller array of 1
			// overwrites argVatRate[0] and nothing else.
			System.arraycopy( vatRate, 0, argVatRate, 0, Math.min( vatRate.length, argVatRate.length ) );
		}
	}

	/**
	 * @see FiscalPrinterService114#printDuplicateReceipt()
	 */
	public void printDuplicateReceipt()
		throws JposException
	{
		// Reprinting is done by the service; this proxy keeps no record of the last receipt.
		sendVoidRequest("PrintDuplicateReceipt");
	}

	/**
	 * @see FiscalPrinterService114#printFiscalDocumentLine(java.lang.String)
	 */
	public void printFiscalDocumentLine( final String argDocumentLine )
		throws JposException
	{
		// String arguments are passed through without conversion, so a null document line reaches
		// sendVoidRequest as a null value.
		sendVoidRequest( "PrintFiscalDocumentLine", "Data",
			argDocumentLine );
	}

	/**
	 * @see FiscalPrinterService114#printFixedOutput(int, int, java.lang.String)
	 */
	public void printFixedOutput( final int argDocumentType, final int argLineNumber, final String argData )
		throws JposException
	{
		// Three arguments map in order to "Data", "Data2" and "Data3": document type and line
		// number as decimal text, then the raw output string.
		sendVoidRequest( "PrintFixedOutput", "Data",
			Integer.toString( argDocumentType ), "Data2", Integer.toString( argLineNumber ),
			"Data3", argData );
	}

	/**
	 * @see FiscalPrinterService114#printNormal(int, java.lang.String)
	 */
	public void printNormal( final int argStation, final String argData )
		throws JposException
	{
		// Station goes under "Data" as decimal text and the text to print under "Data2" unchanged,
		// so control sequences in argData are not escaped here.
		sendVoidRequest( "PrintNormal", "Data",
			Integer.toString( argStation ), "Data2", argData );
	}

	/**
	 * @see FiscalPrinterService114#printPeriodicTotalsReport(java.lang.String,
	 *      java.lang.String)
	 */
	public void printPeriodicTotalsReport( final String argDate1, final String argDate2 )
		throws JposException
	{
		// Both dates are forwarded as given; no format check is made, so a badly formatted date is
		// only caught, if at all, by the service.
		sendVoidRequest( "PrintPeriodicTotalsReport", "Data",
			argDate1, "Data2", argDate2);
	}

	/**
	 * @see FiscalPrinterService114#printPowerLossReport()
	 */
	public void printPowerLossReport()
		throws JposException
	{
		sendVoidRequest("PrintPowerLossReport" );
	}

	/**
	 * @see FiscalPrinterService114#printRecCash(long)
	 */
	public void printRecCash( final long argAmount )
		throws JposException
	{
		// Amounts are longs sent as plain decimal text with no decimal point, e.g. 12345 becomes
		// "12345"; any implied decimal places are applied on the service side.
		sendVoidRequest( "PrintRecCash", "Data",
			Long.toString( argAmount) );
	}

	/**
	 * @see FiscalPrinterService114#printRecItem(java.lang.String, long, int, int, long,
	 *      java.lang.String)
	 */
	public void printRecItem( final String argDescription, final long argPrice, final int argQuantity,
		final int argVatInfo, final long argUnitPrice, final String argUnitName )
		throws JposException
	{
		// Six item fields map to "Data" through "Data6" in parameter order: description, price,
		// quantity, VAT info, unit price, unit name; changing the order here changes how the
		// service reads them.
		sendVoidRequest( "PrintRecItem",
			"Data", argDescription,
			"Data2", Long.toString( argPrice ),
			"Data3", Integer.toString( argQuantity ),
			"Data4", Integer.toString( argVatInfo ),
			"Data5", Long.toString( argUnitPrice ),
			"Data6", argUnitName );
	}

	/**
	 * @see FiscalPrinterService114#printRecItemAdjustment(int, java.lang.String,
	 *      long, int)
	 */
	public void printRecItemAdjustment( final int argAdjustmentType, final String argDescription,
		final long argAmount, final int argVatInfo )
		throws JposException
	{
		// Adjustment type goes first as decimal text, then description, amount and VAT info, under
		// "Data" to "Data4".
		sendVoidRequest( "PrintRecItemAdjustment",
			"Data", Integer.toString( argAdjustmentType ),
			"Data2", argDescription,
			"Data3", Long.toString( argAmount ),
			"Data4", Integer.toString( argVatInfo ) );
	}

	/**
	 * @see FiscalPrinterService114#printRecItemAdjustmentVoid(int, java.lang.String,
	 *      long, int)
	 */
	public void printRecItemAdjustmentVoid( final int argAdjustmentType, final String argDescription,
		final long argAmount, final int argVatInfo )
		throws JposException
	{
		// The void form uses the same four-key layout as printRecItemAdjustment, so the two calls
		// differ only in their action name.
		sendVoidRequest( "PrintRecItemAdjustmentVoid",
			"Data", Integer.toString( argAdjustmentType ),
			"Data2", argDescription,
			"Data3", Long.toString( argAmount ),
			"Data4", Integer.toString( argVatInfo ) );
	}

	/**
	 * @see FiscalPrinterService114#printRecItemFuel(java.lang.String, long, int, int,
	 *      long, java.lang.String, long, java.lang.String)
	 */
	public void printRecItemFuel( final String argDescription, final long argPrice,
		final int argQuantity, final int argVatInfo,
		final long argUnitPrice, final String argUnitName,
		final long argSpecialTax, final String argSpecialTaxName )
		throws JposException
	{
		// The fuel item extends the printRecItem layout with special tax and its name in "Data7"
		// and "Data8"; the first six keys keep the same meaning as in printRecItem.
		sendVoidRequest( "PrintRecItemFuel",
			"Data", argDescription,
			"Data2", Long.toString( argPrice ),
			"Data3", Integer.toString( argQuantity ),
			"Data4", Integer.toString( argVatInfo ),
			"Data5", Long.toString( argUnitPrice ),
			"Data6", argUnitName,
			"Data7", Long.toString( argSpecialTax ),
			"Data8", argSpecialTaxName );
	}

	/**
	 * @see FiscalPrinterService114#printRecItemFuelVoid(java.lang.String, long, int,
	 *      long)
	 */
	public void printRecItemFuelVoid( final String argDescription,
		final long argPrice, final int argVatInfo,
		final long argSpecialTax )
		throws JposException
	{
		// The fuel void sends only four fields, so here "Data3" holds VAT info and "Data4" the
		// special tax; the key-to-meaning mapping is per action, not shared across actions.
		sendVoidRequest( "PrintRecItemFuelVoid",
			"Data", argDescription,
			"Data2", Long.toString( argPrice ),
			"Data3", Integer.toString( argVatInfo ),
			"Data4", Long.toString( argSpecialTax ) );
	}

	/**
	 * @see FiscalPrinterService114#printRecItemRefund(java.lang.String, long, int, int,
	 *      long, java.lang.String)
	 */
	public void printRecItemRefund( final String argDescription,
		final long argAmount, final int argQuantity, final int argVatInfo,
		final long argUnitAmount, final String argUnitName )
		throws JposException
	{
		// Refund uses the same six-key layout as printRecItem, with amount and unit amount in
		// place of price and unit price.
		sendVoidRequest( "PrintRecItemRefund",
			"Data", argDescription,
 			"Data2", Long.toString( argAmount ),
			"Data3", Integer.toString( argQuantity ),
			"Data4", Integer.toString( argVatInfo ),
			"Data5", Long.toString( argUnitAmount ),
			"Data6", argUnitName );
	}

	/**
	 * @see FiscalPrinterService114#printRecItemRefundVoid(java.lang.String, long, int,
	 *      int, long, java.lang.String)
	 */
	public void printRecItemRefundVoid( final String argDescription,
		final long argAmount, final int argQuantity,
		final int argVatInfo, final long argUnitAmount,
		final String argUnitName )
		throws JposException
	{
		// The refund void mirrors printRecItemRefund key for key; only the action name differs.
		sendVoidRequest( "PrintRecItemRefundVoid",
			"Data", argDescription,
			"Data2", Long.toString( argAmount ),
			"Data3", Integer.toString( argQuantity ),
			"Data4", Integer.toString( argVatInfo ),
			"Data5", Long.toString( argUnitAmount ),
			"Data6", argUnitName  );
	}

	/**
	 * @see FiscalPrinterService114#printRecItemVoid(java.lang.String, long, int, int,
	 *      long, java.lang.String)
	 */
	public void printRecItemVoid( final String argDescription, final long argPrice,
		final int argQuantity, final int argVatInfo,
		final long argUnitPrice, final String argUnitName )
		throws JposException
	{
		// The item void keeps the printRecItem layout so the service can match the fields against
		// the original item.
		sendVoidRequest( "PrintRecItemVoid",
			"Data", argDescription,
			"Data2", Long.toString( argPrice ),
			"Data3", Integer.toString( argQuantity ),
			"Data4", Integer.toString( argVatInfo ),
			"Data5", Long.toString( argUnitPrice ),
			"Data6", argUnitName );
	}

	/**
	 * @see FiscalPrinterService114#printRecMessage(java.lang.String)
	 */
	public void printRecMessage( final String argMessage )
		throws JposException
	{
		// A single message string goes under "Data"; line length limits are not enforced here.
		sendVoidRequest( "PrintRecMessage", "Data", argMessage );
	}

	/**
	 * @see FiscalPrinterService114#printRecNotPaid(java.lang.String, long)
	 */
	public void printRecNotPaid( final String argDescription, final long argAmount )
		throws JposException
	{
		// Description under "Data", amount as decimal text under "Data2".
		sendVoidRequest( "PrintRecNotPaid",
			"Data", argDescription,
			"Data2", Long.toString( argAmount ) );
	}

	/**
	 * @see FiscalPrinterService114#printRecPackageAdjustment(int,java.lang.String,java.lang.String)
	 */
	public void printRecPackageAdjustment( final int argAdjustmentType, final String argDescription,
		final String argVatAdjustment )
		throws JposException
	{
		// The package VAT adjustment is passed as one opaque string in "Data3"; this proxy does
		// not parse it.
		sendVoidRequest( "PrintRecPackageAdjustment",
			"Data", Integer.toString( argAdjustmentType ),
			"Data2", argDescription,
			"Data3", argVatAdjustment );
	}

	/**
	 * @see FiscalPrinterService114#printRecPackageAdjustVoid(int,java.lang.String)
	 */
	public void printRecPackageAdjustVoid( final int argAdjustmentType, final String argVatAdjustment )
		throws JposException
	{
		// The void form sends only type and VAT adjustment string, under "Data" and "Data2".
		sendVoidRequest( "PrintRecPackageAdjustVoid",
			"Data", Integer.toString( argAdjustmentType ),
			"Data2", argVatAdjustment );
	}

	/**
	 * @see FiscalPrinterService114#printRecRefund(java.lang.String, long, int)
	 */
	public void printRecRefund( final String argDescription, final long argAmount, final int argVatInfo )
		throws JposException
	{
		// Refund fields map to "Data" to "Data3": description, amount text, VAT info text.
		sendVoidRequest( "PrintRecRefund",
			"Data", argDescription,
			"Data2", Long.toString( argAmount ),
			"Data3", Integer.toString( argVatInfo ) );
	}

	/**
	 * @see FiscalPrinterService114#printRecRefundVoid(java.lang.String, long, int)
	 */
	public void printRecRefundVoid( final String argDescription, final long argAmount, final int argVatInfo )
		throws JposException
	{
		// Same layout as printRecRefund, differing only in action name.
		sendVoidRequest( "PrintRecRefundVoid",
			"Data", argDescription,
			"Data2", Long.toString( argAmount ),
			"Data3", Integer.toString( argVatInfo ) );
	}

	/**
	 * @see FiscalPrinterService114#printRecSubtotal(long)
	 */
	public void printRecSubtotal( final long argAmount )
		throws JposException
	{
		// A subtotal amount of 0 is sent as "0"; whether that prints or is rejected is decided by
		// the service.
		sendVoidRequest( "PrintRecSubtotal", "Data",
			Long.toString( argAmount ) );
	}

	/**
	 * @see FiscalPrinterService114#printRecSubtotalAdjustment(int, java.lang.String,
	 *      long)
	 */
	public void printRecSubtotalAdjustment( final int argAdjustmentType, final String argDescription,
		final long argAmount )
		throws JposException
	{
		// Type, description and amount go under "Data" to "Data3", with type and amount as decimal
		// text.
		sendVoidRequest( "PrintRecSubtotalAdjustment",
			"Data", Integer.toString( argAdjustmentType ),
			"Data2", argDescription,
			"Data3", Long.toString( argAmount ) );
	}

	/**
	 * @see FiscalPrinterService114#printRecSubtotalAdjustVoid(int, long)
	 */
	public void printRecSubtotalAdjustVoid( final int argAdjustmentType, final long argAmount )
		throws JposException
	{
		// Only type and amount are sent here; there is no description field in this void request.
		sendVoidRequest( "PrintRecSubtotalAdjustVoid",
			"Data", Integer.toString( argAdjustmentType ),
			"Data2", Long.toString( argAmount ) );
	}

	/**
	 * @see FiscalPrinterService114#printRecTaxID(java.lang.String)
	 */
	public void printRecTaxID( final String argTaxID )
		throws JposException
	{
		// The tax id string is forwarded as given under "Data".
		sendVoidRequest("PrintRecTaxID", "Data", argTaxID );
	}

	/**
	 * @see FiscalPrinterService114#printRecTotal(long, long, java.lang.String)
	 */
	public void printRecTotal( final long argTotal, final long argPayment, final String argDescription )
		throws JposException
	{
		// Total and payment are separate longs, each sent as decimal text, e.g. total 1000 and
		// payment 2000 become "1000" and "2000"; the description follows under "Data3".
		sendVoidRequest( "PrintRecTotal",
			"Data", Long.toString( argTotal ),
			"Data2", Long.toString( argPayment ),
			"Data3", argDescription );
	}

	/**
	 * @see FiscalPrinterService114#printRecVoid(java.lang.String)
	 */
	public void printRecVoid( final String argDescription )
		throws JposException
	{
		// Voiding the receipt is one request; any open receipt state lives on the service side,
		// not here.
		sendVoidRequest( "PrintRecVoid", "Data", argDescription );
	}

	/**
	 * @see FiscalPrinterService114#printRecVoidItem(java.lang.String, long, int, int,
	 *      long, int)
	 */
	public void printRecVoidItem( final String argDescription, final long argAmount, final int argQuantity,
		final int argAdjustmentType, final long argAdjustment, final int argVatInfo )
		throws JposException
	{
		// Six fields map to "Data" through "Data6"; here "Data4" carries the adjustment type and
		// "Data6" the VAT info, unlike printRecItem where "Data4" is VAT info.
		sendVoidRequest( "PrintRecVoidItem",
			"Data", argDescription,
			"Data2", Long.toString( argAmount ),
			"Data3", Integer.toString( argQuantity ),
			"Data4", Integer.toString( argAdjustmentType ),
			"Data5", Long.toString( argAdjustment ),
			"Data6", Integer.toString( argVatInfo ) );
	}

	/**
	 * @see FiscalPrinterService114#printReport(int, java.lang.String, java.lang.String)
	 */
	public void printReport( final int argReportType, final String argStartNum, final String argEndNum )
		throws JposException
	{
		// Report type goes as decimal text, while start and end are sent as the caller's strings
		// so their numbering or date form is left to the service.
		sendVoidRequest( "PrintReport",
			"Data", Integer.toString( argReportType ),
			"Data2", argStartNum,
			"Data3", argEndNum );
	}

	/**
	 * @see FiscalPrinterService114#printXReport()
	 */
	public void printXReport()
		throws JposException
	{
		// X and Z reports are each a single argumentless request; this proxy does not track day
		// open or closed state.
		sendVoidRequest("PrintXReport");
	}

	/**
	 * @see FiscalPrinterService114#printZReport()
	 */
	public void printZReport()
		throws JposException
	{
		sendVoidRequest("PrintZReport");
	}

	/**
	 * @see FiscalPrinterService114#resetPrinter()
	 */
	public void resetPrinter()
		throws JposException
	{
		// Reset is forwarded like any other void call; no local state needs clearing because this
		// class holds none.
		sendVoidRequest("ResetPrinter");
	}

	/**
	 * @see FiscalPrinterService114#setAdditionalHeader(java.lang.String)
	 */
	public void setAdditionalHeader( final String argAdditionalHeader )
		throws JposException
	{
		// Setters send the new value and return nothing; a later getter must make its own request
		// to see the value the service now holds.
		sendVoidRequest( "SetAdditionalHeader", "Data",
			 argAdditionalHeader );
	}

	/**
	 * @see FiscalPrinterService114#setAdditionalTrailer(java.lang.String)
	 */
	public void setAdditionalTrailer( final String argAdditionalTrailer )
		throws JposException
	{
		sendVoidRequest( "SetAdditionalTrailer", "Data",
			argAdditionalTrailer );
	}

	/**
	 * @see FiscalPrinterService114#setAsyncMode(boolean)
	 */
	public void setAsyncMode( final boolean argAsyncMode )
		throws JposException
	{
		// The async flag is stored only on the service; this proxy's calls do not change behavior
		// based on it.
		sendVoidRequest( "SetAsyncMode", "Data",
			Boolean.toString( argAsyncMode ) );
	}

	/**
	 * @see FiscalPrinterService114#setChangeDue(java.lang.String)
	 */
	public void setChangeDue( final String argChangeDue )
		throws JposException
	{
		// Change due is forwarded as a string, unchanged, under "Data".
		sendVoidRequest( "SetChangeDue", "Data", argChangeDue );
	}

	/**
	 * @see FiscalPrinterService114#setCheckTotal(boolean)
	 */
	public void setCheckTotal( final boolean argCheckTotal )
		throws JposException
	{
		sendVoidRequest( "SetCheckTotal", "Data",
			Boolean.toString( argCheckTotal ) );
	}

	/**
	 * @see FiscalPrinterService114#setContractorId(int)
	 */
	public void setContractorId( final int argContractorId )
		throws JposException
	{
		sendVoidRequest( "SetContractorId", "Data",
			Integer.toString( argContractorId ) );
	}

	/**
	 * @see FiscalPrinterService114#setCurrency(int)
	 */
	public void setCurrency( final int argNewCurrency )
		throws JposException
	{
		sendVoidRequest( "SetCurrency", "Data",
			Integer.toString( argNewCurrency ) );
	}

	/**
	 * @see FiscalPrinterService114#setDate(java.lang.String)
	 */
	public void setDate( final String argDate )
		throws JposException
	{
		// The date string is sent as is; its format is not checked here.
		sendVoidRequest( "SetDate", "Data", argDate );
	}

	/**
	 * @see FiscalPrinterService114#setDateType(int)
	 */
	public void setDateType( final int argDateType )
		throws JposException
	{
		sendVoidRequest( "SetDateType", "Data",
			Integer.toString( argDateType ) );
	}

	/**
	 * @see FiscalPrinterService114#setDuplicateReceipt(boolean)
	 */
	public void setDuplicateReceipt( final boolean argDuplicateReceipt )
		throws JposException
	{
		sendVoidRequest( "SetDuplicateReceipt", "Data",
			Boolean.toString( argDuplicateReceipt ) );
	}

	/**
	 * @see FiscalPrinterService114#setFiscalReceiptStation(int)
	 */
	public void setFiscalReceiptStation( final int argFiscalReceiptStation )
		throws JposException
	{
		sendVoidRequest( "SetFiscalReceiptStation", "Data",
			Integer.toString( argFiscalReceiptStation ) );
	}

	/**
	 * @see FiscalPrinterService114#setFiscalReceiptType(int)
	 */
	public void setFiscalReceiptType( final int argFiscalReceiptType )
		throws JposException
	{
		sendVoidRequest( "SetFiscalReceiptType", "Data",
			Integer.toString( argFiscalReceiptType ) );
	}

	/**
	 * @see FiscalPrinterService114#setFlagWhenIdle(boolean)
	 */
	public void setFlagWhenIdle( final boolean argFlagWhenIdle )
		throws JposException
	{
		sendVoidRequest( "SetFlagWhenIdle", "Data",
			Boolean.toString( argFlagWhenIdle ) );
	}

	/**
	 * @see FiscalPrinterService114#setHeaderLine(int, java.lang.String, boolean)
	 */
	public void setHeaderLine( final int argLineNumber, final String argText, final boolean argDoubleWidth )
		throws JposException
	{
		// Line number, text and the double-width flag go under "Data" to "Data3", the flag as
		// "true" or "false".
		sendVoidRequest( "SetHeaderLine",
			"Data", Integer.toString( argLineNumber ),
			"Data2", argText,
			"Data3", Boolean.toString( argDoubleWidth ) );
	}

	/**
	 * @see FiscalPrinterService114#setMessageType(int)
	 */
	public void setMessageType( final int argMessageType )
		throws JposException
	{
		sendVoidRequest( "SetMessageType", "Data",
			Integer.toString( argMessageType ) );
	}

	/**
	 * @see FiscalPrinterService114#setPOSID(java.lang.String, java.lang.String)
	 */
	public void setPOSID( final String POSID, final String argCashierID )
		throws JposException
	{
		// POS id under "Data" and cashier id under "Data2", both raw strings.
		sendVoidRequest( "SetPOSID", "Data", POSID,
			"Data2", argCashierID );
	}

	/**
	 * @see FiscalPrinterService114#setPostLine(java.lang.String)
	 */
	public void setPostLine( final String argPostLine )
		throws JposException
	{
		sendVoidRequest( "SetPostLine", "Data", argPostLine );
	}

	/**
	 * @see FiscalPrinterService114#setPreLine(java.lang.String)
	 */
	public void setPreLine( final String argPreLine )
		throws JposException
	{
		sendVoidRequest( "SetPreLine", "Data", argPreLine );
	}

	/**
	 * @see FiscalPrinterService114#setSlipSelection(int)
	 */
	public void setSlipSelection( final int argSlipSelection )
		throws JposException
	{
		sendVoidRequest( "SetSlipSelection", "Data",
			Integer.toString( argSlipSelection ) );
	}

	/**
	 * @see FiscalPrinterService114#setStoreFiscalID(java.lang.String)
	 */
	public void setStoreFiscalID( final String ID )
		throws JposException
	{
		// The store fiscal id is forwarded unchanged under "Data".
		sendVoidRequest( "SetStoreFiscalID", "Data", ID );
	}

	/**
	 * @see FiscalPrinterService114#setTotalizerType(int)
	 */
	public void setTotalizerType( final int argTotalizerType )
		throws JposException
	{
		sendVoidRequest( "SetTotalizerType", "Data",
			Integer.toString( argTotalizerType ) );
	}

	/**
	 * @see FiscalPrinterService114#setTrailerLine(int, java.lang.String, boolean)
	 */
	public void setTrailerLine( final int argLineNumber, final String argText, final boolean argDoubleWidth )
		throws JposException
	{
		// Same three-key layout as setHeaderLine, so both can be handled the same way on the
		// receiving side apart from the action name.
		sendVoidRequest( "SetTrailerLine",
			"Data", Integer.toString( argLineNumber),
			"Data2", argText,
			"Data3", Boolean.toString( argDoubleWidth ) );
	}

	/**
	 * @see FiscalPrinterService114#setVatTable()
	 */
	public void setVatTable()
		throws JposException
	{
		// Committing the VAT table is a separate argumentless request; values set earlier through
		// setVatValue are held by the service, not by this proxy.
		sendVoidRequest("SetVatTable");
	}

	/**
	 * @see FiscalPrinterService114#setVatValue(int, java.lang.String)
	 */
	public void  setVatValue( final int argVatID, final String argVatValue )
		throws JposException
	{
		// VAT id as decimal text under "Data", the value string unchanged under "Data2".
		sendVoidRequest( "SetVatValue",
			"Data", Integer.toString( argVatID),
			"Data2", argVatValue );
	}

	/**
	 * @see FiscalPrinterService114#verifyItem(java.lang.String, int)
	 */
	public void verifyItem( final String argItemName, final int argVatID )
		throws JposException
	{
		// Item name goes under "Data" and the VAT id as decimal text under "Data2", the reverse of
		// the id-first order in setVatValue.
		sendVoidRequest( "VerifyItem",
			"Data", argItemName,
			"Data2", Integer.toString( argVatID) );
	}

	//
	// AbstractProxyService overrides
	//

	/**
	 * @see AbstractProxyService#getActualHardwareDescription()
	 */
	@Override
	protected String getActualHardwareDescription()
	{
		// Returns the class constant, not the protected instance field, though both hold the same
		// text here.
		return HARDWARE_DESCRIPTION;
	}

	/**
	 * @see AbstractProxyService#getActualHardwareName()
	 */
	@Override
	protected String getActualHardwareName()
	{
		// Returns the constant name, so a subclass must override this method rather than rely on
		// hardwareName_ to change what the superclass reports.
		return HARDWARE_NAME;
	}

	/**
	 * @see AbstractProxyService#getActualServiceDescription()
	 */
	@Override
	protected String getActualServiceDescription()
	{
		// A fixed service description string, distinct from the hardware description above.
		return "Oracle FiscalPrinter Proxy Service";
	}

	/**
	 * @see dtv.hardware.jposservice.service.AbstractProxyService#getDeviceType()
	 */
	@Override
	protected final String getDeviceType() {
		// Final, so every subclass reports the same device type string "FISCAL" to
		// AbstractProxyService.
		return "FISCAL";
	}

	/**
	 * @see AbstractProxyService#handleMessageImpl(dtv.hardware.jposservice.protocol.Message)
	 */
	@Override
	protected void handleMessageImpl(final Message argParameters) throws Exception {
		// Delegates entirely to the superclass; this override adds no fiscal-specific handling of
		// incoming messages, and any exception from the superclass propagates unchanged.
		super.handleMessageImpl(argParameters);
	}
}
