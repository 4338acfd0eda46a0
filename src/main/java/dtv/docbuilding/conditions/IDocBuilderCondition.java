package dtv.docbuilding.conditions;

import dtv.docbuilding.IPosDocument;
import dtv.util.IHasParameters;

/**
 * Decides whether a part of a document is built; made from configuration by class name and given
 * its parameters.
 */
public interface IDocBuilderCondition extends IHasParameters {

    /**
     * @param argDoc the document being built
     * @param argSource the object the document is built from
     */
    boolean conditionMet(IPosDocument argDoc, Object argSource);
}
