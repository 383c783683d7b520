/*
 * Records SQL text and positional bind values in reusable slot arrays that start at index 1, then
 * replays them onto a statement. Instances come from a shared pool keyed by capacity. obtain takes
 * the smallest pooled instance that can hold the needed number of arguments, or builds a new one.
 * Callers set values with the bind methods, bindTo copies them onto a StatementBinder's statement,
 * and release puts the instance back in the pool.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PreparedQuery implements SqlQuery, SqlBinder {
    /**
     * Keyed by capacity, so two released instances of the same capacity share one entry, and the
     * later put replaces the earlier one.
     */
    public static final TreeMap<Integer, PreparedQuery> POOL = new TreeMap<>();

    public final int capacity;

    public volatile String sql;
    public int bindArgCount;

    public final int[] bindTypes;
    public final long[] longValues;
    public final double[] doubleValues;
    public final String[] stringValues;
    public final byte[][] blobValues;

    public PreparedQuery(int capacity) {
        this.capacity = capacity;
        // Arrays hold capacity + 1 slots because bind indexes start at 1; slot 0 is never used.
        bindTypes = new int[capacity + 1];
        longValues = new long[capacity + 1];
        doubleValues = new double[capacity + 1];
        stringValues = new String[capacity + 1];
        blobValues = new byte[capacity + 1][];
    }

    public static PreparedQuery obtain(String sql, int bindArgCount) {
        synchronized (POOL) {
            // ceilingEntry picks the smallest capacity at or above bindArgCount; for example, with
            // capacities 3 and 8 pooled, a request for 5 takes the 8-slot instance and binds only
            // 5 of its slots.
            Map.Entry<Integer, PreparedQuery> entry = POOL.ceilingEntry(bindArgCount);
            if (entry != null) {
                POOL.remove(entry.getKey());
                PreparedQuery preparedQuery = entry.getValue();
                preparedQuery.sql = sql;
                // Values left from an earlier use are not cleared, and bindTo reads slots
                // 1..bindArgCount, so every one of those slots must be bound again.
                preparedQuery.bindArgCount = bindArgCount;
                return preparedQuery;
            }
        }

        PreparedQuery preparedQuery = new PreparedQuery(bindArgCount);
        preparedQuery.sql = sql;
        preparedQuery.bindArgCount = bindArgCount;
        return preparedQuery;
    }


    @Override
    public String sql() {
         return sql;
    }

    // Bind types: 1 = null, 2 = long, 3 = double, 4 = string, 5 = blob
    @Override
    public void bindTo(SqlBinder statement) {
        for (int i = 1; i <= bindArgCount; i++) {
            // A slot type outside 1 to 5, such as 0 for a slot never bound, binds nothing at that
            // index.
            switch (bindTypes[i]) {
                case 1: {
                    ((StatementBinder) statement).statement.bindNull(i);
                    break;
                }

                case 2: {
                    long value = longValues[i];
                    ((StatementBinder) statement).statement.bindLong(i, value);
                    break;
                }

                case 3: {
                    double value = doubleValues[i];
                    ((StatementBinder) statement).statement.bindDouble(i, value);
                    break;
                }

                case 4: {
                    String value = stringValues[i];
                    ((StatementBinder) statement).statement.bindString(i, value);
                    break;
                }

                case 5: {
                    byte[] value = blobValues[i];
                    ((StatementBinder) statement).statement.bindBlob(i, value);
                    break;
                }
            }
        }
    }

    @Override
    public void close() {
        // ignore
    }

    public void bindLong(int index, long value) {
        bindTypes[index] = 2;
        longValues[index] = value;
    }

    public void bindNull(int index) {
        bindTypes[index] = 1;
    }

    public void bindString(int index, String value) {
        bindTypes[index] = 4;
        stringValues[index] = value;
    }

    public void release() {
        synchronized (POOL) {
            POOL.put(capacity, this);
            // Once more than 15 instances are pooled, the largest capacities are dropped until 10
            // remain; for example, 16 entries lose their 6 biggest.
            if (POOL.size() > 15) {
                int trimCount = POOL.size() - 10;
                Iterator<Integer> iterator = POOL.descendingKeySet().iterator();
                while (trimCount-- > 0) {
                    iterator.next();
                    iterator.remove();
                }
            }
        }
    }
}
