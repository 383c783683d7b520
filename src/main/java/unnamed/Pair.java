package unnamed;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Pair<A, B> implements Serializable {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Returns a string representation of the object.
     */
    @Override
    public String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Pair)) return false;
        Pair otherPair = (Pair) other;
        if (!Intrinsics.areEqual(this.first, otherPair.first)) return false;
        if (!Intrinsics.areEqual(this.second, otherPair.second)) return false;
        return true;
    }

    /**
     * Returns a hash code value for the object.
     */
    @Override
    public int hashCode() {
        A first = this.first;
        int firstHash = (first == null)?0: first.hashCode();
        B second = this.second;
        return firstHash * 31+((second == null)?0: second.hashCode());
    }
}
