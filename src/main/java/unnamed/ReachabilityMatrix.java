/*
 * Holds a directed reachability relation over a fixed set of objects as a 0/1 matrix indexed by
 * constructor-array position; link adds an edge, computeClosure makes it transitive, isLinked
 * reads it.
 */
package unnamed;

import android.util.SparseArray;

public class ReachabilityMatrix {

    public SparseArray<Object> items = new SparseArray<>();
    public int size;
    public int[][] reachable;

    public ReachabilityMatrix(Object[] items) {

        int i = 0;

        for (Object item : items) {
            this.items.put(i++, item);
        }

        size = items.length;
        reachable = new int[size][size];

        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++)
                reachable[x][y] = 0;
        }
    }

    public void link(Object x, Object y) {

        // indexOfValue compares with ==, so only the constructor's objects are found; any other
        // gives -1 and an index exception.
        int a = items.indexOfValue(x);
        int b = items.indexOfValue(y);

        reachable[a][b] = 1;
    }

    public boolean isLinked(Object x, Object y) {

        int a = items.indexOfValue(x);
        int b = items.indexOfValue(y);

        return reachable[a][b] == 1;
    }

    public void computeClosure() {

        // With links a→b and b→c, the pass through b sets a→c.
        for (int i = 0; i < size; i++)
            for (int x = 0; x < size; x++)
                if (reachable[x][i] != 0)
                    for (int y = 0; y < size; y++)
                        if (reachable[i][y] == 1)
                            reachable[x][y] = 1;
    }
}
