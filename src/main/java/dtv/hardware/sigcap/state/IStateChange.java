package dtv.hardware.sigcap.state;

/**
 * Describes a change in the state of the signature capture device display.
 */
public interface IStateChange {
    /**
     * Gets the new text for this change.
     *
     * @return The new text
     */
    String getNewText();
}
