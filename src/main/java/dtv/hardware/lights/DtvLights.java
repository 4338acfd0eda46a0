/*
 * Drives a JavaPOS Lights control as a device that switches single lights or all lights on and
 * off. The all-light operations loop over numbers 1 through the control's maximum light count,
 * which is read once, cached, and cleared on close so the next use reads it again. Enabling the
 * device turns every light off. Errors from the control are converted to JposException and logged
 * through the hardware manager instead of being thrown.
 */
package dtv.hardware.lights;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvJposDevice;
import dtv.hardware.IDtvDevice;
import dtv.hardware.statelevel.IStateLevelCallback;
import dtv.hardware.types.HardwareType;

import jpos.BaseControl;
import jpos.JposException;
import jpos.Lights;

public class DtvLights
    extends AbstractDtvJposDevice<IStateLevelCallback>
    implements IDtvLights {

    /**
     * Events are published under LIGHT_EVENTS with this device as their source.
     */
    private final Eventor _events = new DefaultEventor(new EventDescriptor(IDtvLights.LIGHT_EVENTS, this));
    private final Lights _control = new Lights();
    /**
     * Null means the count has not been read since creation or the last close.
     */
    private Integer _maxLights = null;

    public DtvLights(HardwareType<? extends IDtvDevice> argHardwareType) {
        super(argHardwareType, "light");
    }

    @Override
    public Eventor getEventor() {
        return _events;
    }

    @Override
    public void turnOff(int argJPOSLightNum) {
        turnOffImpl(argJPOSLightNum);
    }

    @Override
    public void turnOffAll() {
        // Light numbers are 1-based and the upper bound is inclusive, e.g. a maximum of 4 switches
        // lights 1 to 4.
        for (int n = 1; n <= getMaxLights(); ++n) {
            turnOffImpl(n);
        }
    }

    @Override
    public void turnOn(int argJPOSLightNum,
                       JposLightColor argJposLightColor) {
        turnOnImpl(argJPOSLightNum,
                   argJposLightColor);
    }

    @Override
    public void turnOnAll(JposLightColor argJposLightColor) {
        for (int n = 1; n <= getMaxLights(); ++n) {
            turnOnImpl(n,
                       argJposLightColor);
        }
    }

    @Override
    protected String getHardwareFamilyType() {
        return "Lights";
    }

    @Override
    protected BaseControl getJposControl() {
        return _control;
    }

    @Override
    protected synchronized void onClose() {
        // Clearing the cache makes the next all-light call query the control again.
        _maxLights = null;
    }

    @Override
    protected void onEnable() {
        // Every light is switched off on enable so the device starts from a known state.
        turnOffAll();
    }

    /**
     * Synchronized together with onClose, so reading and clearing the cached count do not
     * interleave.
     */
    private synchronized int getMaxLights() {
        if (_maxLights != null) {
            return _maxLights;
        }

        try {
            _maxLights = _control.getMaxLights();
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException(this,
                                              ex);
            // On failure 0 is cached, so the all-light loops do nothing until a close clears the
            // cache.
            _maxLights = 0;
        }

        return _maxLights;
    }

    private void turnOffImpl(int argLightNumber) {
        try {
            _control.switchOff(argLightNumber);
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException(this,
                                              ex);
        }
    }

    private void turnOnImpl(int argLightNumber,
                            JposLightColor argJposLightColor) {
        try {
            // The blink cycles are fixed at 0 and the alarm argument at 1 for every light switched
            // on.
            final int blinkOnCycleUnsupported = 0;
            final int blinkOffCycleUnsupported = 0;
            final int alarmUnsupported = 1;

            _control.switchOn(argLightNumber,
                              blinkOnCycleUnsupported,
                              blinkOffCycleUnsupported,
                              argJposLightColor.jposColorConstant,
                              alarmUnsupported);
        } catch (Throwable t) {
            JposException ex = toJposException(t);
            getHardwareMgr().logJposException(this,
                                              ex);
        }
    }

}
