/*
 * Collection of copy requests, backed by an ArrayList, that merges a new request into an existing
 * one with the same document id when it is added through add. Copy rules feed it through
 * getCopyRequests with their additive flag. The other Collection methods hand straight through to
 * the list, so addAll and the list operations do no merging by id.
 */
package dtv.hardware.rcptbuilding.copyrules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RcptCopyRequestList implements Collection<RcptCopyRequest> {

    private static final Logger logger_ = LogManager.getLogger(RcptCopyRequestList.class);

    private final List<RcptCopyRequest> list_ = new ArrayList<RcptCopyRequest>();

    /**
     * Casts its argument, so anything that is not a request throws ClassCastException. Trace: the
     * list holds R with count 2 from "a", and R with count 1 arrives from "b". Additive gives R
     * with count 3, non-additive gives R with count 2, and the description becomes "a and b". A
     * null description is joined as the text "null".
     */
    public boolean add(Object o, boolean argAdditive) {
        RcptCopyRequest newReq = (RcptCopyRequest) o;
        String newType = newReq.getDocumentId();
        boolean isNewDocumentId = true;

        // Stops at the first match. When every addition goes through this method, ids stay unique
        // and there is at most one match.
        for (int i = 0; i < list_.size(); i++) {
            RcptCopyRequest req = list_.get(i);
            if (req.getDocumentId().equals(newType)) {
                String newSourceDescription = req.getSourceDescription()
                        + " and "
                        + newReq.getSourceDescription();

                int newCount;
                if (argAdditive) {
                    newCount = newReq.getCount() + req.getCount();

                    if (logger_.isDebugEnabled()) {
                        logger_.debug("adding " + newReq.getCount() + " copies to " + newType
                                + " request for a total of " + newCount);
                    }
                } else {
                    newCount = Math.max(newReq.getCount(), req.getCount());

                    if (logger_.isDebugEnabled()) {
                        logger_.debug("non-additive; resulting count for " + newType + " request is "
                                + newCount);
                    }
                }

                // The old entry is removed and the merged request is appended, so a merged id
                // moves to the end of the list.
                list_.remove(i);
                newReq = new RcptCopyRequest(newType, newCount);
                newReq.setSourceDescription(newSourceDescription);
                isNewDocumentId = false;
                break;
            }
        }

        if (isNewDocumentId) {
            if (logger_.isDebugEnabled()) {
                logger_.debug("new request for " + newType + " with a count of "
                        + newReq.getCount());
            }
        }

        // ArrayList.add always returns true.
        return list_.add(newReq);
    }

    @Override
    public boolean add(RcptCopyRequest o) {
        // The standard Collection add is non-additive, so adding the same id again keeps the
        // larger count.
        return add(o, false);
    }

    @Override
    public boolean addAll(Collection<? extends RcptCopyRequest> c) {
        List<RcptCopyRequest> l = new ArrayList<RcptCopyRequest>();

        for (RcptCopyRequest element : c) {
            l.add(element);
        }

        return list_.addAll(l);
    }

    @Override
    public void clear() {
        list_.clear();
    }

    @Override
    public boolean contains(Object o) {
        return list_.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return list_.containsAll(c);
    }

    @Override
    public boolean equals(Object argOther) {
        if (!(argOther instanceof RcptCopyRequestList)) {
            return false;
        }

        RcptCopyRequestList other = (RcptCopyRequestList) argOther;

        return other.list_.equals(list_);
    }

    public RcptCopyRequest get(int index) {
        return list_.get(index);
    }

    @Override
    public int hashCode() {
        return list_.hashCode();
    }

    @Override
    public boolean isEmpty() {
        return list_.isEmpty();
    }

    @Override
    public Iterator<RcptCopyRequest> iterator() {
        return list_.iterator();
    }

    @Override
    public boolean remove(Object o) {
        return list_.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return list_.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return list_.retainAll(c);
    }

    @Override
    public int size() {
        return list_.size();
    }

    @Override
    public Object[] toArray() {
        return list_.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return list_.toArray(a);
    }
}
