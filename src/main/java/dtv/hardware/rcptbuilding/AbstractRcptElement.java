package dtv.hardware.rcptbuilding;

import dtv.docbuilding.IDocElement;
import dtv.util.config.IHasSourceDescription;

import java.util.List;

/**
 * Base for receipt elements that are not plain text; subclasses must supply clone and toString.
 */
abstract class AbstractRcptElement implements IDocElement, IHasSourceDescription {
    /**
     * Serial ID
     */
    private static final long serialVersionUID = -3645810791972860839L;
    
    /**
     * Transient, so the source description is lost when the element is serialized.
     */
    private transient String sourceDescription_;

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract Object clone();

    /**
     * Not supported.
     * 
     * @return never returns; always throws UnsupportedOperationException
     */
    @Override
    public List<? extends Object> getLines() {
        // Always throws; callers must check isTextAppendable, which always returns false here,
        // before asking for lines.
        throw new UnsupportedOperationException("this element is not text appendable");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSourceDescription() {
        return sourceDescription_;
    }

    /**
     * Returns false.
     * 
     * @return false
     */
    @Override
    public boolean isTextAppendable() {
        return false;
    }

    /**
     * Sets the source description of this element.
     * 
     * @param argValue the source description
     */
    public void setSourceDescription(String argValue) {
        sourceDescription_ = argValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract String toString();
}
