/*
 * Keeps the colour of each lit light in an array indexed by light number and logs every change; no
 * light is driven, and alarms are offered and accepted as none only.
 */
package standin.lights;

import dtv.hardware.service.AbstractDeviceService;
import dtv.hardware.service.DtvJposEntry;

import jpos.JposException;
import jpos.LightsConst;
import jpos.services.LightsService112;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * STAND-IN for a lights device (the project has no software JavaPOS Lights service): it keeps which
 * lights are on, with their colour and blink cycles, and logs each change. The jpos.xml property
 * maxLights (Integer, default 4) sets the number of lights.
 */
public class LightsStandInService extends AbstractDeviceService
        implements LightsService112, LightsConst {

    private static final Logger LOG = LogManager.getLogger(LightsStandInService.class);

    private static final int COLORS = LGT_COLOR_PRIMARY | LGT_COLOR_CUSTOM1 | LGT_COLOR_CUSTOM2
            | LGT_COLOR_CUSTOM3 | LGT_COLOR_CUSTOM4 | LGT_COLOR_CUSTOM5;

    /** The colour each light shows, by light number (index 0 unused); 0 when off. */
    private final int[] colors_;

    public LightsStandInService(DtvJposEntry argEntry) {
        super(argEntry);
        colors_ = new int[getProp("maxLights", 4, false) + 1];
    }

    @Override
    public int getCapAlarm() {
        return LGT_ALARM_NOALARM;
    }

    @Override
    public boolean getCapBlink() {
        return true;
    }

    @Override
    public int getCapColor() {
        return COLORS;
    }

    @Override
    public boolean getCapCompareFirmwareVersion() {
        return false;
    }

    @Override
    public boolean getCapStatisticsReporting() {
        return false;
    }

    @Override
    public boolean getCapUpdateFirmware() {
        return false;
    }

    @Override
    public boolean getCapUpdateStatistics() {
        return false;
    }

    @Override
    public int getDeviceServiceVersion() {
        return 1012000;
    }

    @Override
    public int getMaxLights() {
        return colors_.length - 1;
    }

    @Override
    public synchronized void switchOff(int argLightNumber) throws JposException {
        verifyEnabled();
        checkLight(argLightNumber);
        if (colors_[argLightNumber] != 0) {
            colors_[argLightNumber] = 0;
            LOG.info("light " + argLightNumber + " off; lit: " + describe());
        }
    }

    @Override
    public synchronized void switchOn(int argLightNumber, int argBlinkOnCycle, int argBlinkOffCycle,
            int argColor, int argAlarm) throws JposException {
        verifyEnabled();
        checkLight(argLightNumber);
        if ((argBlinkOnCycle < 0) || (argBlinkOffCycle < 0) || (Integer.bitCount(argColor) != 1)
                || ((argColor & COLORS) == 0) || (argAlarm != LGT_ALARM_NOALARM)) {
            throw new JposException(JPOS_E_ILLEGAL, "unsupported blink cycle, color or alarm");
        }
        // Only the colour is kept: the blink cycles go into the log line and are then dropped, so
        // nothing blinks and no later call can read them back.
        colors_[argLightNumber] = argColor;
        LOG.info("light " + argLightNumber + " on, color " + argColor
                + ((argBlinkOnCycle > 0) ? ", blinking " + argBlinkOnCycle + "/" + argBlinkOffCycle : "")
                + "; lit: " + describe());
    }

    @Override
    public void compareFirmwareVersion(String argFirmwareFileName, int[] argResult)
            throws JposException {
        throw makeNotSupportedException("compareFirmwareVersion");
    }

    @Override
    public void resetStatistics(String argStatisticsBuffer) throws JposException {
        throw makeNotSupportedException("resetStatistics");
    }

    @Override
    public void retrieveStatistics(String[] argStatisticsBuffer) throws JposException {
        throw makeNotSupportedException("retrieveStatistics");
    }

    @Override
    public void updateFirmware(String argFirmwareFileName) throws JposException {
        throw makeNotSupportedException("updateFirmware");
    }

    @Override
    public void updateStatistics(String argStatisticsBuffer) throws JposException {
        throw makeNotSupportedException("updateStatistics");
    }

    @Override
    protected String getActualHardwareDescription() {
        return "Stand-in lights";
    }

    @Override
    protected String getActualHardwareName() {
        return "StandInLights";
    }

    @Override
    protected String getActualServiceDescription() {
        return "Stand-in Lights Service";
    }

    @Override
    protected String getDeviceType() {
        return "Lights";
    }

    private void checkLight(int argLightNumber) throws JposException {
        if ((argLightNumber < 1) || (argLightNumber >= colors_.length)) {
            throw new JposException(JPOS_E_ILLEGAL, "no light " + argLightNumber);
        }
    }

    /** The lit lights as light=color pairs. */
    private String describe() {
        StringBuilder sb = new StringBuilder("[");
        for (int n = 1; n < colors_.length; n++) {
            if (colors_[n] != 0) {
                sb.append((sb.length() > 1) ? ", " : "").append(n).append('=').append(colors_[n]);
            }
        }
        return sb.append(']').toString();
    }
}
