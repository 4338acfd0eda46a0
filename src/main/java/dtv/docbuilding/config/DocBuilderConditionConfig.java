/*
 * Stands for a Condition element in a section. makeMember creates the condition from the "class"
 * value, hands it the other values, builds the child members and returns this object. After that,
 * buildDoc checks the condition on each build and runs the members in order. makeMember must run
 * before buildDoc or trace, because both fields stay null until then.
 */
package dtv.docbuilding.config;

import dtv.docbuilding.DocSectionMap;
import dtv.docbuilding.IDocBuilderSectionMember;
import dtv.docbuilding.IDocElementFactory;
import dtv.docbuilding.IPosDocument;
import dtv.docbuilding.conditions.IDocBuilderCondition;
import dtv.docbuilding.trace.ITracer;
import dtv.util.ObjectUtils;
import dtv.util.config.ClassConfig;
import dtv.util.config.ParameterConfig;

import java.io.IOException;
import java.util.List;

/**
 * Builds its members only when the condition of class "class" is met; its other values are
 * handed to the condition as parameters.
 */
public class DocBuilderConditionConfig extends AbstractDocBuilderConfig implements IDocMemberConfig, IDocBuilderSectionMember {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so after deserialization both fields are null until makeMember runs again.
     */
    private transient IDocBuilderCondition condition_;
    private transient List<IDocBuilderSectionMember> members_;

    @Override
    public void buildDoc(IPosDocument argDoc, Object argSource, IDocElementFactory argFactory) throws IOException {
        // The condition is asked on each build with that document and source, so the same
        // definition can give different results.
        if (condition_.conditionMet(argDoc, argSource)) {
            for (IDocBuilderSectionMember m : members_) {
                m.buildDoc(argDoc, argSource, argFactory);
            }
        }
    }

    @Override
    public IDocBuilderSectionMember makeMember(DocSectionMap argSections, IDocElementFactory argFactory,
            FormatterMapConfig argFormatters) {
        // The class is named by the last "class" value found.
        condition_ = (IDocBuilderCondition) ObjectUtils.createInstance(new ClassConfig<>(getString("class", null)).getValue());
        for (ParameterConfig p : getValues()) {
            // "class" is used here, so only the other values are passed on, in file order.
            if (!"class".equalsIgnoreCase(p.getName())) {
                condition_.setParameter(p.getName(), paramValue(p));
            }
        }
        // Members whose configs return null are dropped by makeMembers.
        members_ = makeMembers(argSections, argFactory, argFormatters);
        return this;
    }

    @Override
    public void trace(ITracer argTracer) {
        // Members are traced under the condition's simple class name, whether or not the condition
        // would hold.
        String node = argTracer.startNode("IF " + condition_.getClass().getSimpleName());
        for (IDocBuilderSectionMember m : members_) {
            m.trace(argTracer);
        }
        argTracer.endNode(node);
    }
}
