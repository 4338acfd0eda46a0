/*
 * Forwards each JavaPOS biometrics call from this client to a remote hardware service, using the
 * request helpers inherited from the proxy base class. Each operation is a Message whose name
 * matches the JavaPOS method, such as "GetSensorWidth" or "Verify"; plain getters and setters go
 * through the sendXRequest helpers, and setters carry their value as text under the "Data" key.
 * Methods with array parameters serialize each non-null array into a numbered data slot, send the
 * request and pass the reply to handleResponse. They then copy whatever the service returned back
 * into the caller's own arrays, so those arrays behave as in/out parameters. The device type,
 * hardware name and descriptions reported to the base class are fixed constants.
 */
package dtv.hardware.jposservice.service.biometrics;

import dtv.hardware.jposservice.connector.IHardwareConnector;
import dtv.hardware.jposservice.protocol.Message;
import dtv.hardware.jposservice.protocol.MessageBuilder;
import dtv.hardware.jposservice.service.AbstractProxyService;
import dtv.hardware.service.DtvJposEntry;

import jpos.JposException;
import jpos.services.BiometricsService114;

/**
 * This class is a proxy service class that proxies the JPOS biometrics calls from a client to a hardware service on the server
 */
public class BiometricsProxyService extends AbstractProxyService implements BiometricsService114 {
	/**
	 * Returned by getActualHardwareName; the description constant below holds the same text and is
	 * returned by getActualHardwareDescription.
	 */
	private static final String HARDWARE_NAME = "Xstore Hardware Service Biometrics Proxy";
	private static final String HARDWARE_DESCRIPTION = "Xstore Hardware Service Biometrics Proxy";

	/**
	 * Instance copies of the two constants; the overrides at the end of the class return the
	 * static constants directly, not these fields.
	 */
	protected final String hardwareName_ = HARDWARE_NAME;
	protected final String hardwareDescription_ = HARDWARE_DESCRIPTION;

	/**
	 * The entry and connector go straight to the base class, which owns the connection used by
	 * sendRequest and the other send helpers.
	 */
	public BiometricsProxyService(DtvJposEntry argEntry,
			IHardwareConnector argConnector) {
		super(argEntry, argConnector);
	}

	/**
	 * This method is used when calling enroll a fingerprint
	 * 
	 * @throws JposException
	 */
	public void beginEnrollCapture(byte[] referenceBIR, byte[] payload)
			throws JposException {
		// The message is tagged with this service's subject so the server can route it to the
		// matching biometrics device.
		Message request = MessageBuilder.createMessage(getSubject(),
				"BeginEnrollCapture");
		// A null array is left out of the request rather than serialized, so the server sees an
		// empty Data1 slot; the copy-back below skips the same argument.
		if (referenceBIR != null) {
			request.setData1(serialize(referenceBIR));
		}
		if (payload != null) {
			request.setData2(serialize(payload));
		}
		// The call blocks until the server replies; the copy-back steps only run if handleResponse
		// returns without throwing.
		Message response = sendRequest(request);
		handleResponse(response, true, false);
		// copy values returned by the service back into the caller's arrays
		if (referenceBIR != null) {
			// The caller's array is updated only when the service sent that slot back; otherwise
			// it keeps the bytes the caller passed in.
			if (response.getData1() != null) {
				byte[] deserializeReferenceBIR = (byte[]) deserialize(response
						.getData1());
				// The copy length is the smaller of the two lengths. If referenceBIR has 10 bytes
				// and the service returns 6, only the first 6 are overwritten and the last 4 keep
				// their old values; a 12-byte reply is cut to 10. The caller cannot grow its array
				// this way.
				System.arraycopy(deserializeReferenceBIR, 0, referenceBIR, 0,
						Math.min(deserializeReferenceBIR.length,
								referenceBIR.length));
			}
		}
		if (payload != null) {
			if (response.getData2() != null) {
				byte[] deserializePayload = (byte[]) deserialize(response
						.getData2());
				System.arraycopy(deserializePayload, 0, payload, 0,
						Math.min(deserializePayload.length, payload.length));
			}
		}
	}

	/**
	 * A call with no arguments and no result goes out as a message carrying only its operation
	 * name.
	 */
	public void beginVerifyCapture() throws JposException {
		sendVoidRequest("BeginVerifyCapture");
	}

	public void clearInput() throws JposException {
		sendVoidRequest("ClearInput");
	}

	public void clearInputProperties() throws JposException {
		sendVoidRequest("ClearInputProperties");
	}

	public void endCapture() throws JposException {
		sendVoidRequest("EndCapture");
	}

	public int getAlgorithm() throws JposException {
		return sendIntegerRequest("GetAlgorithm");
	}

	public String getAlgorithmList() throws JposException {
		return sendStringRequest("GetAlgorithmList");
	}

	public boolean getAutoDisable() throws JposException {
		return sendBooleanRequest("GetAutoDisable");
	}

	/**
	 * The BIR travels as a serialized string and is turned back into bytes here. The cast throws
	 * ClassCastException if the deserialized object is not a byte array.
	 */
	public byte[] getBIR() throws JposException {
		String data = sendStringRequest("GetBIR");
		return (byte[]) deserialize(data);
	}

	public boolean getCapPrematchData() throws JposException {
		return sendBooleanRequest("GetCapPrematchData");
	}

	public boolean getCapRawSensorData() throws JposException {
		return sendBooleanRequest("GetCapRawSensorData");
	}

	public boolean getCapRealTimeData() throws JposException {
		return sendBooleanRequest("GetCapRealTimeData");
	}

	public int getCapSensorColor() throws JposException {
		return sendIntegerRequest("GetCapSensorColor");
	}

	public int getCapSensorOrientation() throws JposException {
		return sendIntegerRequest("GetCapSensorOrientation");
	}

	public int getCapSensorType() throws JposException {
		return sendIntegerRequest("GetCapSensorType");
	}

	public boolean getCapTemplateAdaptation() throws JposException {
		return sendBooleanRequest("GetCapTemplateAdaptation");
	}

	public int getDataCount() throws JposException {
		return sendIntegerRequest("GetDataCount");
	}

	public boolean getDataEventEnabled() throws JposException {
		return sendBooleanRequest("GetDataEventEnabled");
	}

	/**
	 * Decoded the same way as getBIR, from a serialized string back into a byte array.
	 */
	public byte[] getRawSensorData() throws JposException {
		String data = sendStringRequest("GetRawSensorData");
		return (byte[]) deserialize(data);
	}

	public boolean getRealTimeDataEnabled() throws JposException {
		return sendBooleanRequest("GetRealTimeDataEnabled");
	}

	public int getSensorBPP() throws JposException {
		return sendIntegerRequest("GetSensorBPP");
	}

	public int getSensorColor() throws JposException {
		return sendIntegerRequest("GetSensorColor");
	}

	public int getSensorHeight() throws JposException {
		return sendIntegerRequest("GetSensorHeight");
	}

	public int getSensorOrientation() throws JposException {
		return sendIntegerRequest("GetSensorOrientation");
	}

	public int getSensorType() throws JposException {
		return sendIntegerRequest("GetSensorType");
	}

	public int getSensorWidth() throws JposException {
		return sendIntegerRequest("GetSensorWidth");
	}

	/**
	 * The scalar inputs are sent as text: the FAR and FRR limits in Data1 and Data2, the
	 * precedence flag in Data3 and the timeout in Data6. The two arrays go in Data4 and Data5 and
	 * are copied back after the reply.
	 */
	public void identify(int maxFARRequested, int maxFRRRequested,
			boolean FARPrecedence, byte[][] referenceBIRPopulation,
			int[][] candidateRanking, int timeout) throws JposException {
		Message request = MessageBuilder.createMessage(getSubject(),
				"Identify");
		// Integer.toString and Boolean.toString give plain decimal text and "true" or "false"; the
		// server has to parse these back from the same slots.
		request.setData1(Integer.toString(maxFARRequested));
		request.setData2(Integer.toString(maxFRRRequested));
		request.setData3(Boolean.toString(FARPrecedence));
		if (referenceBIRPopulation != null) {
			request.setData4(serialize(referenceBIRPopulation));
		}
		if (candidateRanking != null) {
			// The Message setters only cover Data1 to Data4, so slots from Data5 up are written
			// with set using a literal key. The same key must be used when reading the reply.
			request.set("Data5", serialize(candidateRanking));
		}
		// The timeout is always sent, even when both arrays are null.
		request.set("Data6", Integer.toString(timeout));
		Message response = sendRequest(request);
		handleResponse(response, true, false);
		if (referenceBIRPopulation != null) {
			if (response.getData4() != null) {
				byte[][] deserializeReferenceBIRPopulation = (byte[][]) deserialize(response
						.getData4());
				// For a two-dimensional array only the outer array is filled in: each element
				// becomes a reference to a row of the deserialized reply, not a copy of its bytes.
				// The same min-length rule applies to the number of rows.
				System.arraycopy(deserializeReferenceBIRPopulation, 0,
						referenceBIRPopulation, 0, Math.min(
								deserializeReferenceBIRPopulation.length,
								referenceBIRPopulation.length));
			}
		}
		if (candidateRanking != null) {
			if (response.getString("Data5") != null) {
				int[][] deserializeCandidateRanking = (int[][]) deserialize(response
						.getString("Data5"));
				System.arraycopy(deserializeCandidateRanking, 0,
						candidateRanking, 0, Math.min(
								deserializeCandidateRanking.length,
								candidateRanking.length));
			}
		}
	}

	/**
	 * Same slot layout as identify, except that Data4 carries the sample BIR and the population
	 * and ranking move up to Data5 and Data6; no timeout is sent.
	 */
	public void identifyMatch(int maxFARRequested, int maxFRRRequested,
			boolean FARPrecedence, byte[] sampleBIR,
			byte[][] referenceBIRPopulation, int[][] candidateRanking)
			throws JposException {
		Message request = MessageBuilder.createMessage(getSubject(),
				"IdentifyMatch");
		request.setData1(Integer.toString(maxFARRequested));
		request.setData2(Integer.toString(maxFRRRequested));
		request.setData3(Boolean.toString(FARPrecedence));
		if (sampleBIR != null) {
			request.setData4(serialize(sampleBIR));
		}
		if (referenceBIRPopulation != null) {
			// The request and the reply both use the "Data5" key for the population. Renumbering
			// one side without the other would send the data in one slot and read it back from
			// another.
			request.set("Data5", serialize(referenceBIRPopulation));
		}
		if (candidateRanking != null) {
			request.set("Data6", serialize(candidateRanking));
		}
		Message response = sendRequest(request);
		handleResponse(response, true, false);
		if (sampleBIR != null) {
			if (response.getData4() != null) {
				byte[] deserializeSampleBIR = (byte[]) deserialize(response
						.getData4());
				System.arraycopy(deserializeSampleBIR, 0, sampleBIR, 0, Math
						.min(deserializeSampleBIR.length, sampleBIR.length));
			}
		}
		if (referenceBIRPopulation != null) {
			if (response.getString("Data5") != null) {
				byte[][] deserializeReferenceBIRPopulation = (byte[][]) deserialize(response
						.getString("Data5"));
				System.arraycopy(deserializeReferenceBIRPopulation, 0,
						referenceBIRPopulation, 0, Math.min(
								deserializeReferenceBIRPopulation.length,
								referenceBIRPopulation.length));
			}
		}
		if (candidateRanking != null) {
			if (response.getString("Data6") != null) {
				int[][] deserializeCandidateRanking = (int[][]) deserialize(response
						.getString("Data6"));
				System.arraycopy(deserializeCandidateRanking, 0,
						candidateRanking, 0, Math.min(
								deserializeCandidateRanking.length,
								candidateRanking.length));
			}
		}
	}

	/**
	 * All three arrays are optional in/out arguments in Data1 to Data3. processedBIR is sent even
	 * though it is normally filled in by the service, so the caller must allocate it with room for
	 * the rows it expects.
	 */
	public void processPrematchData(byte[] capturedBIR, byte[] prematchDataBIR,
			byte[][] processedBIR) throws JposException {
		Message request = MessageBuilder.createMessage(getSubject(),
				"ProcessPrematchData");
		if (capturedBIR != null) {
			request.setData1(serialize(capturedBIR));
		}
		if (prematchDataBIR != null) {
			request.setData2(serialize(prematchDataBIR));
		}
		if (processedBIR != null) {
			// The outer array is serialized as it is, including any null rows, so the server sees
			// how many rows the caller allocated.
			request.setData3(serialize(processedBIR));
		}
		Message response = sendRequest(request);
		handleResponse(response, true, false);
		if (capturedBIR != null) {
			if (response.getData1() != null) {
				byte[] deserializeCapturedBIR = (byte[]) deserialize(response
						.getData1());
				System.arraycopy(deserializeCapturedBIR, 0, capturedBIR, 0,
						Math.min(deserializeCapturedBIR.length,
								capturedBIR.length));
			}
		}
		if (prematchDataBIR != null) {
			if (response.getData2() != null) {
				byte[] deserializePrematchDataBIR = (byte[]) deserialize(response
						.getData2());
				System.arraycopy(deserializePrematchDataBIR, 0,
						prematchDataBIR, 0, Math.min(
								deserializePrematchDataBIR.length,
								prematchDataBIR.length));
			}
		}
		if (processedBIR != null) {
			if (response.getData3() != null) {
				byte[][] deserializeProcessedBIR = (byte[][]) deserialize(response
						.getData3());
				System.arraycopy(deserializeProcessedBIR, 0, processedBIR, 0,
						Math.min(deserializeProcessedBIR.length,
								processedBIR.length));
			}
		}
	}

	/**
	 * Each setter sends its value as text under the single key "Data", not in a numbered slot.
	 */
	public void setAlgorithm(int algorithm) throws JposException {
		sendVoidRequest("SetAlgorithm", "Data", Integer.toString(algorithm));
	}

	public void setAutoDisable(boolean autoDisable) throws JposException {
		sendVoidRequest("SetAutoDisable", "Data", Boolean
				.toString(autoDisable));
	}

	public void setDataEventEnabled(boolean dataEventEnabled)
			throws JposException {
		sendVoidRequest("SetDataEventEnabled", "Data", Boolean
				.toString(dataEventEnabled));
	}

	public void setRealTimeDataEnabled(boolean enabled) throws JposException {
		sendVoidRequest("SetRealTimeDataEnabled", "Data", Boolean
				.toString(enabled));
	}

	public void setSensorColor(int color) throws JposException {
		sendVoidRequest("SetSensorColor", "Data", Integer.toString(color));
	}

	public void setSensorOrientation(int orientation) throws JposException {
		sendVoidRequest("SetSensorOrientation", "Data", Integer
				.toString(orientation));
	}

	public void setSensorType(int type) throws JposException {
		sendVoidRequest("SetSensorType", "Data", Integer.toString(type));
	}

	/**
	 * This method uses the most slots: the scalar inputs in Data1 to Data3, six optional arrays in
	 * Data4 to Data9 and the timeout in Data10. Each output array is copied back from the same
	 * slot it was sent in.
	 */
	public void verify(int maxFARRequested, int maxFRRRequested,
			boolean FARPrecedence, byte[] referenceBIR, byte[][] adaptedBIR,
			boolean[] result, int[] FARAchieved, int[] FRRAchieved,
			byte[][] payload, int timeout) throws JposException {
		Message request = MessageBuilder.createMessage(getSubject(), "Verify");
		request.setData1(Integer.toString(maxFARRequested));
		request.setData2(Integer.toString(maxFRRRequested));
		request.setData3(Boolean.toString(FARPrecedence));
		if (referenceBIR != null) {
			request.setData4(serialize(referenceBIR));
		}
		if (adaptedBIR != null) {
			// From here on the slots are reached by literal keys, so the numbering must stay in
			// step with the reads after the reply.
			request.set("Data5", serialize(adaptedBIR));
		}
		if (result != null) {
			request.set("Data6", serialize(result));
		}
		if (FARAchieved != null) {
			request.set("Data7", serialize(FARAchieved));
		}
		if (FRRAchieved != null) {
			request.set("Data8", serialize(FRRAchieved));
		}
		if (payload != null) {
			request.set("Data9", serialize(payload));
		}
		// The timeout goes last, in Data10, after all of the optional arrays.
		request.set("Data10", Integer.toString(timeout));
		Message response = sendRequest(request);
		// Until this returns, the result, FARAchieved and FRRAchieved arrays still hold whatever
		// the caller passed in.
		handleResponse(response, true, false);
		if (referenceBIR != null) {
			if (response.getData4() != null) {
				byte[] deserializeReferenceBIR = (byte[]) deserialize(response
						.getData4());
				System.arraycopy(deserializeReferenceBIR, 0, referenceBIR, 0,
						Math.min(deserializeReferenceBIR.length,
								referenceBIR.length));
			}
		}
		if (adaptedBIR != null) {
			if (response.getString("Data5") != null) {
				byte[][] deserializeAdaptedBIR = (byte[][]) deserialize(response
						.getString("Data5"));
				System.arraycopy(deserializeAdaptedBIR, 0, adaptedBIR, 0, Math
						.min(deserializeAdaptedBIR.length, adaptedBIR.length));
			}
		}
		if (result != null) {
			if (response.getString("Data6") != null) {
				boolean[] deserializeResult = (boolean[]) deserialize(response
						.getString("Data6"));
				// The result flag comes back as a boolean array. With a one-element caller array
				// and a one-element reply, element 0 holds the verdict; with an empty caller array
				// the copy length is 0 and nothing is written.
				System.arraycopy(deserializeResult, 0, result, 0, Math.min(
						deserializeResult.length, result.length));
			}
		}
		if (FARAchieved != null) {
			if (response.getString("Data7") != null) {
				int[] deserializeFARAchieved = (int[]) deserialize(response
						.getString("Data7"));
				System.arraycopy(deserializeFARAchieved, 0, FARAchieved, 0,
						Math.min(deserializeFARAchieved.length,
								FARAchieved.length));
			}
		}
		if (FRRAchieved != null) {
			if (response.getString("Data8") != null) {
				int[] deserializeFRRAchieved = (int[]) deserialize(response
						.getString("Data8"));
				System.arraycopy(deserializeFRRAchieved, 0, FRRAchieved, 0,
						Math.min(deserializeFRRAchieved.length,
								FRRAchieved.length));
			}
		}
		if (payload != null) {
			if (response.getString("Data9") != null) {
				byte[][] deserializePayload = (byte[][]) deserialize(response
						.getString("Data9"));
				System.arraycopy(deserializePayload, 0, payload, 0, Math.min(
						deserializePayload.length, payload.length));
			}
		}
	}

	/**
	 * Same layout as verify with the sample BIR added in Data4, which shifts every later array up
	 * by one slot so the payload lands in Data10. No timeout is sent.
	 */
	public void verifyMatch(int maxFARRequested, int maxFRRRequested,
			boolean FARPrecedence, byte[] sampleBIR, byte[] referenceBIR,
			byte[][] adaptedBIR, boolean[] result, int[] FARAchieved,
			int[] FRRAchieved, byte[][] payload) throws JposException {
		Message request = MessageBuilder.createMessage(getSubject(), "VerifyMatch");
		request.setData1(Integer.toString(maxFARRequested));
		request.setData2(Integer.toString(maxFRRRequested));
		request.setData3(Boolean.toString(FARPrecedence));
		if (sampleBIR != null) {
			request.setData4(serialize(sampleBIR));
		}
		if (referenceBIR != null) {
			request.set("Data5", serialize(referenceBIR));
		}
		if (adaptedBIR != null) {
			request.set("Data6", serialize(adaptedBIR));
		}
		if (result != null) {
			request.set("Data7", serialize(result));
		}
		if (FARAchieved != null) {
			request.set("Data8", serialize(FARAchieved));
		}
		if (FRRAchieved != null) {
			request.set("Data9", serialize(FRRAchieved));
		}
		if (payload != null) {
			// Data10 holds the payload here, whereas in verify it holds the timeout, so the two
			// methods cannot share a slot map.
			request.set("Data10", serialize(payload));
		}
		Message response = sendRequest(request);
		// The copy-back below mirrors the request slot for slot, from Data4 through Data10.
		handleResponse(response, true, false);
		if (sampleBIR != null) {
			if (response.getData4() != null) {
				byte[] deserializeSampleBIR = (byte[]) deserialize(response
						.getData4());
				System.arraycopy(deserializeSampleBIR, 0, sampleBIR, 0, Math
						.min(deserializeSampleBIR.length, sampleBIR.length));
			}
		}
		if (referenceBIR != null) {
			if (response.getString("Data5") != null) {
				byte[] deserializeReferenceBIR = (byte[]) deserialize(response
						.getString("Data5"));
				System.arraycopy(deserializeReferenceBIR, 0, referenceBIR, 0,
						Math.min(deserializeReferenceBIR.length,
								referenceBIR.length));
			}
		}
		if (adaptedBIR != null) {
			if (response.getString("Data6") != null) {
				byte[][] deserializeAdaptedBIR = (byte[][]) deserialize(response
						.getString("Data6"));
				System.arraycopy(deserializeAdaptedBIR, 0, adaptedBIR, 0, Math
						.min(deserializeAdaptedBIR.length, adaptedBIR.length));
			}
		}
		if (result != null) {
			if (response.getString("Data7") != null) {
				boolean[] deserializeResult = (boolean[]) deserialize(response
						.getString("Data7"));
				System.arraycopy(deserializeResult, 0, result, 0, Math.min(
						deserializeResult.length, result.length));
			}
		}
		if (FARAchieved != null) {
			if (response.getString("Data8") != null) {
				int[] deserializeFARAchieved = (int[]) deserialize(response
						.getString("Data8"));
				System.arraycopy(deserializeFARAchieved, 0, FARAchieved, 0,
						Math.min(deserializeFARAchieved.length,
								FARAchieved.length));
			}
		}
		if (FRRAchieved != null) {
			if (response.getString("Data9") != null) {
				int[] deserializeFRRAchieved = (int[]) deserialize(response
						.getString("Data9"));
				System.arraycopy(deserializeFRRAchieved, 0, FRRAchieved, 0,
						Math.min(deserializeFRRAchieved.length,
								FRRAchieved.length));
			}
		}
		// The payload rows are shared by reference with the deserialized reply, as with the other
		// two-dimensional outputs.
		if (payload != null) {
			if (response.getString("Data10") != null) {
				byte[][] deserializePayload = (byte[][]) deserialize(response
						.getString("Data10"));
				System.arraycopy(deserializePayload, 0, payload, 0, Math.min(
						deserializePayload.length, payload.length));
			}
		}
	}

	/**
	 * Adds nothing to the base class; incoming messages are handled entirely by the inherited
	 * implementation.
	 */
	@Override
	protected void handleMessageImpl(Message argParameters)
			throws Exception {
		super.handleMessageImpl(argParameters);
	}

	/**
	 * The base class reads the device name and descriptions through these overrides instead of
	 * through the instance fields.
	 */
	@Override
	protected String getActualHardwareDescription() {
		return HARDWARE_DESCRIPTION;
	}

	@Override
	protected String getActualHardwareName() {
		return HARDWARE_NAME;
	}

	/**
	 * A fixed service description string, separate from the hardware description.
	 */
	@Override
	protected String getActualServiceDescription() {
		return "Oracle Biometrics Proxy Service";
	}

	/**
	 * Final, so subclasses cannot change the device type under which this proxy registers.
	 */
	@Override
	protected final String getDeviceType() {
		return "BIOMETRIC";
	}

}
