package dtv.docbuilding;

import dtv.docbuilding.trace.ITracer;

import java.io.IOException;

/**
 * One part of a document section; it adds its elements to the document being built.
 */
public interface IDocBuilderSectionMember {

    /**
     * @param argDoc the document to add to
     * @param argSource the object the document is built from
     * @param argElementFactory makes the elements
     * @throws IOException if the elements cannot be made
     */
    void buildDoc(IPosDocument argDoc, Object argSource, IDocElementFactory argElementFactory) throws IOException;

    /**
     * Adds this member to a structure trace.
     */
    void trace(ITracer argTracer);
}
