package jpos;

import jpos.services.LightsService112;

/**
 * STAND-IN for the unserved JavaPOS Lights device control.
 * It opens its service by logical name and forwards the members the hardware layer calls.
 */
public class Lights extends AbstractJposControl {

    public Lights() {
        super("Lights", LightsService112.class);
    }

    public int getMaxLights() throws JposException {
        return service(LightsService112.class).getMaxLights();
    }

    public void switchOff(int argLightNumber) throws JposException {
        service(LightsService112.class).switchOff(argLightNumber);
    }

    public void switchOn(int argLightNumber, int argBlinkOnCycle, int argBlinkOffCycle,
            int argColor, int argAlarm) throws JposException {
        service(LightsService112.class).switchOn(argLightNumber, argBlinkOnCycle, argBlinkOffCycle,
            argColor, argAlarm);
    }
}
