package dtv.util.config;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of values (dtype "List"), kept in document order.
 */
public class ListConfig extends AbstractParentConfig {

    private static final long serialVersionUID = 1L;

    /**
     * Insertion order is document order; duplicates are kept.
     */
    private final List<IConfigObject> list_ = new ArrayList<>();
    private String childTag_;

    /**
     * Limits the list to children with the given tag; others are warned about.
     *
     * @param argChildTag the tag of the list items
     */
    public void setChildTag(String argChildTag) {
        childTag_ = argChildTag;
    }

    /**
     * The live list, not a copy.
     */
    public List<IConfigObject> getList() {
        return list_;
    }

    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        // With no child tag set, every child is kept; the tag match ignores case.
        if ((childTag_ == null) || childTag_.equalsIgnoreCase(argKey)) {
            list_.add(argValue);
        }
        else {
            warnUnsupported(argKey, argValue);
        }
    }
}
