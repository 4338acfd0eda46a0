/*
 * Forwards JavaPOS device-service calls to a remote device as request messages and turns the
 * replies and pushed events back into JavaPOS results and callbacks. Each public or do* method
 * builds a Message addressed to the remote device name, sends it through the hardware connector,
 * and passes the reply to handleResponse, which maps the result string to a return value or a
 * JposException. Unsolicited messages arrive through handleMessage, wait in a bounded queue, and a
 * daemon thread started in doOpen drains them into handleMessageImpl, which fires the matching
 * event. Arrays, objects and file contents travel as Base64 text of Java serialization.
 */
package dtv.hardware.jposservice.service;

import dtv.hardware.jposservice.connection.IMessageListener;
import dtv.hardware.jposservice.connector.IHardwareConnector;
import dtv.hardware.jposservice.protocol.Message;
import dtv.hardware.jposservice.protocol.MessageBuilder;
import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;
import dtv.util.Base64;
import dtv.util.FileUtils;
import dtv.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static jpos.JposConst.JPOS_EFIRMWARE_BAD_FILE;
import static jpos.JposConst.JPOS_E_FAILURE;
import static jpos.JposConst.JPOS_E_ILLEGAL;
import static jpos.JposConst.JPOS_E_NOHARDWARE;
import static jpos.JposConst.JPOS_E_TIMEOUT;

import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractProxyService extends AbstractDeviceService implements IMessageListener {

    private static final Logger LOG = LogManager.getLogger(AbstractProxyService.class);
    /** Remote data is read back only as JDK types (strings, numbers, arrays of them). */
    private static final ObjectInputFilter REMOTE_DATA_FILTER = ObjectInputFilter.Config.createFilter("java.base/*;!*");

    /**
     * Only used to give each handler thread a distinct name suffix; it grows by one on every
     * doOpen.
     */
    private static int THREAD_COUNTER = 0;

    protected IHardwareConnector connector_ = null;
    protected String remoteDeviceName_ = null;
    /**
     * Holds at most 10 pending device events between the connector callback and the handler
     * thread, so a stalled event consumer makes handleMessage wait rather than grow memory.
     */
    protected final BlockingQueue<Message> messageQueue_ = new LinkedBlockingQueue<>(10);
    protected Thread messageHandlerThread_ = null;


    /**
     * The remote device name comes from the entry property and may be null here; doOpen refuses to
     * open when it is null or empty.
     */
    public AbstractProxyService(DtvJposEntry argEntry, IHardwareConnector argConnector) {
        super(argEntry);

        connector_ = argConnector;
        remoteDeviceName_ = getProp("oracle.remoteDevice", null);
    }


    /**
     * All four capability getters ask the remote service and parse its Data field with
     * Boolean.parseBoolean, so any reply text other than "true" (ignoring case) reads as false.
     */
    public boolean getCapStatisticsReporting() throws JposException {
        return sendBooleanRequest("GetCapStatisticsReporting");
    }


    public boolean getCapUpdateStatistics() throws JposException {
        return sendBooleanRequest("GetCapUpdateStatistics");
    }


    public boolean getCapCompareFirmwareVersion() throws JposException {
        return sendBooleanRequest("GetCapCompareFirmwareVersion");
    }


    public boolean getCapUpdateFirmware() throws JposException {
        return sendBooleanRequest("GetCapUpdateFirmware");
    }


    /**
     * The override declares no checked exceptions, so a failed or timed-out request surfaces as an
     * unchecked RuntimeException wrapping the JposException; a non-numeric reply throws
     * NumberFormatException.
     */
    @Override
    public int getDeviceServiceVersion() {

        try {
            return sendIntegerRequest("GetServiceVersion");
        }
        catch(JposException ex) { throw new RuntimeException(ex); }
    }


    /**
     * Runs on the connector's thread and never throws: messages for another subject are logged and
     * dropped, and if the queue is still full after one second the message is discarded with an
     * overflow error.
     */
    @Override
    public final void handleMessage(Message argParameters) {

        try {
            if (! remoteDeviceName_.equals(argParameters.getSubject())) {
                LOG.error("Got message with wrong subject: '" + argParameters + "'");
            } else {
                if (! messageQueue_.offer(argParameters, 1000, TimeUnit.MILLISECONDS)) {
                    LOG.error("Device '" + remoteDeviceName_ + "' MessageQueue overflow!");
                }
            }
        }
        catch(Exception ex) {
            LOG.catching(ex);
        }
    }


    /**
     * Sends both the file name and the whole file content, so the remote side need not see the
     * local file; an unreadable file becomes JPOS_EFIRMWARE_BAD_FILE.
     */
    public void compareFirmwareVersion(String argFirmwareFileName, int[] argResult)
        throws JposException {

        try {
            byte[] content = FileUtils.loadFileBytes(new File(argFirmwareFileName));

            Message request = MessageBuilder.createMessage(getSubject(), "CompareFirmwareVersion", "Data", argFirmwareFileName, "Data2", serialize(content));
            // The caller's result array is sent along only when present, letting the remote call
            // receive an array of the same length.
            if (argResult != null) {
                request.setData3(serialize(argResult));
            }

            Message response = sendRequest(request);
            handleResponse(response, true, false);

            // Copies back only as many entries as both arrays hold; for example a 3-element reply
            // into a 2-element argResult copies 2, and a 1-element reply leaves argResult[1]
            // unchanged.
            if ((argResult != null) && (response.getData3() != null)) {
                int[] result = deserializeAs(response.getData3(), int[].class);
                System.arraycopy(result, 0, argResult, 0, Math.min(result.length, argResult.length));
            }
        }
        catch (IOException ex) {
            throw new JposException(JPOS_EFIRMWARE_BAD_FILE, ex.getMessage(), ex);
        }
    }


    public void resetStatistics(String argStatisticsBuffer) throws JposException {
        sendVoidRequest("ResetStatistics", "Data", argStatisticsBuffer);
    }


    /**
     * Same round trip as the firmware comparison: the buffer goes out serialized in Data and the
     * reply's Data is copied back element by element into the caller's array.
     */
    public void retrieveStatistics(String[] argStatisticsBuffer) throws JposException {

        Message request = MessageBuilder.createMessage(getSubject(), "RetrieveStatistics");
        if (argStatisticsBuffer != null) {
            request.setData(serialize(argStatisticsBuffer));
        }

        Message response = sendRequest(request);
        handleResponse(response, true, false);

        if ((argStatisticsBuffer != null) && (response.getData() != null)) {
            String[] result = deserializeAs(response.getData(), String[].class);
            System.arraycopy(result, 0, argStatisticsBuffer, 0, Math.min(result.length, argStatisticsBuffer.length));
        }
    }


    /**
     * A null response is tolerated here only when the connector is already closed, because
     * sendVoidRequest ignores connection failures.
     */
    public void updateFirmware(String argFirmwareFileName) throws JposException {

        try {
            byte[] content = FileUtils.loadFileBytes(new File(argFirmwareFileName));

            sendVoidRequest("UpdateFirmware", "Data", argFirmwareFileName, "Data2", serialize(content));
        }
        catch (IOException ex) {
            throw new JposException(JPOS_EFIRMWARE_BAD_FILE, ex.getMessage(), ex);
        }
    }


    public void updateStatistics(String argStatisticsBuffer) throws JposException {
        sendVoidRequest("UpdateStatistics", "Data", argStatisticsBuffer);
    }


    /**
     * The filter accepts classes from the java.base module and rejects every other class, so a
     * reply holding any application type fails with SerializationException instead of being
     * instantiated.
     */
    protected Serializable deserialize(String argData) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.base64ToByteArray(argData)))) {
            in.setObjectInputFilter(REMOTE_DATA_FILTER);
            return (Serializable) in.readObject();
        }
        catch (IOException | ClassNotFoundException ex) {
            throw new SerializationException(ex);
        }
    }


    /**
     * Reads exactly one expected type: resolveClass rejects any class descriptor whose name
     * differs from argType, e.g. "[I" for int[]; for String[] the elements are stored as string
     * records, so only the array descriptor is checked.
     */
    private <T extends Serializable> T deserializeAs(String argData, Class<T> argType) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.base64ToByteArray(argData))) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass argDesc) throws IOException, ClassNotFoundException {
                if (!argType.getName().equals(argDesc.getName())) {
                    throw new InvalidClassException(argDesc.getName(), "Unexpected class");
                }
                return super.resolveClass(argDesc);
            }
        }) {
            // The cast still guards the case where the stream holds a value that needs no class
            // descriptor, such as a null or a plain string.
            return argType.cast(in.readObject());
        }
        catch (IOException | ClassNotFoundException ex) {
            throw new SerializationException(ex);
        }
    }


    /**
     * Claim, check-health and enable pass their integer or boolean argument as text in Data; the
     * remote side is expected to parse it back.
     */
    @Override
    protected void doCheckHealth(int argLevel) throws JposException {
        sendVoidRequest("CheckHealth", "Data", String.valueOf(argLevel));
    }


    @Override
    protected void doClaim(int argTimeout) throws JposException {
        sendVoidRequest("Claim", "Data", String.valueOf(argTimeout));
    }


    /**
     * Unregisters first so no new events are queued, then interrupts the handler thread, and only
     * then asks the control channel to stop the device; a closed connector is not treated as an
     * error during close.
     */
    @Override
    protected void doClose() throws JposException {

        connector_.unregisterMessageListener(remoteDeviceName_, this);
        if (messageHandlerThread_ != null) {
            if (messageHandlerThread_.isAlive()) {
                messageHandlerThread_.interrupt();

                messageHandlerThread_ = null;
            }
        }

        Message response = sendRequest(MessageBuilder.createMessage("CONTROL", "Stop", "Device", remoteDeviceName_));
        handleResponse(response, true, true);
    }


    @Override
    protected void doDeviceEnabled(boolean argNewValue) throws Exception {
        sendVoidRequest("SetEnabled", "Data", Boolean.toString(argNewValue));
    }


    /**
     * JavaPOS allows any Object here, but it must be serializable to cross the connection, so
     * other types are rejected as JPOS_E_ILLEGAL before anything is sent.
     */
    @Override
    protected void doDirectIO(int argCommand, int[] argData, Object argObject) throws Exception {

        if ((argObject != null) && !(argObject instanceof Serializable)) {
            throw new JposException(JPOS_E_ILLEGAL, "Object parameter must implement java.io.Serializable.");
        }

        Message request = MessageBuilder.createMessage(remoteDeviceName_, "DirectIO", "Data", String.valueOf(argCommand));
        if (argData != null) {
            request.setData2(serialize(argData));
        }
        if (argObject != null) {
            request.setData3(serialize((Serializable) argObject));
            // The object is sent as a serialized copy and the reply's Data3 is never read back, so
            // the caller's object keeps its original state.
            LOG.warn("Attempting DirectIO with optional Object parameter [" + argObject + "] - changes to this object by the jpos control will be lost!");
        }

        Message response = connector_.sendRequest(request);
        handleResponse(response, true, true);
    }


    /**
     * The handler thread is started before the listener is registered, so events arriving right
     * after registration already have a consumer; registration precedes the Start request so
     * events raised by starting the device are not lost.
     */
    @Override
    protected void doOpen(String argLogicalDeviceName, EventCallbacks argEventcallbacks) throws JposException {

        if (StringUtils.isEmpty(remoteDeviceName_)) {
            throw new JposException(JPOS_E_NOHARDWARE, "No remote device name defined.");
        }

        messageHandlerThread_ = new MessageHandlerThread(remoteDeviceName_ + "_MessageHandlerThread-" + THREAD_COUNTER++);
        messageHandlerThread_.start();

        connector_.registerMessageListener(remoteDeviceName_, this);
        Message response = sendRequest(MessageBuilder.createMessage("CONTROL", "Start", "Device", remoteDeviceName_));
        handleResponse(response, true, true);
    }


    @Override
    protected void doRelease() throws JposException {
        sendVoidRequest("Release");
    }



    /**
     * Interrupts a still-referenced handler thread when the service is collected without doClose
     * having cleared it.
     */
    @Override
    protected void finalize() throws Throwable {

        if (messageHandlerThread_ != null) {
            messageHandlerThread_.interrupt();

            messageHandlerThread_ = null;
        }
        super.finalize();
    }


    protected IHardwareConnector getConnector() {

        return connector_;
    }


    protected String getSubject() {
        return remoteDeviceName_;
    }


    /**
     * Parses event numbers from text fields: status, data and output-complete events read Data,
     * while direct-IO and error events read Data1 and Data2; a bad number throws and is logged by
     * the handler thread, which keeps running.
     */
    protected void handleMessageImpl(Message argParameters)
        throws Exception {

        if ("StatusUpdateEvent".equals(argParameters.getCommand())) {
            StatusUpdateEvent event = new StatusUpdateEvent(this, Integer.parseInt(argParameters.getData()));
            getEventCallbacks().fireStatusUpdateEvent(event);
        } else if ("DirectIOEvent".equals(argParameters.getCommand())) {
            // Event objects are read through the java.base-only filter, so a direct-IO payload of
            // an application class fails to deserialize.
            Object obj = argParameters.getData3() == null ? null : deserialize(argParameters.getData3());
            DirectIOEvent event = new DirectIOEvent(this, Integer.parseInt(argParameters.getData1()), Integer.parseInt(argParameters.getData2()), obj);
            getEventCallbacks().fireDirectIOEvent(event);
        } else if ("ErrorEvent".equals(argParameters.getCommand())) {
            ErrorEvent event = new ErrorEvent(this, argParameters.getErrorCode(), argParameters.getErrorCodeExtended(), Integer.parseInt(argParameters.getData1()), Integer.parseInt(argParameters.getData2()));
            getEventCallbacks().fireErrorEvent(event);
        } else if ("DataEvent".equals(argParameters.getCommand())) {
            DataEvent event = new DataEvent(this, Integer.parseInt(argParameters.getData()));
            getEventCallbacks().fireDataEvent(event);
        } else if ("OutputCompleteEvent".equals(argParameters.getCommand())) {
            OutputCompleteEvent event = new OutputCompleteEvent(this, Integer.parseInt(argParameters.getData()));
            getEventCallbacks().fireOutputCompleteEvent(event);
        } else {
            LOG.warn("got unhandled message: " + argParameters);
        }
    }


    /**
     * Returns true for "Success" and for "Error" when argFailOnError is false; returns false for a
     * null result, an unknown result string, or a missing response on a closed connector when
     * argIgnoreConnectionFailure is set; every other case throws.
     */
    protected boolean handleResponse(Message argResponse, boolean argFailOnError, boolean argIgnoreConnectionFailure)
        throws JposException {

        if (argResponse == null) {
            // A null response on an open connector, or any null response when failures are not
            // ignored, means the request timed out.
            if (argIgnoreConnectionFailure && ! connector_.isOpen()) {
                return false;
            }
            throw new JposException(JPOS_E_TIMEOUT, "Communication Timeout.");
        }

        String result = argResponse.getResult();
        if (result != null) {
            switch (result) {
                case "Success":
                    // no error
                    break;

                case "Error":
                    if (argFailOnError) {
                        throw new JposException(JPOS_E_FAILURE, argResponse.getMessage());
                    }
                    break;

                case "JPOSException":
                    throw new JposException(argResponse.getErrorCode(), argResponse.getErrorCodeExtended(), argResponse.getMessage());

                case "Exception":
                    throw new JposException(JPOS_E_FAILURE, argResponse.getMessage());

                case "InterruptedException":
                    // Keeps the remote error codes and attaches a fresh InterruptedException as
                    // cause, so callers can tell an interruption from other failures.
                    throw new JposException(argResponse.getErrorCode(), argResponse.getErrorCodeExtended(), argResponse.getMessage(), new InterruptedException());

                default:
                    return false;
            }

            return true;
        } else {
            return false;
        }
    }


    /**
     * Numeric and boolean helpers all go through sendStringRequest, so a missing reply throws a
     * timeout before parsing; a null or malformed Data then throws NumberFormatException for the
     * integer and long forms.
     */
    protected boolean sendBooleanRequest(String argCommand, String... argData)
        throws JposException {

        return Boolean.parseBoolean(sendStringRequest(argCommand, argData));
    }


    protected int sendIntegerRequest(String argCommand, String... argData)
        throws JposException {

        return Integer.parseInt(sendStringRequest(argCommand, argData));
    }


    protected long sendLongRequest(String argCommand, String... argData)
        throws JposException {

        return Long.parseLong(sendStringRequest(argCommand, argData));
    }


    protected Message sendRequest(Message argRequest)
        throws JposException {

        return sendRequest(argRequest, connector_.getDefaultRequestTimeoutMs());
    }


    /**
     * An interrupt while waiting for the reply becomes JPOS_E_FAILURE; the interrupted flag is not
     * restored here.
     */
    protected Message sendRequest(Message argRequest, long argTimeout)
        throws JposException {

        try {
            return getConnector().sendRequest(argRequest, argTimeout);
        } catch (InterruptedException ex) {
            throw new JposException(JPOS_E_FAILURE, "Interrupted", ex);
        }
    }


    /**
     * Uses argIgnoreConnectionFailure=false so a null response always throws, which keeps
     * response.getData() from being called on null.
     */
    protected String sendStringRequest(String argCommand, String... argData)
        throws JposException {

        Message response = sendRequest(MessageBuilder.createMessage(getSubject(), argCommand, argData));
        handleResponse(response, true, false);

        return response.getData();
    }


    /**
     * Unlike sendStringRequest, a missing reply on a closed connector returns quietly, so void
     * commands succeed after the connection drops.
     */
    protected void sendVoidRequest(String argCommand, String... argData)
        throws JposException {

        Message response = sendRequest(MessageBuilder.createMessage(getSubject(), argCommand, argData));
        handleResponse(response, true, true);
    }


    /**
     * Produces the text form read back by deserialize and deserializeAs: Java serialization bytes
     * encoded as Base64.
     */
    protected String serialize(Serializable argData) {
        return Base64.byteArrayToBase64(SerializationUtils.serialize(argData));
    }


    /**
     * Daemon so a thread left running after an unclosed service does not keep the JVM alive.
     */
    private class MessageHandlerThread extends Thread {

        public MessageHandlerThread(String argName) {
            super(argName);
            setDaemon(true);
        }

        @Override
        public void run() {
            boolean continueRunning = true;

            while (continueRunning) {
                try {
                    // take() blocks until a message is queued; any exception from handling one
                    // message is logged by the outer loop, which then resumes waiting, and only an
                    // interrupt ends the thread.
                    while (true) {
                        Message message = messageQueue_.take();
                        if (message != null) {
                            handleMessageImpl(message);
                        }
                    }
                }
                catch(InterruptedException ex) {
                    LOG.debug(() -> getName() + " interrupted.");
                    continueRunning = false;
                }
                catch(Exception ex) {
                    LOG.catching(ex);
                }
            }
            LOG.debug(() -> getName() + " exiting.");
        }
    }
}
