/*
 * Base class for copy rules. A subclass decides in doesRuleApply whether a source object matches,
 * and this class adds inversion, exception handling and the turning of a match into a copy
 * request. getCopyRequests calls isMet and, when the rule is met, adds a request for the
 * configured document id and count to the caller's list, which merges it with any request for the
 * same id according to the additive flag. The settings come in through the setters, usually from
 * RuleConfig, before the rule is used.
 */
package dtv.hardware.rcptbuilding.copyrules;

import dtv.util.ObjectUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractRcptCopyRule implements IRcptCopyRule {

    private static final Logger logger_ = LogManager.getLogger(AbstractRcptCopyRule.class);

    /**
     * Until they are set, the count is 0 and the document id is null, and a met rule still adds a
     * request with those values.
     */
    private int count_ = 0;
    private boolean additive_ = false;
    private boolean inverted_ = false;
    private String rcptDocumentId_ = null;
    private String sourceDescription_;

    /** {@inheritDoc} */
    @Override
    public final RcptCopyRequestList getCopyRequests(Object argSource, RcptCopyRequestList argCopyTypes) {
        // The list passed in is changed in place and then returned.
        String metText;

        if (isMet(argSource)) {
            RcptCopyRequest req = new RcptCopyRequest(rcptDocumentId_, count_);
            req.setSourceDescription(getSourceDescription());

            // With additive true, an existing request for the same id gets this count added; with
            // false, the larger of the two counts is kept.
            argCopyTypes.add(req, additive_);
            metText = " met::";
        } else {
            metText = " not met::";
        }

        if (logger_.isDebugEnabled()) {
            logger_.debug("copy rule " + getClass().getName() + metText + getSourceDescription());
        }

        return argCopyTypes;
    }

    /** {@inheritDoc} */
    @Override
    public String getSourceDescription() {
        return sourceDescription_;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isMet(Object argSource) {
        // Any exception from doesRuleApply is logged with the source description and counts as not
        // met, even for an inverted rule, so a failure never becomes a match.
        try {
            boolean matches = doesRuleApply(argSource);

            if (inverted_) {
                matches = !matches;
            }

            return matches;
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION :: " + getSourceDescription(), ex);
        }

        return false;
    }

    /** {@inheritDoc} */
    @Override
    public final void setAdditive(boolean argAdditive) {
        additive_ = argAdditive;
    }

    /** {@inheritDoc} */
    @Override
    public final void setCount(int argCount) {
        count_ = argCount;
    }

    @Override
    public void setParameter(String argName, Object argValue) {
        // Only "inverted", in any case, is handled here. Other names are logged as unsupported and
        // ignored.
        if ("inverted".equalsIgnoreCase(argName)) {
            inverted_ = toBoolean(argValue);
        } else {
            logger_.warn("rule [" + getClass().getName() + "] does not support parameter named ["
                    + argName + "] of type [" + ObjectUtils.getClassNameFromObject(argValue) + "]");
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void setRcptDocumentId(String argDocumentId) {
        rcptDocumentId_ = argDocumentId;
    }

    /** {@inheritDoc} */
    @Override
    public void setSourceDescription(String argSourceDescription) {
        sourceDescription_ = argSourceDescription;
    }

    protected abstract boolean doesRuleApply(Object argSource);

    /**
     * A Boolean is used as it is, and null gives false. Anything else goes through its string
     * form, which is true only for "true" ignoring case, so "yes" gives false.
     */
    protected boolean toBoolean(Object argObject) {
        if (argObject instanceof Boolean) {
            return ((Boolean) argObject).booleanValue();
        }

        if (argObject == null) {
            return false;
        }

        return Boolean.valueOf(argObject.toString());
    }

}
