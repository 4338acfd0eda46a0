package dtv.util;

import java.util.LinkedList;

/**
 * A list that holds at most a fixed number of elements; adding to a full list drops the oldest.
 */
public class FixedList<E> extends LinkedList<E> {

    private static final long serialVersionUID = 1L;

    private final int maxSize_;

    public FixedList(int argMaxSize) {
        maxSize_ = argMaxSize;
    }

    @Override
    public boolean add(E argElement) {
        // Drops from the front until there is room. With a maximum of 3, adding 1, 2, 3 and 4
        // leaves [2, 3, 4].
        while (size() >= maxSize_) {
            removeFirst();
        }
        return super.add(argElement);
    }
}
