/*
 * Orders int arrays in ascending order of their first element. The constructor ignores its
 * argument.
 */
package unnamed;

import java.util.Comparator;

public class IntArrayComparator implements Comparator<int[]> {
	public IntArrayComparator(ArraySorter arraySorter) {
	}

	@Override
	public int compare(int[] first, int[] second) {
		return first[0] - second[0];
	}
}
