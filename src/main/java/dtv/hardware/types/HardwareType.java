package dtv.hardware.types;

import dtv.hardware.IDtvDevice;
import dtv.pos.iframework.hardware.IHardwareType;
import dtv.util.CompositeObject;
import dtv.util.config.IConfigObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Class meant to facilitate coding using the IHardwareType family interface. 
 *
 *
 */
public class HardwareType<T extends IDtvDevice> implements IHardwareType, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * <p>Maintains a static list of created instances so that they are both easy to find/iterate and ensures that there aren't duplicates. 
     */
    private static Map<CompoundKey, HardwareType<?>> INSTANCES = new HashMap<>();

    /**
     * <p>Convenience method that retrieves the intance of HardwareType associated with the given compound key made up 
     * of argFamily and argDeviceUse.
     * 
     * <p>If <b>no instance</b> can be retrieved, then one <b>will be created</b> and this creation will have the side effect 
     * of caching the new instance for future retrieval via this API (or the more detailed <i>forUse</i> version.
     * 
     * <p>Note that HardwareType delimits the hardware type name using a '.', but there is reason to be proactive in writing your code
     * so that only fully qualified hardware types are used. (It will make it easier to rename hardware types without any impact)
     * 
     * @param argFamily
     * @param argDeviceUse
     * @return HardwareType that was found or created based on the arguments
     */
    public static HardwareType<?> forUse(String argFamily, IConfigObject argDeviceUse) {
        // A null argDeviceUse throws here; the use name is the config object's toString.
        return forUse(argFamily, argDeviceUse.toString());
    }

    /**
     * <p>See forUse(String, IConfigObject) for details
     * @param argFamily
     * @param argDeviceUse
     * @return 
     */
    public static HardwareType<?> forUse(String argFamily, String argDeviceUse) {
        return forUse(argFamily, argDeviceUse, null);
    }

    /**
     * <p>See forUse(String, String) for details
     * @param argFamily
     * @param argDeviceUse
     * @param argTranslationKey
     * @return 
     */
    public static HardwareType<?> forUse(String argFamily, String argDeviceUse, String argTranslationKey) {
        return forUse(argFamily, argDeviceUse, argTranslationKey, false);
    }

    /**
     * <p>See forUse(String, String) for details
     * @param argFamily
     * @param argDeviceUse
     * @param argTranslationKey
     * @param argForceDescription
     * @effect may call the instance's <i>setDescriptionKey</i> if argForceDescription
     * @return 
     */
    public static HardwareType<?> forUse(String argFamily, String argDeviceUse, String argTranslationKey,
            boolean argForceDescription) {
        // Lookup and creation are not atomic: two threads can both miss and both construct, and
        // the later put wins.
        CompoundKey key = new CompoundKey(argFamily, argDeviceUse);
        HardwareType<?> result = INSTANCES.get(key);
        if (result == null) {
            // Creation registers the new instance in INSTANCES from the constructor, so the next
            // lookup with the same key returns it.
            result = new HardwareType<>(argDeviceUse, argFamily, argTranslationKey);
        }
        // With argForceDescription the key is overwritten even on an existing shared instance, and
        // even when argTranslationKey is null.
        if (argForceDescription) {
            result.setDescriptionKey(argTranslationKey);
        }
        return result;
    }

    /**
     * <p>Exposes the instances already created so that external code can iterate through them to perform other functions.
     * 
     * <p>Only one instance for each configuration should be created
     * 
     * <p>Do not construct instances directly.  Use:
     * <br/>HardwareType.forUse(HardwareFamilyTypeConstants.QUESTION, "foo") instead
     * 
     * @return array of HardwareTypes that have been created since the application launched.
     */
    public static HardwareType<?>[] getInstances() {
        // Returns a snapshot array; later creations are not reflected in it.
        return INSTANCES.values().toArray(new HardwareType[INSTANCES.size()]);
    }

    /**
     * <p>Provides a common place to look for the HardwareType family name because both the getName and forUse methods should do the 
     * same transformation that makes the "name" from the constructor arguments.
     * @param argFamily
     * @param argUse
     * @return 
     */
    private static String makeName(String argFamily, String argUse) {
        // For family "QUESTION" and use "foo" the name is "QUESTION.foo".
        return argFamily + '.' + argUse;
    }

    /**
     * Provides a common place for creating the translation key to allow for a common logic path and ease of change.
     * 
     * @param argName
     * @return 
     */
    private static String makeTranslationKey(String argName) {
        // For name "QUESTION.foo" the key is "_dtv.hardware.types.HardwareType.QUESTION.foo".
        return '_' + HardwareType.class.getName() + "." + argName;
    }

    private final String name_;

    /**
     * <p>Constructor that sets this instance's presence in INSTANCES.
     * @param argUse
     * @param argFamily
     */
    private HardwareType(String argUse, String argFamily) {
        this(argUse, argFamily, null);
    }

    /**
     * Constructor that sets this instance's presence in INSTANCES.
     */
    private HardwareType(String argUse, String argFamily, String argTranslationKey) {
        family_ = argFamily;
        use_ = argUse;

        name_ = makeName(family_, use_);

        // A null key argument falls back to the derived key, so getDescriptionKey is non-null
        // unless setDescriptionKey later sets null.
        translationKey_ = argTranslationKey == null ? makeTranslationKey(name_) : argTranslationKey;
        // Registering here means every constructed instance replaces any earlier one with the same
        // family and use.
        INSTANCES.put(new CompoundKey(family_, use_), this);
    }

    /**
     * An alternate access method that will facilitate instance creation if it does not already exist.
     */
    public HardwareType<?> derive(String argDeviceUse) {
        // Keeps this instance's family and only changes the use, e.g. "QUESTION.foo".derive("bar")
        // gives "QUESTION.bar".
        return forUse(family_, argDeviceUse);
    }

    public String getDescriptionKey() {
        return translationKey_;
    }

    /**
     * @see dtv.pos.iframework.hardware.IHardwareType#getFamily()
     */
    public String getFamily() {
        return family_;
    }

    /**
     * This value must change as the <b>family</b> or <b>use</b> change.
     * @return a concise String representation of this instance.
     */
    @Override
    public final String getName() {
        return name_;
    }

    /**
     * @see dtv.pos.iframework.hardware.IHardwareType#getUse()
     */
    public final String getUse() {
        return use_;
    }

    /**
     * @return a concise String representation of this instance.
     */
    @Override
    public final String toString() {
        return name_;
    }

    private final String use_;
    private final String family_;
    /**
     * Mutable, unlike the other fields, so that forUse can force a description key on a cached
     * instance.
     */
    private String translationKey_;

    /**
     * This should only be called if there is good reason to think that this key refers to a HardwareType instance that
     * has translations provided.
     * @param argDescriptionKey the new description key
     * @effect may affect the result of <i>getDescriptionKey</i>
     */
    private void setDescriptionKey(String argDescriptionKey) {
        translationKey_ = argDescriptionKey;
    }

    /**
     * Equality of the key comes from the family and use pair, so two keys built from equal strings
     * find the same entry.
     */
    private static class CompoundKey extends CompositeObject.TwoPiece<String, String> {
        private static final long serialVersionUID = 1L;

        public CompoundKey(String argFamily, String argUse) {
            super(argFamily, argUse);
        }
    }
}
