package unnamed;

/**
 * Small helpers for raw SQL fragments used with ORMLite's Where.raw.
 */
public final class SqlHelper {

    private SqlHelper() {
    }

    /**
     * The column as `table`.`column`, both names escaped the way ORMLite escapes them for SQLite,
     * so reserved words such as order and table work as table names.
     */
    public static String qualify(String table, String column) {
        return "`" + table + "`.`" + column + "`";
    }
}
