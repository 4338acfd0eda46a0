/*
 * Contract for a rule that decides from a source object whether to request copies of a receipt
 * document, and that adds such requests to a list. Its setters configure the document id, the
 * count, whether counts add up, and a source description.
 */
package dtv.hardware.rcptbuilding.copyrules;

import dtv.util.IHasParameters;
import dtv.util.config.IHasSourceDescription;

public interface IRcptCopyRule extends IHasParameters, IHasSourceDescription {

    RcptCopyRequestList getCopyRequests(Object argSource, RcptCopyRequestList argCopyTypes);

    boolean isMet(Object argSource);

    void setAdditive(boolean argAdditive);

    void setCount(int argCount);

    void setRcptDocumentId(String argDocumentId);

    void setSourceDescription(String argSourceDescription);

}
