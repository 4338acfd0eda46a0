package dtv.hardware.sigcap.state;

/**
 * Describes a change in the state of the signature capture device display.
 */
public interface ILabelStateChange extends IStateChange {
    /**
     * Gets the field that has changed - this id is helpful for controlling the
     * sequence of updated items within the display. Any field except tax changes
     * can have an arbitrary order in which they are processed. However, tax
     * descriptions and amounts need to be processed in parallel.
     *
     * @return The label id
     */
    String getLabelId();
}
