package dtv.util;

/**
 * Reads each name from another container with a prefix put in front of it.
 */
public class PrefixValueContainer implements IValueContainer {

    private final IValueContainer base_;
    private final String prefix_;

    public PrefixValueContainer(IValueContainer argBase, String argPrefix) {
        base_ = argBase;
        prefix_ = argPrefix;
    }

    @Override
    public <V> V get(String argName, V argDefault) {
        // No separator is added: prefix "pos." and name "id" read "pos.id", so the prefix must
        // carry its own.
        return base_.get(prefix_ + argName, argDefault);
    }

    @Override
    public <V> V get(String argName, V argDefault, boolean argRequired) {
        return base_.get(prefix_ + argName, argDefault, argRequired);
    }
}
