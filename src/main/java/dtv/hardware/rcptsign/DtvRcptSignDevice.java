/*
 * Receipt-sign device that prepares its event source and looks up its own configuration during
 * startup. beforeStartup first runs the base startup, then creates a DefaultEventor and fetches
 * the DeviceConfig for this device's hardware type from the hardware manager's configuration root.
 * getConfig and getEventor only return those fields, so both return null until startup has run.
 */
package dtv.hardware.rcptsign;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvDevice;
import dtv.hardware.IHardwareConfig;
import dtv.hardware.config.DeviceConfig;
import dtv.hardware.types.HardwareType;
import dtv.util.IValueContainer;
import dtv.util.TypeSafeMapKey;
import dtv.xst.dao.trn.IPosTransaction;

import java.util.Map;

public class DtvRcptSignDevice extends AbstractDtvDevice implements IDtvRcptSignDevice {

    private Eventor events_;
    private DeviceConfig deviceConfig_;

    public DtvRcptSignDevice(HardwareType<?> argHardwareType) {
        super(argHardwareType, "receipt sign");
    }

    @Override
    public IValueContainer getConfig() {
        return deviceConfig_;
    }

    public Eventor getEventor() {
        return events_;
    }

    public boolean isPresent() {
        return false;
    }

    public void signTransaction(IPosTransaction argTransaction,
            Map<TypeSafeMapKey<?>, ?> argParameters) throws RcptSignException {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    protected void beforeStartup() {
        super.beforeStartup();

        // The descriptor name is the same string as IDtvRcptSignDevice.RCPT_SIGN_EVENTS, so
        // listeners registered under that constant match events from this eventor.
        events_ = new DefaultEventor(new EventDescriptor("dtv.hardware.input.RcptSign", this));
        IHardwareConfig hardwareConfig = getHardwareMgr().getHardwareConfig();
        // The configuration is looked up by this device's hardware type, so it is the value
        // getConfig hands out from here on.
        deviceConfig_ = hardwareConfig.getHardwareRoot().getDeviceConfig(getHardwareType());
    }

    @Override
    protected String getHardwareFamilyType() {
        // Fixed placeholder family type for receipt-sign devices
        return "RCPT_SIGN";
    }
}
