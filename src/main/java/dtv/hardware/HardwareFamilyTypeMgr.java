/*
 * Resolves hardware family types by name from an injected map of name to HardwareFamilyType,
 * returning null and logging a warning when no entry matches. Lookups by config object also
 * redirect a legacy family name. The typed lookup also checks the family's device interface, and
 * the whole set can be listed in sorted order.
 */
package dtv.hardware;

import dtv.hardware.types.HardwareFamilyType;
import dtv.util.config.IConfigObject;
import dtv.util.config.StringConfig;

import java.util.Arrays;
import java.util.Map;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class HardwareFamilyTypeMgr. Represents the families of hardware. Each hardware
 * family maps to an IDtvDevice type.
 *
 */
public class HardwareFamilyTypeMgr implements IHardwareFamilyTypeMgr {
    private static final Logger logger_ = LogManager
            .getLogger(HardwareFamilyTypeMgr.class);

    /**
     * Keyed by family name; every lookup here reads this map and nothing here writes to it.
     */
    @Inject
    private Map<String, HardwareFamilyType<?>> _hardwareFamilyTypes;

    @Override
    public HardwareFamilyType<? extends IDtvDevice> forName(IConfigObject argName) {
        if (argName == null) {
            return null;
        }
        IConfigObject name = argName;
        // Any casing of "Linedisplay" is redirected to the "CustomerDisplay" entry, and the
        // warning names where the old value came from by its source description.
        if ("Linedisplay".equalsIgnoreCase(name.toString())) {
            logger_.warn("update to CustomerDisplay:" + name.getSourceDescription());
            name = new StringConfig("CustomerDisplay");
        }
        HardwareFamilyType<?> found = _hardwareFamilyTypes.get(name.toString());
        if (found == null) {
            logger_.warn("There is no instance of [" + HardwareFamilyType.class.getName()
                    + "] named [" + name + "]:" + name.getSourceDescription());
        }
        return found;
    }

    @Override
    public HardwareFamilyType<? extends IDtvDevice> forName(String argName) {
        if (argName == null) {
            return null;
        }
        HardwareFamilyType<?> found = _hardwareFamilyTypes.get(argName);
        if (found == null) {
            // The new Throwable is only logged, so the warning carries the caller's stack trace;
            // nothing is thrown.
            logger_.warn("There is no instance of [" + HardwareFamilyType.class.getName()
                    + "] named [" + argName + "].", new Throwable("STACK TRACE"));
        }
        return found;
    }

    @Override
    public <T extends IDtvDevice> HardwareFamilyType<T> forName(String argName,
            Class<T> argInterface) {
        if (argName == null) {
            return null;
        }
        HardwareFamilyType<?> found = _hardwareFamilyTypes.get(argName);
        if (found == null) {
            logger_.warn("There is no instance of [" + HardwareFamilyType.class.getName()
                    + "] named [" + argName + "].", new Throwable("STACK TRACE"));
        } else if (argInterface.isAssignableFrom(found.getInterface())) {
            @SuppressWarnings("unchecked")
            HardwareFamilyType<T> result = (HardwareFamilyType<T>) found;
            return result;
        }
        return null;
    }

    @Override
    public HardwareFamilyType<? extends IDtvDevice>[] getHardwareFamilyTypes() {
        HardwareFamilyType<?>[] results = _hardwareFamilyTypes.values().toArray(
                new HardwareFamilyType[_hardwareFamilyTypes.size()]);
        // Sorted by the elements' natural ordering, so callers get that order rather than the
        // map's iteration order.
        Arrays.sort(results);
        return results;
    }
}
