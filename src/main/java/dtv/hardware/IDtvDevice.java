/*
 * Common contract for a hardware device: its name, type, priority, config values, eventor and
 * whether it is present, with devices comparable to each other.
 */
package dtv.hardware;

import dtv.event.Eventor;
import dtv.hardware.types.HardwareType;
import dtv.util.IValueContainer;
import dtv.util.config.IHasSourceDescription;

public interface IDtvDevice extends IHasSourceDescription,
        Comparable<IDtvDevice> {

    public void addSourceDescription(String argSourceDescription);

    public IValueContainer getConfig();

    public Eventor getEventor();

    public String getName();

    public int getPriority();

    public HardwareType<?> getType();

    public boolean isPresent();

    public void setPriority(int argNewPriority);

}
