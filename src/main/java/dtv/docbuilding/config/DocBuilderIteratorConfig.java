/*
 * Repeats a list of members over the items of a computed collection. makeMember must run before
 * buildDoc or trace, because it sets the transient fields type_ and members_, and members_ is null
 * until then. buildDoc then passes each selected item as the source to every member, so nested
 * rows and elements read their values from that item.
 */
package dtv.docbuilding.config;

import dtv.docbuilding.DocSectionMap;
import dtv.docbuilding.IDocBuilderSectionMember;
import dtv.docbuilding.IDocElementFactory;
import dtv.docbuilding.IPosDocument;
import dtv.docbuilding.trace.ITracer;
import dtv.util.ObjectUtils;
import dtv.util.config.ClassConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Builds its members once for each object of the collection (or array) that the method chain
 * "method" returns, each object being their source; "type" (a class name) keeps only the objects of
 * that type.
 */
public class DocBuilderIteratorConfig extends AbstractDocBuilderConfig implements IDocMemberConfig, IDocBuilderSectionMember {

    private static final long serialVersionUID = 1L;

    private transient List<IDocBuilderSectionMember> members_;
    private transient Class<?> type_;

    @Override
    public void buildDoc(IPosDocument argDoc, Object argSource, IDocElementFactory argFactory) throws IOException {
        String method = getString("method", null);
        Object v = (method == null) ? argSource : ObjectUtils.invokeMethodChain(method, argSource, getSourceDescription());
        // The result becomes an iterable: an Iterable is used as is and an Object[] is wrapped as
        // a list. Null gives no passes, and any other value gives one pass with itself as the
        // item. This includes a String or a primitive array, since int[] is not an Object[].
        Iterable<?> items = (v instanceof Iterable) ? (Iterable<?>) v
            : (v instanceof Object[]) ? Arrays.asList((Object[]) v)
            : (v == null) ? Collections.emptyList() : Collections.singletonList(v);
        for (Object item : items) {
            // isInstance is false for null, so with a type set, null items are skipped.
            if (type_ == null || type_.isInstance(item)) {
                // All members run for one item before the next item starts, so output is grouped
                // per item.
                for (IDocBuilderSectionMember m : members_) {
                    m.buildDoc(argDoc, item, argFactory);
                }
            }
        }
    }

    @Override
    public IDocBuilderSectionMember makeMember(DocSectionMap argSections, IDocElementFactory argFactory,
            FormatterMapConfig argFormatters) {
        String type = getString("type", null);
        type_ = (type == null) ? null : new ClassConfig<>(type).getValue();
        members_ = makeMembers(argSections, argFactory, argFormatters);
        return this;
    }

    @Override
    public void trace(ITracer argTracer) {
        // Absent values show as empty strings in the label; the members are traced as children of
        // this node.
        String node = argTracer.startNode("EACH " + getString("method", "") + " " + getString("type", ""));
        for (IDocBuilderSectionMember m : members_) {
            m.trace(argTracer);
        }
        argTracer.endNode(node);
    }
}
