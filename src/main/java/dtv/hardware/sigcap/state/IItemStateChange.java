package dtv.hardware.sigcap.state;

/**
 * Describes a change in the state of the signature capture device display.
 */
public interface IItemStateChange extends IStateChange {
    /**
     * Gets the changeType for this change.
     *
     * @return The changeType
     */
    ChangeType getChangeType();

    /**
     * Gets the index of the item that has changed.
     *
     * @return The index of the changed item
     */
    int getItemIndex();
}
