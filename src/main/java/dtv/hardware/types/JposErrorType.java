package dtv.hardware.types;

import dtv.pos.iframework.hardware.IHardwareFamilyType;

import org.springframework.beans.factory.BeanNameAware;

/**
 * JPOS error types (jpos.JposConst.JPOS_E_* and extended)
 *
 */
public class JposErrorType implements BeanNameAware {

    /** Non-error */
    public static final JposErrorType SUCCESS = new JposErrorType("SUCCESS", 0);

    /** Family */
    private final IHardwareFamilyType<?> hardwareFamily_;
    /** Name */
    private String name_;
    /** jpos name */
    private final String jposName_;
    /** jpos code */
    private final int jposValue_;
    /** jpos extended code (subtype) */
    private final int jposExtendedValue_;

    /**
     * Constructor
     * @param argFamily
     * @param argName
     * @param argJposValue
     * @param argJposExtendedValue
     */
    public JposErrorType(IHardwareFamilyType<?> argFamily, String argName, int argJposValue, int argJposExtendedValue) {
        // Name here is the JPOS name; the bean name set later is a separate field and may differ.
        hardwareFamily_ = argFamily;
        jposName_ = argName;
        jposValue_ = argJposValue;
        jposExtendedValue_ = argJposExtendedValue;
    }

    /**
     * 
     * Constructor
     * @param argName
     * @param argJposValue
     */
    public JposErrorType(String argName, int argJposValue) {
        // A null family and extended value 0 mean the error is not tied to a hardware family and
        // has no subtype.
        this(null, argName, argJposValue, 0);
    }

    /**
     * get family
     * @return
     */
    public IHardwareFamilyType<?> getHardwareFamily() {
        return hardwareFamily_;
    }

    /**
     * extended jpos value
     * @return
     */
    public int getJposExtendedValue() {
        return jposExtendedValue_;
    }

    /**
     * get jpos name
     * @return
     */
    public String getJposName() {
        return jposName_;
    }

    /**
     * return jpos value
     * @return
     */
    public int getJposValue() {
        return jposValue_;
    }

    /** @return name */
    public String getName() {
        return name_;
    }

    /** @see org.springframework.beans.factory.BeanNameAware#setBeanName(java.lang.String) */
    public void setBeanName(String argName) {
        name_ = argName;
    }

    /** toString */
    @Override
    public String toString() {
        // Returns the bean name, not the JPOS name, so it is null for instances not created by
        // Spring.
        return name_;
    }
}
