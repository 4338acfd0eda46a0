/*
 * Base for conditions whose answer can be turned round. Subclasses supply conditionMetImpl, and
 * the final conditionMet flips that answer when the parameter "inverted" is true.
 */
package dtv.docbuilding.conditions;

import dtv.docbuilding.IPosDocument;
import dtv.util.config.ConfigUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A condition whose result the parameter "inverted" turns round.
 */
public abstract class AbstractInvertableCondition implements IDocBuilderCondition {

    private static final Logger logger_ = LogManager.getLogger(AbstractInvertableCondition.class);

    /**
     * False until set, so the answer passes through unchanged.
     */
    private boolean inverted_;

    @Override
    public final boolean conditionMet(IPosDocument argDoc, Object argSource) {
        // Booleans compared with != act as XOR: with inverted true, an answer of true gives false
        // and false gives true.
        return conditionMetImpl(argDoc, argSource) != inverted_;
    }

    @Override
    public void setParameter(String argName, Object argValue) {
        // The name is matched in any case; any other name is only logged and not stored.
        if ("inverted".equalsIgnoreCase(argName)) {
            inverted_ = ConfigUtils.toBoolean(argValue);
        } else {
            logger_.warn("condition [" + getClass().getName() + "] does not support parameter [" + argName + "]");
        }
    }

    /**
     * @return the result before inversion; this one asks {@link #conditionMetImpl(Object)}
     */
    protected boolean conditionMetImpl(IPosDocument argDoc, Object argSource) {
        // This default ignores the document; a subclass that needs it overrides this method.
        return conditionMetImpl(argSource);
    }

    protected abstract boolean conditionMetImpl(Object argSource);
}
