/*
 * Sets up Gson support for java.sql date types once, at class load, and only if the runtime
 * provides them. When java.sql.Date can be loaded, two DateType instances turn a parsed
 * java.util.Date into a java.sql.Date or a Timestamp, and the three factories are taken from
 * Gson's SqlTypesSupport. Otherwise every one of these fields stays null.
 */
package unnamed;

import java.sql.Date;
import java.sql.Timestamp;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DefaultDateTypeAdapter;
import com.google.gson.internal.sql.SqlTypesSupport;

public final class SqlDateTypeAdapters {
    public static TypeAdapterFactory dateFactory;
    public static TypeAdapterFactory timeFactory;
    public static TypeAdapterFactory timestampFactory;
    public static DefaultDateTypeAdapter.DateType<? extends java.util.Date> sqlDateType;
    public static DefaultDateTypeAdapter.DateType<? extends java.util.Date> timestampType;
    public static final boolean sqlTypesAvailable;

    static {
        boolean z = false;
        try {
            // Probing by name lets this class load where java.sql is absent; a
            // ClassNotFoundException just leaves the flag false.
            Class.forName("java.sql.Date");
            z = true;
        } catch (ClassNotFoundException ignored) {
        }
        sqlTypesAvailable = z;
        if (z) {
            sqlDateType = new DefaultDateTypeAdapter.DateType<Date>(Date.class) {
                @Override
                public Date deserialize(java.util.Date date) {
                    // Only the millisecond instant carries over; the Timestamp below is built from
                    // the same getTime value.
                    return new Date(date.getTime());
                }
            };
            timestampType = new DefaultDateTypeAdapter.DateType<Timestamp>(Timestamp.class) {
                @Override
                public Timestamp deserialize(java.util.Date date) {
                    return new Timestamp(date.getTime());
                }
            };
            dateFactory = SqlTypesSupport.DATE_FACTORY;
            timeFactory = SqlTypesSupport.TIME_FACTORY;
            timestampFactory = SqlTypesSupport.TIMESTAMP_FACTORY;
        } else {
            // Callers must test sqlTypesAvailable, or null-check, before using any of these
            // fields.
            sqlDateType = null;
            timestampType = null;
            dateFactory = null;
            timeFactory = null;
            timestampFactory = null;
        }
    }
}
