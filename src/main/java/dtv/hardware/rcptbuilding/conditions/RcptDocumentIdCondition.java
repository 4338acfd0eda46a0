/*
 * Matches a receipt document whose document id is in a configured set of ids. Both sides are
 * trimmed and upper-cased before comparing, so case and surrounding spaces do not matter.
 */
package dtv.hardware.rcptbuilding.conditions;

import dtv.docbuilding.IPosDocument;
import dtv.docbuilding.conditions.AbstractInvertableCondition;
import dtv.hardware.rcptbuilding.IRcpt;
import dtv.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Condition that tests the document id of an <code>IRcpt</code>.
 *
 */
public class RcptDocumentIdCondition extends AbstractInvertableCondition {

    private static final String PARAMETER_VALUE = "VALUE";
    private final List<String> documentIds_ = new ArrayList<String>();

    //
    // Public Methods
    //

    @Override
    public void setParameter(String argName, Object argValue) {
        if (PARAMETER_VALUE.equalsIgnoreCase(argName)) {
            // Each VALUE parameter adds one more id, so repeated calls build up the accepted list;
            // for example " rcpt_a " is stored as "RCPT_A".
            documentIds_.add(StringUtils.nonNull(argValue.toString()).trim().toUpperCase());
        } else {
            super.setParameter(argName, argValue);
        }
    }

    //
    // Protected Methods
    //

    @Override
    protected boolean conditionMetImpl(IPosDocument argDoc, Object argSource) {
        // Non-receipt documents, empty ids and unlisted ids give false here; only a match goes on
        // to the superclass check.
        if (argDoc instanceof IRcpt) {
            String documentId = ((IRcpt) argDoc).getDocumentId();
            if (!StringUtils.isEmpty(documentId) && documentIds_.contains(documentId.trim().toUpperCase())) {
                return super.conditionMetImpl(argDoc, argSource);
            }
        }
        return false;
    }

    @Override
    protected boolean conditionMetImpl(Object argSource) {
        // This source-only form reports met unconditionally; the document id test exists only in
        // the two-argument form.
        return true;
    }
}
