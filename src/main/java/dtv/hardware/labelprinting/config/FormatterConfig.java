package dtv.hardware.labelprinting.config;

import dtv.hardware.labelprinting.config.elements.Formatter;
import dtv.i18n.FormatterType;
import dtv.i18n.OutputContextType;
import dtv.i18n.formatter.output.IOutputFormatter;
import dtv.util.ObjectUtils;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;

/**
 * Defines a named output formatter. The formatter instance is created lazily from the configured
 * class and an optional formatter type.
 */
public class FormatterConfig
    extends AbstractParentConfig {

    /**
     * Holds the serial version UID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Holds the property name used for the [class] value of the formatter.
     */
    private static final String CLASS_TAG = "class";
    /**
     * Holds the property name used for the [name] value of the formatter.
     */
    private static final String NAME_TAG = "name";
    /**
     * Holds the property name used for the [formatterType] value of the formatter.
     */
    private static final String TYPE_TAG = "formatterType";
    /** Class to be used for the formatter. */
    private Class<?> formatterClass_;
    /** Formatter name to be used during label config. */
    private String formatterName_;
    /** Formatter type to be used during output formatter creation. */
    private FormatterType formatterType_;
    /** Formatter element */
    private Formatter formatter_;

    /**
     * Returns the formatter element represented by the configuration.
     * @return Formatter instance of the configuration.
     */
    public Formatter getFormatter() {
        // Built once; with no class configured this returns null. Callers such as
        // FormatterMapConfig then fail when they call getName on that null.
        if (formatter_ == null
                && formatterClass_ != null) {
            formatter_ = new Formatter();
            formatter_.setName(formatterName_);
            Class[] parameterClasses = new Class[0];
            Object[] parameters = new Object[0];
            // Without a formatterType the no-argument constructor is used. With one, the class
            // must have a (FormatterType, OutputContextType) constructor, and it receives DOCUMENT
            // as the context.
            if (formatterType_ != null) {
                parameterClasses = new Class[] {FormatterType.class, OutputContextType.class};
                parameters = new Object[] {formatterType_, OutputContextType.DOCUMENT};
            }

            IOutputFormatter outputFormatter = (IOutputFormatter)ObjectUtils.createInstance(
                    formatterClass_,
                    parameterClasses,
                    parameters);
            formatter_.setFormatter(outputFormatter);
        }

        return formatter_;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        // Separate if statements instead of else-if. Unknown keys are ignored without any warning.
        if (argKey.equalsIgnoreCase(NAME_TAG)) {
            setFormatterName(argValue.toString());
        }
        if (argKey.equalsIgnoreCase(CLASS_TAG)) {
            setFormatterClass(ConfigUtils.toClassConfig(argValue).getValue());
        }
        if (argKey.equalsIgnoreCase(TYPE_TAG)) {
            setFormatterType(FormatterType.forName(argValue.toString()));
        }
    }

    protected void setFormatterClass(Class<?> formatterClass) {
        formatterClass_ = formatterClass;
    }

    protected void setFormatterName(String formatterName) {
        formatterName_ = formatterName;
    }

    protected void setFormatterType(FormatterType formatterType) {
        formatterType_ = formatterType;
    }
}
