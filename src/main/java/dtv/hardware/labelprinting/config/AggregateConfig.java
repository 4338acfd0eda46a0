package dtv.hardware.labelprinting.config;

import dtv.hardware.labelprinting.config.elements.Aggregate;
import dtv.hardware.labelprinting.config.elements.IAggregateField;
import dtv.util.ObjectUtils;
import dtv.util.config.AbstractParentConfig;
import dtv.util.config.ClassConfig;
import dtv.util.config.ConfigUtils;
import dtv.util.config.IConfigObject;

/**
 * Configuration for a label aggregate, built from a single class tag; the Aggregate is built
 * lazily, on first request, from the configured class.
 */
public class AggregateConfig
    extends AbstractParentConfig {

    /**
     * Holds the serial version UID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Holds the property name used for the [class] value of the aggregate class.
     */
    private static final String CLASS_TAG = "class";
    /** Aggregation class */
    private Class<?> aggregateClass_;
    /** Label aggregation element */
    private Aggregate aggregate_;

    /**
     * Returns the Aggregate element represented by the configuration.
     * @return Aggregate instance of the configuration.
     */
    public Aggregate getAggregate() {
        // Built once and cached, so a class tag read after the first call has no effect. With no
        // class configured this returns null.
        if (aggregate_ == null
                && aggregateClass_ != null) {
            aggregate_ = new Aggregate();
            // The configured class must have a no-argument constructor and implement
            // IAggregateField, otherwise the cast fails at runtime.
            IAggregateField aggregateField = (IAggregateField)ObjectUtils.createInstance(aggregateClass_);
            aggregate_.setAggregateField(aggregateField);
        }
        return aggregate_;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        // Only the class tag is handled; every other key is ignored silently, with no unsupported
        // warning.
        if (argKey.equalsIgnoreCase(CLASS_TAG)) {
            setAggregateClass(ConfigUtils.toClassConfig(argValue));
        }
    }
    
    /**
     * Store the provided classConfig, into the aggregateClass_ field.
     * @param classConfig - Object that represents the aggregateClass_ field's <class></class> tag.
     */
    protected void setAggregateClass(ClassConfig<?> classConfig) {
        // The ClassConfig holds the class itself, not an instance; the instance is created later
        // in getAggregate.
        aggregateClass_ = classConfig.getValue();
    }
}
