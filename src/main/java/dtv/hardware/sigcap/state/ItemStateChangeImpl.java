package dtv.hardware.sigcap.state;

/**
 * Describes a general change. This change may be an addition, modification or
 * deletion. The change type is specified by the {@link #getChangeType} method.
 */
class ItemStateChangeImpl extends AbstractStateChange implements
        IItemStateChange {
    /**
     * The position within the visible window that the change applies to, counted from 0 at the
     * top.
     */
    private final int itemIndex_;

    private final ChangeType changeType_;

    /**
     * Creates a new change instance. Package scope for restricted creation.
     *
     * @param argChangeType
     *            The change type
     * @param argItemIndex
     *            The index of the change
     * @param argNewText
     *            The new text
     */
    ItemStateChangeImpl(ChangeType argChangeType, int argItemIndex,
            String argNewText) {
        super(argNewText);
        itemIndex_ = argItemIndex;
        // A NEW or MODIFIED change carries the line text; a DELETED change carries null.
        changeType_ = argChangeType;
    }

    /**
     * Gets the changeType for this change.
     *
     * @return The changeType
     */
    @Override
    public ChangeType getChangeType() {
        return changeType_;
    }

    /**
     * Gets the index of the item that has changed.
     *
     * @return The index of the changed item
     */
    @Override
    public int getItemIndex() {
        return itemIndex_;
    }
    
    /**
     * Gets the string representation of the change.
     * 
     * @return The string
     */
    @Override
    public String toString(){
        // Used for logging; the text of a DELETED change prints as "null".
        return "ItemStateChange:" + changeType_ + ":" + itemIndex_ + ":" + getNewText();
    }
}
