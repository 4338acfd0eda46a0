/*
 * Fans each display request out to a set of customer displays and skips any display that does not
 * report itself present at the time of the call. Displays are kept in the order they were added,
 * and null or equal duplicates are ignored. The multiplexer always reports itself present,
 * supplies an empty configuration and has no eventor.
 */
package dtv.hardware.custdisplay;

import dtv.event.Eventor;
import dtv.hardware.AbstractDtvDevice;
import dtv.hardware.types.HardwareType;
import dtv.i18n.IFormattable;
import dtv.util.EmptyValueContainer;
import dtv.util.IValueContainer;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Control several customer displays.
 *
 */
public class DtvMultiCustDisplay extends AbstractDtvDevice implements
        IDtvCustDisplay {

    /**
     * Iteration order matches the order of the addDevice calls, so every request reaches the
     * displays in the same sequence.
     */
    private final Collection<IDtvCustDisplay> _devices = new LinkedList<IDtvCustDisplay>();

    public DtvMultiCustDisplay(HardwareType<?> argHardwareType) {
        super(argHardwareType, "CustDisplayMultiplexer");
    }

    /** Add device (to collection of displays) */
    public void addDevice(IDtvCustDisplay argDevice) {
        // contains compares with equals, so a display equal to one already held is not added a
        // second time.
        if (argDevice != null && !_devices.contains(argDevice)) {
            _devices.add(argDevice);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void clearDisplay() {
        for (IDtvCustDisplay d : _devices) {
            // Presence is checked on every call, so a display that becomes present later starts
            // receiving requests without being added again.
            if (d.isPresent()) {
                d.clearDisplay();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void displayText(IFormattable argFormattable) {
        for (IDtvCustDisplay d : _devices) {
            if (d.isPresent()) {
                d.displayText(argFormattable);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public IValueContainer getConfig() {
        // Returns a new empty container on each call instead of any stored configuration.
        return new EmptyValueContainer();
    }

    /** {@inheritDoc} */
    @Override
    public Eventor getEventor() {
        // No eventor exists here, so callers receive null.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void idleDisplay() {
        for (IDtvCustDisplay d : _devices) {
            if (d.isPresent()) {
                d.idleDisplay();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isPresent() {
        // Always true, so a multiplexer placed inside another multiplexer is never skipped by the
        // presence checks.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void setAmountDue(BigDecimal argAmtDue) {
        for (IDtvCustDisplay d : _devices) {
            if (d.isPresent()) {
                d.setAmountDue(argAmtDue);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setChangeDue(BigDecimal argChangeDue) {
        for (IDtvCustDisplay d : _devices) {
            if (d.isPresent()) {
                d.setChangeDue(argChangeDue);
            }
        }
    }

    @Override
    public void subtotalMode(boolean newValue) {
        for (IDtvCustDisplay d : _devices) {
            if (d.isPresent()) {
                d.subtotalMode(newValue);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected String getHardwareFamilyType() {
        // Reports the same family type as DtvCustDisplay.
        return "CustomerDisplay";
    }
}
