/*
 * Pairs a fixed receipt document id and copy count with a settable source description, which logs
 * and toString use to show where the request came from.
 */
package dtv.hardware.rcptbuilding.copyrules;

import dtv.util.StringUtils;
import dtv.util.config.IHasSourceDescription;

public class RcptCopyRequest implements IHasSourceDescription {

    private final String type_;
    private final int count_;
    private String sourceDescription_;

    public RcptCopyRequest(String argDocumentId, int argCount) {
        type_ = argDocumentId;
        count_ = argCount;
    }

    public int getCount() {
        return count_;
    }

    /** {@inheritDoc} */
    @Override
    public String getSourceDescription() {
        return sourceDescription_;
    }

    public String getDocumentId() {
        return type_;
    }

    public void setSourceDescription(String argSourceDescription) {
        sourceDescription_ = argSourceDescription;
    }

    @Override
    public String toString() {
        // Uses the singular for exactly one copy: id R with count 3 gives "R -- 3 copies:"
        // followed by the description as passed through StringUtils.nonNull.
        if (count_ == 1) {
            return type_ + " -- 1 copy:" + StringUtils.nonNull(getSourceDescription());
        } else {
            return type_ + " -- "  + count_ + " copies:" + StringUtils.nonNull(getSourceDescription());
        }
    }
}
