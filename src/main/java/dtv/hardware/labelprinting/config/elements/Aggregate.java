package dtv.hardware.labelprinting.config.elements;

/**
 * An aggregate field is used to combine the results of other fields into some
 * output.
 */
public class Aggregate {

    /** The AggregateField to be used by this aggregate */
    private IAggregateField aggregateField;

    /**
     * Gets the aggregateField.
     *
     * @return the aggregateField
     */
    public IAggregateField getAggregateField() {
        // May be null if no field was set; Field.evaluate then fails when it asks for the
        // contents.
        return aggregateField;
    }

    /**
     * Sets the aggregateField.
     *
     * @param argAggregateField
     *            the aggregateField to set
     */
    public void setAggregateField(IAggregateField argAggregateField) {
        aggregateField = argAggregateField;
    }
}
