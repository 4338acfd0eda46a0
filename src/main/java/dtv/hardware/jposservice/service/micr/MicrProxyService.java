/*
 * Acts as a JPOS MICR service that does no device work itself: every call becomes a named request
 * message passed to the hardware connector held by AbstractProxyService. The message carries the
 * command name and, where there is one, the argument as text under "Data". Each getter returns the
 * value taken from the reply by one of the inherited typed send helpers. Only the two begin calls
 * build their messages directly. They need a connector wait that follows the caller's timeout, and
 * they must send CancelAction if that wait is interrupted.
 */
package dtv.hardware.jposservice.service.micr;

import dtv.hardware.jposservice.connection.IMessageListener;
import dtv.hardware.jposservice.connector.IHardwareConnector;
import dtv.hardware.jposservice.protocol.Message;
import dtv.hardware.jposservice.protocol.MessageBuilder;
import dtv.hardware.jposservice.service.AbstractProxyService;
import dtv.hardware.service.DtvJposEntry;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.MICRService114;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements the JPOS MICR service methods.
 *
 */
public class MicrProxyService extends AbstractProxyService implements MICRService114, IMessageListener {

    /**
     * Used only to record a failure of the CancelAction request sent after an interrupted begin
     * call.
     */
    private static final Logger LOG = LogManager.getLogger(MicrProxyService.class);
    private static final String HARDWARE_NAME = "Xstore Hardware Service Micr Proxy";
    private static final String HARDWARE_DESCRIPTION = "Xstore Hardware Service Micr Proxy";

    protected final String hardwareName_ = HARDWARE_NAME;
    protected final String hardwareDescription_ = HARDWARE_DESCRIPTION;

    /**
     * Implements an instance of a service.
     * 
     * @param argEntry contains the configured services
     */
    public MicrProxyService(DtvJposEntry argEntry, IHardwareConnector argConnector) {
        super(argEntry, argConnector);
    }

    @Override
    public void beginInsertion(int argTimeout) throws JposException {
        Message response;
        try {
            // The wait is the device timeout plus the connector's default (or the longest possible
            // wait for a forever timeout), so the connector does not give up before the device's
            // own timeout has elapsed.
            response = getConnector().sendRequest(
                    MessageBuilder.createMessage(getSubject(), "BeginInsertion", "Data", Integer.toString(argTimeout)),
                    (argTimeout == JposConst.JPOS_FOREVER) ? Integer.MAX_VALUE
                            : argTimeout + getConnector().getDefaultRequestTimeoutMs());
            // The reply goes through the shared handleResponse check before the method returns; an
            // interrupted sendRequest never reaches this line.
            handleResponse(response, true, true);
        } catch (InterruptedException ex) {
            // The wait for the reply has been abandoned, so CancelAction is sent to stop the
            // pending BeginInsertion remotely. Any error from that request is only logged, so the
            // caller still gets the interrupt failure below.
            try {
                sendVoidRequest("CancelAction");
            } catch (Exception e) {
                LOG.catching(e);
            }
            // The InterruptedException is kept as the cause of a JPOS_E_FAILURE, so callers see an
            // ordinary JPOS error.
            throw new JposException(JposConst.JPOS_E_FAILURE, "Interrupted", ex);
        }
    }

    @Override
    public void beginRemoval(int argTimeout) throws JposException {
        Message response;
        try {
            // Same wait rule as beginInsertion. With argTimeout 3000 and a connector default of
            // 5000, the connector waits 8000 ms; JPOS_FOREVER is mapped to Integer.MAX_VALUE
            // instead of having the default added to it.
            response = getConnector().sendRequest(
                    MessageBuilder.createMessage(getSubject(), "BeginRemoval", "Data", Integer.toString(argTimeout)),
                    (argTimeout == JposConst.JPOS_FOREVER) ? Integer.MAX_VALUE
                            : argTimeout + getConnector().getDefaultRequestTimeoutMs());
            handleResponse(response, true, true);
        } catch (InterruptedException ex) {
            try {
                // As in beginInsertion, the removal is cancelled remotely before failure is
                // reported; a failure of the cancel itself is logged and swallowed.
                sendVoidRequest("CancelAction");
            } catch (Exception e) {
                LOG.catching(e);
            }
            throw new JposException(JposConst.JPOS_E_FAILURE, "Interrupted", ex);
        }
    }

    @Override
    public void clearInput() throws JposException {
        sendVoidRequest("ClearInput");
    }

    @Override
    public void clearInputProperties() throws JposException {
        sendVoidRequest("ClearInputProperties");
    }

    @Override
    public void endInsertion() throws JposException {
        sendVoidRequest("EndInsertion");
    }

    @Override
    public void endRemoval() throws JposException {
        sendVoidRequest("EndRemoval");
    }

    /**
     * Each getter sends only its command name, written as Get followed by the JPOS property name;
     * the helper used matches the JPOS return type (String, boolean or int).
     */
    @Override
    public String getAccountNumber() throws JposException {
        return sendStringRequest("GetAccountNumber");
    }

    @Override
    public String getAmount() throws JposException {
        return sendStringRequest("GetAmount");
    }

    @Override
    public boolean getAutoDisable() throws JposException {
        return sendBooleanRequest("GetAutoDisable");
    }

    @Override
    public String getBankNumber() throws JposException {
        return sendStringRequest("GetBankNumber");
    }

    @Override
    public boolean getCapValidationDevice() throws JposException {
        return sendBooleanRequest("GetCapValidationDevice");
    }

    @Override
    public int getCheckType() throws JposException {
        return sendIntegerRequest("GetCheckType");
    }

    @Override
    public int getCountryCode() throws JposException {
        return sendIntegerRequest("GetCountryCode");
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
    public String getEPC() throws JposException {
        return sendStringRequest("GetEPC");
    }

    @Override
    public String getRawData() throws JposException {
        return sendStringRequest("GetRawData");
    }

    @Override
    public String getSerialNumber() throws JposException {
        return sendStringRequest("GetSerialNumber");
    }

    @Override
    public String getTransitNumber() throws JposException {
        return sendStringRequest("GetTransitNumber");
    }

    /**
     * The flag travels as the text "true" or "false" in the Data field, as produced by
     * Boolean.toString.
     */
    @Override
    public void setAutoDisable(boolean argAutoDisable) throws JposException {
        sendVoidRequest("SetAutoDisable", "Data", Boolean.toString(argAutoDisable));
    }

    @Override
    public void setDataEventEnabled(boolean argDataEventEnabled) throws JposException {
        sendVoidRequest("SetDataEventEnabled", "Data", Boolean.toString(argDataEventEnabled));
    }

    /**
     * The hardware name and the description are the same constant text.
     */
    @Override
    protected String getActualHardwareDescription() {
        return HARDWARE_DESCRIPTION;
    }

    @Override
    protected String getActualHardwareName() {
        return HARDWARE_NAME;
    }

    @Override
    protected String getActualServiceDescription() {
        return "Oracle Micr Proxy Service";
    }

    /**
     * Declared final, so a subclass cannot report a different device type for this proxy.
     */
    @Override
    protected final String getDeviceType() {
        return "MICR";
    }
}
