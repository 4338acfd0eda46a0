/*
 * Exposes a JPOS lights device through request messages. Each capability getter and each switch
 * command passes a command name, and for commands its arguments as strings, to request helpers
 * inherited from AbstractProxyService. The getters return whatever typed value those helpers
 * yield. The JPOS entry and connector given to the constructor go straight to the superclass.
 */
package dtv.hardware.jposservice.service.lights;

import dtv.hardware.jposservice.connector.IHardwareConnector;
import dtv.hardware.jposservice.service.AbstractProxyService;
import dtv.hardware.service.DtvJposEntry;

import jpos.JposException;
import jpos.services.LightsService112;

/**
 * Proxy implementation of the JPOS lights service.
 * 
 * @see jpos.services.LightsService112
 */
public class LightsProxyService extends AbstractProxyService
        implements LightsService112 {

    /**
     * Creates a new LightsProxyService object.
     * 
     * @param argEntry the JPOS entry
     * @param argConnector the hardware connector
     */
    public LightsProxyService(DtvJposEntry argEntry,
            IHardwareConnector argConnector) {
        super(argEntry, argConnector);
    }

    @Override
    public int getCapAlarm() throws JposException {
        return sendIntegerRequest("GetCapAlarm");
    }

    @Override
    public boolean getCapBlink() throws JposException {
        return sendBooleanRequest("GetCapBlink");
    }

    @Override
    public int getCapColor() throws JposException {
        return sendIntegerRequest("GetCapColor");
    }

    @Override
    public int getMaxLights() throws JposException {
        return sendIntegerRequest("GetMaxLights");
    }

    @Override
    public void switchOff(int argLightNumber) throws JposException {
        // The light number is sent as decimal text under the key Data; for example, light 2
        // becomes Data="2".
        sendVoidRequest("SwitchOff",
                "Data", Integer.toString(argLightNumber));
    }

    @Override
    public void switchOn(int argLightNumber, int argBlinkOnCycle,
            int argBlinkOffCycle, int argColor, int argAlarm)
                                                              throws JposException {
        // Arguments map by position to Data through Data5, each as decimal text, so reordering
        // these pairs changes which value lands under which key. For example, light 1 with 500 on
        // and 500 off sends Data=1, Data2=500, Data3=500.
        sendVoidRequest("SwitchOn",
                "Data", Integer.toString(argLightNumber),
                "Data2", Integer.toString(argBlinkOnCycle),
                "Data3", Integer.toString(argBlinkOffCycle),
                "Data4", Integer.toString(argColor),
                "Data5", Integer.toString(argAlarm));

    }

    @Override
    protected String getDeviceType() {
        // Fixed device type string supplied to the superclass through this override.
        return "Lights";
    }

    @Override
    protected String getActualHardwareDescription() {
        return "Xstore Hardware Service Light Proxy";
    }

    @Override
    protected String getActualHardwareName() {
        return "Xstore Hardware Service Light Proxy";
    }

    @Override
    protected String getActualServiceDescription() {
        return "Examplecorp Light Proxy Service";
    }

}
