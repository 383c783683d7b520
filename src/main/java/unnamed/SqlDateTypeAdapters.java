package unnamed;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Holds adapters for the java.sql date types. Every field is null when those classes cannot be
 * loaded, so check sqlTypesAvailable first.
 */
public final class SqlDateTypeAdapters {
    public static TypeAdapterFactory dateFactory;
    public static TypeAdapterFactory timeFactory;
    public static TypeAdapterFactory timestampFactory;
    public static DateFormatAdapter.ClassAdapterFactory<? extends java.util.Date> sqlDateType;
    public static DateFormatAdapter.ClassAdapterFactory<? extends java.util.Date> timestampType;
    public static final boolean sqlTypesAvailable;

    static {
        boolean z = false;
        try {
            // Probing by name keeps this class loadable on runtimes that lack the java.sql
            // classes.
            Class.forName("java.sql.Date");
            z = true;
        } catch (ClassNotFoundException ignored) {
        }
        sqlTypesAvailable = z;
        if (z) {
            sqlDateType = new DateFormatAdapter.ClassAdapterFactory<Date>(Date.class) {
                @Override
                public Date convert(java.util.Date date) {
                    // The SQL value keeps the same epoch milliseconds as the given date.
                    return new Date(date.getTime());
                }
            };
            timestampType = new DateFormatAdapter.ClassAdapterFactory<Timestamp>(Timestamp.class) {
                @Override
                public Timestamp convert(java.util.Date date) {
                    return new Timestamp(date.getTime());
                }
            };
            dateFactory = TimeTypeFactory.FACTORY;
            timeFactory = TimeAdapterFactory.FACTORY;
            timestampFactory = TimestampAdapterFactory.FACTORY;
        } else {
            sqlDateType = null;
            timestampType = null;
            dateFactory = null;
            timeFactory = null;
            timestampFactory = null;
        }
    }
}
