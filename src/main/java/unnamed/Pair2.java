package unnamed;

import androidx.core.util.ObjectsCompat;

/**
 * Holds two values, either of which may be null.
 */
public class Pair2<F, S> {
    
    public final F first;
    
    /** Second object in the pair. */
    public final S second;

    /**
     * Constructor for a Pair.
     *
     * @param first the first object in the Pair
     * @param second the second object in the pair
     */
    public Pair2(final F first, final S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(final Object o) {
        // Type arguments are not compared, so pairs with equal members are equal whatever their
        // declared types.
        if (!(o instanceof Pair2)) {
            return false;
        }
        Pair2 other = (Pair2) o;
        return ObjectsCompat.equals(other.first, first)
                && ObjectsCompat.equals(other.second, second);
    }
    
    @Override
    public int hashCode() {
        // XOR keeps this consistent with equals. (a, b) and (b, a) share a hash, and any (x, x)
        // hashes to 0.
        return (first == null ? 0 : first.hashCode()) 
                ^ (second == null ? 0 : second.hashCode());
    }
    
    @Override
    public String toString() {
        return StringUtils.newBuilder("Pair{")
                .append(first)
                .append(" ")
                .append(second)
                .append("}").toString();
    }
}
