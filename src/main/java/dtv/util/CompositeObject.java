/*
 * Keeps a fixed array of parts and builds equality, hashing and text from it, so subclasses such
 * as pairs and triples can serve as map or set keys. The static make methods pick the pair or
 * triple form by argument count, and the subclasses read their parts back by position.
 */
package dtv.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An immutable tuple usable as a map key: equal when the class and all parts are equal.
 */
public abstract class CompositeObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object[] parts_;

    protected CompositeObject(Object... argParts) {
        parts_ = argParts;
    }

    /** @return a pair */
    public static <A, B> TwoPiece<A, B> make(A argA, B argB) {
        return new TwoPiece<>(argA, argB);
    }

    /** @return a triple */
    public static <A, B, C> ThreePiece<A, B, C> make(A argA, B argB, C argC) {
        return new ThreePiece<>(argA, argB, argC);
    }

    @Override
    public boolean equals(Object argOther) {
        // Comparing getClass() instead of using instanceof means a pair and a triple, or two
        // different subclasses, are never equal even with the same parts. Arrays.equals compares
        // parts one by one with their own equals and allows nulls.
        return argOther != null && argOther.getClass() == getClass()
                && Arrays.equals(parts_, ((CompositeObject) argOther).parts_);
    }

    @Override
    public int hashCode() {
        // This agrees with equals: equal part arrays give equal hashes. The class is not part of
        // the hash.
        return Arrays.hashCode(parts_);
    }

    @Override
    public String toString() {
        return Arrays.toString(parts_);
    }

    /** A pair. */
    public static class TwoPiece<A, B> extends CompositeObject {
        private static final long serialVersionUID = 1L;

        public TwoPiece(A argA, B argB) {
            super(argA, argB);
        }

        @SuppressWarnings("unchecked")
        public A a() {
            // Slot 0 holds the first constructor argument and slot 1 the second. The casts are
            // unchecked and rely on the constructor's generic types.
            return (A) super.parts_[0];
        }

        @SuppressWarnings("unchecked")
        public B b() {
            return (B) super.parts_[1];
        }
    }

    /** A triple. */
    public static class ThreePiece<A, B, C> extends CompositeObject {
        private static final long serialVersionUID = 1L;

        public ThreePiece(A argA, B argB, C argC) {
            super(argA, argB, argC);
        }
    }
}
