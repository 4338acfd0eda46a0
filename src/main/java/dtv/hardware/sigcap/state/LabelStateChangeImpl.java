package dtv.hardware.sigcap.state;

/**
 * A change of a labeled field of the display.
 */
class LabelStateChangeImpl extends AbstractStateChange implements
        ILabelStateChange {
    /**
     * For tax slots this is the key plus a slot number, such as taxamt2. An amount and its
     * description share that number and are meant to be applied together.
     */
    private final String labelId_;

    /**
     * @param argLabelId
     *            The label id
     * @param argNewText
     *            The new text
     */
    LabelStateChangeImpl(String argLabelId, String argNewText) {
        super(argNewText);
        labelId_ = argLabelId;
    }

    /**
     * Gets the field that has changed - this id is helpful for controlling the
     * sequence of updated items within the display. Any field except tax changes
     * can have an arbitrary order in which they are processed. However, tax
     * descriptions and amounts need to be processed in parallel.
     *
     * @return The label id
     */
    @Override
    public String getLabelId() {
        return labelId_;
    }

    /**
     * Returns the string representation of this object
     * 
     * @return string representation of this object
     */
    @Override
    public String toString() {
        // The text may be null for a cleared tax slot, and then prints as "null".
        return "LabelStateChange:" + labelId_ + '=' + getNewText();
    }
}
