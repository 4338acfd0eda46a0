/*
 * Forwards every call of the JavaPOS ElectronicJournalService114 interface to a remote hardware
 * service instead of driving a journal device itself. Most getters, setters and commands hand a
 * command name, plus optional "Data", "Data2" and "Data3" string values, to the inherited send
 * helpers. The helper chosen decides the return type: boolean, int, long, String or none. The four
 * marker and date-time retrieval methods build the Message themselves because each takes a String
 * array that the caller both supplies and gets filled. That array is serialized into a data slot
 * of the request, and the reply's copy of the same slot is deserialized and written back element
 * by element.
 */
package dtv.hardware.jposservice.service.electronicjournal;

import dtv.hardware.jposservice.connector.IHardwareConnector;
import dtv.hardware.jposservice.protocol.Message;
import dtv.hardware.jposservice.protocol.MessageBuilder;
import dtv.hardware.jposservice.service.AbstractProxyService;
import dtv.hardware.service.DtvJposEntry;

import jpos.JposException;
import jpos.services.ElectronicJournalService114;

/**
 * ElectronicJournalProxyService - Proxy for Electronic Journal
 *
 */
public class ElectronicJournalProxyService extends AbstractProxyService implements
    ElectronicJournalService114 {

    /**
     * Same text for name and description; getActualHardwareName and getActualHardwareDescription
     * return these constants.
     */
    private static final String HARDWARE_NAME = "Xstore Hardware Service ElectronicJournal Proxy";

    private static final String HARDWARE_DESCRIPTION = "Xstore Hardware Service ElectronicJournal Proxy";
    protected final String hardwareName_ = HARDWARE_NAME;
    protected final String hardwareDescription_ = HARDWARE_DESCRIPTION;

    /**
     * Base constructor.
     *
     * @param argEntry a reference to the registry entry
     */
    public ElectronicJournalProxyService(DtvJposEntry argEntry, IHardwareConnector argConnector) {
        super(argEntry, argConnector);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addMarker(String argMarker) throws JposException {
        // Arguments follow the command name as field-name/value pairs, so the marker text goes
        // into the Data field unchanged.
        sendVoidRequest("AddMarker", "Data", argMarker);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelPrintContent() throws JposException {
        // Commands without arguments send only the command name.
        sendVoidRequest("CancelPrintContent");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelQueryContent() throws JposException {
        sendVoidRequest("CancelQueryContent");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearInput() throws JposException {
        sendVoidRequest("ClearInput");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearOutput() throws JposException {
        sendVoidRequest("ClearOutput");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void eraseMedium() throws JposException {
        sendVoidRequest("EraseMedium");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getAsyncMode() throws JposException {
        // The typed helper chosen matches the interface's return type; this one yields a boolean.
        return sendBooleanRequest("GetAsyncMode");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getAutoDisable() throws JposException {
        return sendBooleanRequest("GetAutoDisable");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapAddMarker() throws JposException {
        return sendBooleanRequest("GetCapAddMarker");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapErasableMedium() throws JposException {
        return sendBooleanRequest("GetCapErasableMedium");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapInitializeMedium() throws JposException {
        return sendBooleanRequest("GetCapInitializeMedium");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapMediumIsAvailable() throws JposException {
        return sendBooleanRequest("GetCapMediumIsAvailable");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapPrintContent() throws JposException {
        return sendBooleanRequest("GetCapPrintContent");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapPrintContentFile() throws JposException {
        return sendBooleanRequest("GetCapPrintContentFile");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapRetrieveCurrentMarker() throws JposException {
        return sendBooleanRequest("GetCapRetrieveCurrentMarker");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapRetrieveMarker() throws JposException {
        return sendBooleanRequest("GetCapRetrieveMarker");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapRetrieveMarkerByDateTime() throws JposException {
        return sendBooleanRequest("GetCapRetrieveMarkerByDateTime");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapRetrieveMarkersDateTime() throws JposException {
        return sendBooleanRequest("GetCapRetrieveMarkersDateTime");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCapStation() throws JposException {
        // Station values are read back as int through sendIntegerRequest, matching setStation,
        // which sends its int as a decimal string.
        return sendIntegerRequest("GetCapStation");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapStorageEnabled() throws JposException {
        return sendBooleanRequest("GetCapStorageEnabled");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapSuspendPrintContent() throws JposException {
        return sendBooleanRequest("GetCapSuspendPrintContent");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapSuspendQueryContent() throws JposException {
        return sendBooleanRequest("GetCapSuspendQueryContent");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapWaterMark() throws JposException {
        return sendBooleanRequest("GetCapWaterMark");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDataCount() throws JposException {
        return sendIntegerRequest("GetDataCount");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getDataEventEnabled() throws JposException {
        return sendBooleanRequest("GetDataEventEnabled");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getFlagWhenIdle() throws JposException {
        return sendBooleanRequest("GetFlagWhenIdle");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getMediumFreeSpace() throws JposException {
        // Medium sizes are long in the interface, so the long helper is used here and in
        // getMediumSize.
        return sendLongRequest("GetMediumFreeSpace");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMediumID() throws JposException {
        // The only property in this class read with sendStringRequest.
        return sendStringRequest("GetMediumID");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getMediumIsAvailable() throws JposException {
        return sendBooleanRequest("GetMediumIsAvailable");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getMediumSize() throws JposException {
        return sendLongRequest("GetMediumSize");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getOutputID() throws JposException {
        return sendIntegerRequest("GetOutputID");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getStation() throws JposException {
        return sendIntegerRequest("GetStation");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getStorageEnabled() throws JposException {
        return sendBooleanRequest("GetStorageEnabled");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getSuspended() throws JposException {
        return sendBooleanRequest("GetSuspended");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getWaterMark() throws JposException {
        return sendBooleanRequest("GetWaterMark");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initializeMedium(String argMediumID) throws JposException {
        // The new medium id is sent as given in Data.
        sendVoidRequest("InitializeMedium", "Data", argMediumID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printContent(String argFromMarker, String argToMarker) throws JposException {
        // The start and end markers go in Data and Data2 respectively.
        sendVoidRequest("PrintContent", "Data", argFromMarker, "Data2", argToMarker);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printContentFile(String argFileName) throws JposException {
        sendVoidRequest("PrintContentFile", "Data", argFileName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void queryContent(String argFileName, String argFromMarker, String argToMarker)
        throws JposException {
        // The file name goes in Data, then the from and to markers in Data2 and Data3, following
        // the parameter order.
        sendVoidRequest("QueryContent", "Data", argFileName, "Data2", argFromMarker, "Data3",
            argToMarker);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resumePrintContent() throws JposException {
        sendVoidRequest("ResumePrintContent");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resumeQueryContent() throws JposException {
        sendVoidRequest("ResumeQueryContent");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveCurrentMarker(int argMarkerType, String[] argMarker) throws JposException {
        // Built by hand rather than through sendVoidRequest because the in/out marker array must
        // be serialized and the reply read afterwards.
        Message request = MessageBuilder.createMessage(getSubject(), "RetrieveCurrentMarker");
        // The marker type always goes in Data1 as a decimal string; a type of 3 becomes "3".
        request.setData1(Integer.toString(argMarkerType));

        // A null array is not sent, and by the check below nothing is copied back, so the call
        // still reaches the remote side but its result is dropped.
        if (argMarker != null) {
            request.setData2(serialize(argMarker));
        }

        // Sent with the one-argument sendRequest; the reply carries any filled-in array.
        Message response = sendRequest(request);
        // The response is checked before any data is read from it; all four retrieval methods use
        // the same flag pair.
        handleResponse(response, true, false);

        // Both the caller's array and the reply slot must be present; if the reply has no Data2,
        // the caller's array keeps the values it was sent with.
        if (argMarker != null && response.getData2() != null) {
            // The reply slot must deserialize to a String[]; any other object makes this cast
            // throw ClassCastException.
            String[] marker = (String[]) deserialize(response.getData2());
            // Writes into the caller's existing array rather than replacing it, since Java passes
            // the array reference by value. Only the shorter length is copied: a one-element
            // caller array and a three-element reply copy just element 0, and a reply shorter than
            // the array leaves the remaining caller elements unchanged.
            System.arraycopy(marker, 0, argMarker, 0, Math.min(marker.length, argMarker.length));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveMarker(int argMarkerType, int argSessionNumber, int argDocumentNumber,
        String[] argMarker) throws JposException {

        // Same pattern as retrieveCurrentMarker, except the three integers fill Data1 to Data3, so
        // the array moves to Data4.
        Message request = MessageBuilder.createMessage(getSubject(), "RetrieveMarker");
        request.setData1(Integer.toString(argMarkerType));
        request.setData2(Integer.toString(argSessionNumber));
        request.setData3(Integer.toString(argDocumentNumber));

        if (argMarker != null) {
            request.setData4(serialize(argMarker));
        }

        Message response = sendRequest(request);
        handleResponse(response, true, false);

        // The result is read from Data4, the same slot the array was sent in.
        if (argMarker != null && response.getData4() != null) {
            String[] marker = (String[]) deserialize(response.getData4());
            System.arraycopy(marker, 0, argMarker, 0, Math.min(marker.length, argMarker.length));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveMarkerByDateTime(int argMarkerType, String argDateTime,
        String argMarkerNumber, String[] argMarker) throws JposException {

        // The date-time and marker number are already strings, so they go into Data2 and Data3 as
        // given, without conversion.
        Message request = MessageBuilder.createMessage(getSubject(),
            "RetrieveMarkerByDateTime");
        request.setData1(Integer.toString(argMarkerType));
        request.setData2(argDateTime);
        request.setData3(argMarkerNumber);

        if (argMarker != null) {
            request.setData4(serialize(argMarker));
        }

        Message response = sendRequest(request);
        handleResponse(response, true, false);

        // Copy-back follows the same rules as in retrieveMarker: skipped when either side is null,
        // and limited to the shorter array.
        if (argMarker != null && response.getData4() != null) {
            String[] marker = (String[]) deserialize(response.getData4());
            System.arraycopy(marker, 0, argMarker, 0, Math.min(marker.length, argMarker.length));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveMarkersDateTime(String argMarker, String[] argDateTime)
        throws JposException {

        // Here the marker is the plain input in Data1, and the date-time array is the in/out value
        // in Data2.
        Message request = MessageBuilder.createMessage(getSubject(), "RetrieveMarkersDateTime");
        request.setData1(argMarker);

        if (argDateTime != null) {
            request.setData2(serialize(argDateTime));
        }

        Message response = sendRequest(request);
        handleResponse(response, true, false);

        // Filled from Data2 of the reply, the slot the date-time array was sent in.
        if (argDateTime != null && response.getData2() != null) {
            String[] dateTime = (String[]) deserialize(response.getData2());
            System.arraycopy(dateTime, 0, argDateTime, 0, Math.min(dateTime.length,
                argDateTime.length));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAsyncMode(boolean argAsyncMode) throws JposException {
        // Boolean settings are sent as "true" or "false" via Boolean.toString; the other boolean
        // setters below do the same.
        sendVoidRequest("SetAsyncMode", "Data", Boolean.toString(argAsyncMode));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAutoDisable(boolean argAutoDisable) throws JposException {
        sendVoidRequest("SetAutoDisable", "Data", Boolean.toString(argAutoDisable));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDataEventEnabled(boolean argDataEventEnabled) throws JposException {
        sendVoidRequest("SetDataEventEnabled", "Data", Boolean.toString(argDataEventEnabled));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFlagWhenIdle(boolean argFlagWhenIdle) throws JposException {
        sendVoidRequest("SetFlagWhenIdle", "Data", Boolean.toString(argFlagWhenIdle));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStation(int argStation) throws JposException {
        // The station is sent as a decimal string; 2 becomes "2".
        sendVoidRequest("SetStation", "Data", Integer.toString(argStation));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStorageEnabled(boolean argEnabled) throws JposException {
        sendVoidRequest("SetStorageEnabled", "Data", Boolean.toString(argEnabled));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setWaterMark(boolean argWaterMark) throws JposException {
        sendVoidRequest("SetWaterMark", "Data", Boolean.toString(argWaterMark));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void suspendPrintContent() throws JposException {
        sendVoidRequest("SuspendPrintContent");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void suspendQueryContent() throws JposException {
        sendVoidRequest("SuspendQueryContent");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleMessageImpl(Message argParameters) throws Exception {
        // Adds nothing to the inherited handling, so messages are processed exactly as in
        // AbstractProxyService.
        super.handleMessageImpl(argParameters);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getActualHardwareDescription() {
        return HARDWARE_DESCRIPTION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getActualHardwareName() {
        return HARDWARE_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getActualServiceDescription() {
        return "Oracle ElectronicJournal Proxy Service";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String getDeviceType() {
        // Final so subclasses cannot change the reported device type.
        return "ElectronicJournal";
    }

}
