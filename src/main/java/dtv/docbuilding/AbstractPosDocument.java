package dtv.docbuilding;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the elements of a document in order.
 */
public abstract class AbstractPosDocument implements IPrintablePosDocument, Serializable {

    private static final long serialVersionUID = 1L;

    private final List<IDocElement> elements_ = new ArrayList<>();

    /**
     * @return the live element list
     */
    public List<IDocElement> getElementList() {
        // Elements are added through this list. getElements copies it at the time of the call.
        return elements_;
    }

    @Override
    public IDocElement[] getElements() {
        return elements_.toArray(new IDocElement[0]);
    }
}
