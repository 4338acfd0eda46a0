package dtv.hardware.posprinting;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Objects;

/**
 * Thread safe list of {@link PosPrintJob} objects. Entries beyond the optimal size are evicted once
 * they have expired, but only when a new entry is added.
 */
public class CompletedJobList {
    private final Collection<PosPrintJob> _impl;

    /**
     * Constructor providing optimal and eviction details.
     * @param argFixedSize minimum quantity of entries to be maintained beyond the eviction time
     * @param argEvictionAgeMs the minimum age of any {@linkplain PosPrintJob} instance that can be
     *                         evicted after being added to the list
     */
    public CompletedJobList(int argFixedSize, int argEvictionAgeMs) {
        // Every single call on the list is synchronized, but sequences of calls are not atomic as
        // a whole.
        _impl = Collections.synchronizedList(new Impl(argFixedSize, argEvictionAgeMs));
    }

    /**
     * Safely add a print job to the list.
     * @param argObject the print job to be added
     */
    public void add(PosPrintJob argObject) {
        _impl.add(argObject);
    }

    /**
     * Safely add any number of print job objects to the list
     * @param argObjects the objects to add.
     */
    public void addAll(Collection<PosPrintJob> argObjects) {
        _impl.addAll(argObjects);
    }

    /**
     * Safely clear this list entirely.
     */
    public void clear() {
        _impl.clear();
    }

    /**
     * Collect the contents of this list in a thread-safe manner.
     * @param argTarget the target to accept the current contents.
     */
    public void collect(Collection<PosPrintJob> argTarget) {
        // addAll iterates _impl while holding its lock, so a concurrent add cannot disturb
        // iteration.
        synchronized (_impl) {
            argTarget.addAll(_impl);
        }
    }

    /**
     * Description of a single entry and eviction hint
     */
    private static class Entry {
        private final long _expiration;
        private final PosPrintJob _job;

        private Entry(PosPrintJob argJob, long argMinimumEvictionMs) {
            _job = Objects.requireNonNull(argJob);
            // The expiration is fixed when the entry is created; later clock changes shift
            // eviction.
            _expiration = System.currentTimeMillis() + argMinimumEvictionMs;
        }

        private boolean isExpired() {
            return System.currentTimeMillis() > _expiration;
        }
    }

    /**
     * Extended List description
     */
    private static class Impl extends AbstractList<PosPrintJob> {
        private final int _minimumEvictionMs;
        private final int _optimalSize;
        private final LinkedList<Entry> _contents;

        private Impl(int argOptimalSize, int argMinimumEvictionMs) {
            _minimumEvictionMs = argMinimumEvictionMs;
            _optimalSize = argOptimalSize;
            _contents = new LinkedList<Entry>();
        }

        @Override
        public boolean add(PosPrintJob argObject) {
            _contents.add(new Entry(argObject, _minimumEvictionMs));
            // Eviction runs only on add, so an idle list keeps expired entries until the next add.
            evictEntries();
            return true;
        }

        @Override
        public void clear() {
            _contents.clear();
        }

        @Override
        public PosPrintJob get(int index) {
            return _contents.get(index)._job;
        }

        @Override
        public int size() {
            return _contents.size();
        }

        private void evictEntries() {
            while (size() > _optimalSize) {
                Entry entry = _contents.getFirst();
                // Eviction stops at the first unexpired entry. Entries are added in time order, so
                // later ones are usually also unexpired.
                if (!entry.isExpired()) {
                    break;
                } else {
                    _contents.removeFirst();
                }
            }
        }
    }
}
