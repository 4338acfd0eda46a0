package dtv.hardware;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.i18n.IResourceFormattable;
import dtv.i18n.OutputContextType;
import dtv.i18n.ResourceType;

/***
 * A single place to look up the way to localize string.
 *
 */
public final class HardwareI18nHelper {
    private static final FormattableFactory FF = FormattableFactory.getInstance();

    public static final String SYSTEM_PROPERTY = HardwareI18nHelper.class.getName();

    private static HardwareI18nHelper INSTANCE;
    static {
        // The system property can name a subclass to use instead; if it is unset or the class
        // cannot be loaded or built, any Throwable falls back to this class.
        String className = System.getProperty(SYSTEM_PROPERTY);
        try {
            INSTANCE = (HardwareI18nHelper) Class.forName(className).newInstance();
        } catch (Throwable ex) {
            INSTANCE = new HardwareI18nHelper();
        }
    }

    /**
     * This method returns the currently configured instance of this class.
     *
     * @return the {@link HardwareI18nHelper}
     */
    public static HardwareI18nHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Convenience method for creating an I18N formattable instance.
     *
     * @param argKey - the resource property key
     * @param argRespectLiterals - if true then a simple formattable is created instead of a translatable one.
     * @return the identifier for a translatable formattable
     */
    public IFormattable makeTranslatable(String argKey,
            boolean argRespectLiterals) {
        // Either way, the resource bundle is then forced to the hardware bundle.
        IResourceFormattable rf = (argRespectLiterals ? (IResourceFormattable) FF
                .getSimpleFormattable(argKey)
                : (IResourceFormattable) FF.getTranslatable(argKey));
        rf.setResourceBundleName(ResourceType.HARDWARE.getPropertyKey());
        return rf;
    }

    /**
     * Convenience method for creating an I18N formattable instance.
     *
     * @param argKey - the resource property key of the format
     * @param argParams - translatable arguments for the format
     * @return the the identifier for a translatable formattable with arguments
     */
    public IFormattable makeTranslatable(String argKey,
            IFormattable... argParams) {
        // A null or empty argument array creates a plain translatable with no format arguments.
        IResourceFormattable rf = (argParams == null || argParams.length == 0 ? (IResourceFormattable) FF
                .getTranslatable(argKey)
                : (IResourceFormattable) FF.getTranslatable(argKey, argParams));
        rf.setResourceBundleName(ResourceType.HARDWARE.getPropertyKey());
        return rf;
    }

    /**
     * Translates the given key with the given parameters. It is logically the same as
     * {@link #makeTranslatable(String, IFormattable...)} formatted for the given output context.
     *
     * @param argOutputContextType - the output context type used to format the {@link IFormattable}.
     * @param argKey - the {@code key} used to resolve the resource string
     * @param argParams - the parameter list
     * @return the string value.
     */
    public String translate(OutputContextType argOutputContextType,
            String argKey, IFormattable... argParams) {
        return makeTranslatable(argKey, argParams).toString(argOutputContextType);
    }

    /**
     * Translates the given key using a simple formattable (see {@link #makeTranslatable(String, boolean)}).
     *
     * @param argOutputContextType - the output context type used to format the {@link IFormattable}.
     * @param argKey - the {@code key} used to resolve the resource string
     * @return the string.
     */
    public String translateIf(OutputContextType argOutputContextType,
            String argKey) {
        return makeTranslatable(argKey, true).toString(argOutputContextType);
    }
}
