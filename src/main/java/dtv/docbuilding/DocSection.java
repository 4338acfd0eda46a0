/*
 * A named list of members that builds them in order into one document. When the factory has
 * tracing on, a marker element naming the section goes first. Members may themselves be section
 * references, so sections nest.
 */
package dtv.docbuilding;

import dtv.docbuilding.trace.ITracer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A named, reusable part of documents.
 */
public class DocSection implements IDocBuilderSectionMember {

    private final String name_;
    private final List<IDocBuilderSectionMember> members_ = new ArrayList<>();

    public DocSection(String argName) {
        name_ = argName;
    }

    /**
     * @return the live member list
     */
    public List<IDocBuilderSectionMember> getMembers() {
        return members_;
    }

    @Override
    public void buildDoc(IPosDocument argDoc, Object argSource, IDocElementFactory argFactory) throws IOException {
        if (argFactory.isTraceEnabled()) {
            argDoc.appendElement(argFactory.makeTraceElement("***section::(" + name_ + ")"));
        }
        for (IDocBuilderSectionMember m : members_) {
            m.buildDoc(argDoc, argSource, argFactory);
        }
    }

    @Override
    public void trace(ITracer argTracer) {
        // Members are traced inside this section's node, which endNode closes with the handle
        // startNode returned.
        String node = argTracer.startNode("SECTION " + name_);
        for (IDocBuilderSectionMember m : members_) {
            m.trace(argTracer);
        }
        argTracer.endNode(node);
    }
}
