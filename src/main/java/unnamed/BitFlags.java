/*
 * Holds a static three-slot boolean array and a bitmask subset test.
 */
package unnamed;

public class BitFlags {

    public static boolean[] flagSlots = new boolean[3];

    public static final boolean containsFlags(int containerFlags, int testFlags) {
        return (containerFlags & testFlags) == testFlags;
    }

}
