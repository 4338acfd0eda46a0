/*
 * Exposes a JavaPOS scanner service whose every call is forwarded as a named request through
 * request helpers inherited from the base class, which gets the device entry and connector in the
 * constructor. Getters choose a boolean, integer or string request by the return type they need.
 * Byte-array properties come back as a string and are rebuilt with deserialize before being
 * returned. Setters send their boolean as text under the key "Data", and the fixed name,
 * description and device type strings describe this proxy to the base class.
 */
package dtv.hardware.jposservice.service.scanner;

import dtv.hardware.jposservice.connector.IHardwareConnector;
import dtv.hardware.jposservice.service.AbstractProxyService;
import dtv.hardware.service.DtvJposEntry;

import jpos.JposException;
import jpos.services.EventCallbacks;
import jpos.services.ScannerService114;

public class ScannerProxyService extends AbstractProxyService implements ScannerService114 {

	// ------------------------------------------------------------------------
	// CLASS VARIABLES
	// ------------------------------------------------------------------------

	private static final String HARDWARE_NAME = "Xstore Hardware Service Scanner Proxy";
	private static final String HARDWARE_DESCRIPTION = "Xstore Hardware Service Scanner Proxy";

	// ------------------------------------------------------------------------
	// DATA FIELDS
	// ------------------------------------------------------------------------

	protected final String hardwareName_ = HARDWARE_NAME;
	/**
	 * Instance copies of the class constants; the getActual overrides below return the constants
	 * themselves, not these fields.
	 */
	protected final String hardwareDescription_ = HARDWARE_DESCRIPTION;

	// ------------------------------------------------------------------------
	// CONSTRUCTOR
	// ------------------------------------------------------------------------

	public ScannerProxyService(DtvJposEntry argEntry, IHardwareConnector argConnector) {
		// Entry and connector are held by the base class, which the request helpers use.
		super(argEntry, argConnector);
	}

	@Override
	public void clearInput() throws JposException {
		// The operation name string selects the remote action; no parameters are sent with it.
		sendVoidRequest("ClearInput");
	}

	@Override
	public void clearInputProperties() throws JposException {
		sendVoidRequest("ClearInputProperties");
	}

	@Override
	public boolean getAutoDisable() throws JposException {
		return sendBooleanRequest("GetAutoDisable");
	}

	@Override
	public int getDataCount() throws JposException {
		return sendIntegerRequest("GetDataCount");
	}

	@Override
	public boolean getDataEventEnabled() throws JposException {
		return sendBooleanRequest("GetDataEventEnabled");
	}

	@Override
	public boolean getDecodeData() throws JposException {
		return sendBooleanRequest("GetDecodeData");
	}

	@Override
	public byte[] getScanData() throws JposException {
		// Scan data travels as serialized text; deserialize rebuilds the object and the cast
		// throws ClassCastException if it is not a byte array.
		String data = sendStringRequest("GetScanData");
		return (byte[])deserialize(data);
	}

	@Override
	public byte[] getScanDataLabel() throws JposException {
		// Same string-then-deserialize path as getScanData, for the decoded label bytes.
		String data = sendStringRequest("GetScanDataLabel");
		return (byte[])deserialize(data);
	}

	@Override
	public int getScanDataType() throws JposException {
		return sendIntegerRequest("GetScanDataType");
	}

	@Override
	public final void setAutoDisable(boolean newValue) throws JposException {
		// The boolean goes out as "true" or "false" under the key "Data"; final so subclasses
		// cannot change how the property is sent.
		sendVoidRequest("SetAutoDisable", "Data", Boolean.toString(newValue));

	}

	@Override
	public final void setDataEventEnabled(boolean newValue) throws JposException {
		// Same "Data" key and text encoding as setAutoDisable.
		sendVoidRequest("SetDataEventEnabled", "Data", Boolean.toString(newValue));

	}

	@Override
	public final void setDecodeData(boolean newValue) throws JposException {
		// Same "Data" key and text encoding as setAutoDisable.
		sendVoidRequest("SetDecodeData", "Data", Boolean.toString(newValue));

	}

	// ------------------------------------------------------------------------
	// JMETHODS
	// ------------------------------------------------------------------------

	@Override
	protected void doClose() throws JposException {
		// Only delegates; there is no scanner-specific cleanup.
		super.doClose();
	}

	@Override
	protected void doOpen(String argLogicalDeviceName, EventCallbacks argEventcallbacks) throws JposException {
		// Only delegates; open handling, including the callbacks, is left to the base class.
		super.doOpen(argLogicalDeviceName, argEventcallbacks);
	}

	@Override
	protected String getActualHardwareDescription() {
		// Name and description are the same constant text.
		return HARDWARE_DESCRIPTION;
	}

	@Override
	protected String getActualHardwareName() {
		return HARDWARE_NAME;
	}

	@Override
	protected String getActualServiceDescription() {
		return "Oracle Scanner Proxy Service";
	}

	@Override
	protected final String getDeviceType() {
		// Fixed device type string; final so subclasses cannot report a different type.
		return "Scanner";
	}

}
