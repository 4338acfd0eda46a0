package dtv.hardware.types;

import dtv.hardware.IDtvDevice;
import dtv.pos.iframework.hardware.IHardwareFamilyType;

import org.springframework.beans.factory.BeanNameAware;

/**
 * A hardware family type, named by its bean name.
 * This class does not enforce uniqueness so care should be taken to ensure that the value passed to the constructor is unique.
 * 
 */
public class HardwareFamilyType<T extends IDtvDevice> implements IHardwareFamilyType<T>, BeanNameAware,
        Comparable<HardwareFamilyType<?>> {

    /**
     * Not final because Spring assigns it through setBeanName after construction; it is null until
     * then.
     */
    private String name_;
    private final Class<T> interface_;
    private final Class<? extends T> defaultImplClass_;
    private final int startPriority_;
    private final AvailabilityCode availabilityCode_;

    /**
     * Gets the AvailabilityCode associated with this type
     * @return reference to this instance's AvailabilityCode
     */
    public AvailabilityCode getAvailabilityCode() {
        return availabilityCode_;
    }

    /** @see IHardwareFamilyType#getDefaultImplClass() */
    @Override
    public Class<? extends T> getDefaultImplClass() {
        return defaultImplClass_;
    }

    /** @see IHardwareFamilyType#getInterface() */
    @Override
    public Class<T> getInterface() {
        return interface_;
    }

    /** @see IHardwareFamilyType#getName() */
    @Override
    public String getName() {
        return name_;
    }

    /**
     * Gets the start priority. 
     * This is a value that allows unique type to prioritize device startup for 
     * initialization processes.  (A startPriority of 0 means that startup of this
     * type does not have any special priority) 
     * @return the startPriority
     */

    public int getStartPriority() {
        return startPriority_;
    }

    /**
     * Constructor.
     */

    public HardwareFamilyType(Class<T> argInterface, Class<? extends T> argDefaultImplClass, int argStartPriority,
            AvailabilityCode argAvailabilityCode) {
        super();
        interface_ = argInterface;
        defaultImplClass_ = argDefaultImplClass;
        startPriority_ = argStartPriority;
        availabilityCode_ = argAvailabilityCode;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */

    @Override
    public int compareTo(HardwareFamilyType<?> argO) {
        // Ordering puts UI_REQUIRED types first, then sorts by start priority ascending; ESSENTIAL
        // and OPTIONAL are not distinguished.
        AvailabilityCode a1 = getAvailabilityCode();
        // A null argument is treated as an OPTIONAL type with priority 0.
        AvailabilityCode a2 = (argO == null ? AvailabilityCode.OPTIONAL : argO.getAvailabilityCode());
        int p1 = getStartPriority();
        int p2 = (argO == null ? 0 : argO.getStartPriority());

        if ((AvailabilityCode.UI_REQUIRED).equals(a1) && !(AvailabilityCode.UI_REQUIRED).equals(a2)) {
            return -1;
        } else if (!(AvailabilityCode.UI_REQUIRED).equals(a1) && (AvailabilityCode.UI_REQUIRED).equals(a2)) {
            return 1;
        }
        // Subtraction can overflow for priorities far apart in sign, e.g. Integer.MAX_VALUE - (-1)
        // wraps negative and gives the wrong sign.
        return Integer.signum(p1 - p2);
    }

    /*
     * For spring namespace to use - sets reference to key assigned in map/list portion of bean def
     */

    @Override
    public void setBeanName(String argName) {
        name_ = argName;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "HardwareFamilyType[" + name_ + "]";
    }
}
