package hu.torlarix.register.model;

import java.io.Serializable;

/**
 * Immutable pair that compares and hashes by its two values. Serializing it only succeeds if both
 * values are serializable.
 */
public class MPair<F, S> implements Serializable
{
    public final F first;
    public final S second;

    /**
     * Constructor for a Pair.
     *
     * @param first the first object in the Pair
     * @param second the second object in the pair
     */
    public MPair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Checks the two objects for equality by delegating to their respective equals() methods.
     *
     * @param o the object to which this object is to be compared
     * @return true if the given object is an MPair and both its first and second objects are equal to
     * the first and second objects respectively of this object
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MPair)) {
            return false;
        }
        MPair p = (MPair) o;
        return objectsEqual(p.first, first) && objectsEqual(p.second, second);
    }

    private static boolean objectsEqual(Object o1, Object o2) {
        // Two nulls are equal; a null and a non-null never are.
        return o1 == o2 || o1 != null && o1.equals(o2);
    }

    /**
     * Returns the hash code of the Pair.
     *
     * @return the XOR of the hashcodes of the two objects in the pair
     */
    @Override
    public int hashCode() {
        // XOR is symmetric, so (a, b) and (b, a) share a hash, and any pair of two equal values
        // hashes to 0.
        return ((first == null) ? 0 : first.hashCode()) ^
                ((second == null) ? 0 : second.hashCode());
    }

    /**
     * Returns the string representation of the object.
     *
     * @return the string consisting of the first, an arrow (->), and the second object.
     */
    @Override
    public String toString() {
        return "MPair{" + first + "->" + second + "}";
    }

    /**
     * Convenience method for creating an appropriately typed Pair.
     * @param a the first object in the Pair
     * @param b the second object in the pair
     * @return an MPair that is templatized with the types of a and b
     */
    public static <A, B> MPair <A, B> create(A a, B b) {
        return new MPair<A, B>(a, b);
    }
}
