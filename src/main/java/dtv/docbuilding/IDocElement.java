package dtv.docbuilding;

import dtv.docbuilding.trace.ITracer;

import java.io.Serializable;
import java.util.List;

/**
 * One piece of a built document: text lines, a picture, a barcode, a signature or a page break.
 */
public interface IDocElement extends Serializable, Cloneable {

    /**
     * Redeclared public because Object.clone is protected, so callers can copy any element.
     */
    Object clone();

    /**
     * @return the text lines (Strings or {@link IWidthAwareString}s) of a text-appendable element
     */
    List<? extends Object> getLines();

    /**
     * @return true if the lines of this element may be merged into a preceding text element
     */
    boolean isTextAppendable();

    /**
     * Adds this element to a structure trace.
     */
    void trace(ITracer argTracer);
}
