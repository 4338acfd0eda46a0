package dtv.util;

import java.util.Comparator;

/**
 * Orders comparable objects from greatest to least.
 */
public class ReverseComparator<T extends Comparable<? super T>> implements Comparator<T> {

    @Override
    public int compare(T argA, T argB) {
        // Swapping the arguments, rather than negating the result, stays correct when compareTo
        // returns Integer.MIN_VALUE.
        return argB.compareTo(argA);
    }
}
