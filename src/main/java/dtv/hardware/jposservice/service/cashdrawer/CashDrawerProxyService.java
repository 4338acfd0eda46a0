/*
 * Presents a cash drawer to JavaPOS callers as a CashDrawerService114 without driving any device
 * locally. Each query and command becomes a request named after the JavaPOS operation and is sent
 * through the base proxy service over the connector given at construction. waitForDrawerClose
 * builds its message by hand because it carries four integer beep settings.
 */
package dtv.hardware.jposservice.service.cashdrawer;

import dtv.hardware.jposservice.connection.IMessageListener;
import dtv.hardware.jposservice.connector.IHardwareConnector;
import dtv.hardware.jposservice.protocol.Message;
import dtv.hardware.jposservice.protocol.MessageBuilder;
import dtv.hardware.jposservice.service.AbstractProxyService;
import dtv.hardware.service.DtvJposEntry;

import jpos.JposException;
import jpos.services.CashDrawerService114;

/**
 * CashDrawerProxyService - Hardware service for CashDrawers.
 *
 */
public class CashDrawerProxyService extends AbstractProxyService implements
    CashDrawerService114, IMessageListener {

    /**
     * Name and description share the same text, and the getActual* overrides below return these
     * constants directly.
     */
    private static final String HARDWARE_NAME = "Xstore Hardware Service CashDrawer Proxy";

    private static final String HARDWARE_DESCRIPTION = "Xstore Hardware Service CashDrawer Proxy";
    protected final String hardwareName_ = HARDWARE_NAME;
    protected final String hardwareDescription_ = HARDWARE_DESCRIPTION;

    /**
     * Base constructor.
     */
    public CashDrawerProxyService(DtvJposEntry argEntry, IHardwareConnector argConnector) {
        super(argEntry, argConnector);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapStatus() throws JposException {
        // The inherited helper reads the reply as a boolean; only the command name differs between
        // the three boolean queries.
        return sendBooleanRequest("GetCapStatus");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getCapStatusMultiDrawerDetect() throws JposException {
        return sendBooleanRequest("GetCapStatusMultiDrawerDetect");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getDrawerOpened() throws JposException {
        return sendBooleanRequest("GetDrawerOpened");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openDrawer() throws JposException {
        sendVoidRequest("OpenDrawer");
    }

    @Override
    public void waitForDrawerClose(int argBeepTimeout, int argBeepFrequency, int argBeepDuration,
        int argBeepDelay) throws JposException {

        // The four beep settings go in Data to Data4 as decimal strings, in the order the
        // interface takes them, so a timeout of 500 is sent as "500". Long.MAX_VALUE is passed as
        // the second sendRequest argument, where the journal proxy's requests use the one-argument
        // form.
        Message response = sendRequest(MessageBuilder.createMessage(getSubject(),
            "WaitForDrawerClose", "Data", Integer.toString(argBeepTimeout), "Data2",
            Integer.toString(argBeepFrequency), "Data3", Integer.toString(argBeepDuration), "Data4",
            Integer.toString(argBeepDelay)), Long.MAX_VALUE);

        // Both flags are true here, unlike the (true, false) pair used by the journal's marker
        // calls; nothing is returned to the caller.
        handleResponse(response, true, true);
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
        return "Oracle CashDrawer Proxy Service";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final String getDeviceType() {
        // Final so subclasses cannot change the device type this proxy reports.
        return "CashDrawer";
    }
}
