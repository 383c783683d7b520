/*
 * Describes one column filter: a column name, a value and an integer operator code.
 */
package unnamed;

import com.j256.ormlite.stmt.SelectArg;

public class ColumnCondition {
    public String columnName;
    public Object value;
    public int operator;

    public ColumnCondition(String columnName, Object value, int operator) {
        this.columnName = columnName;
        // Strings are wrapped in an ORMLite SelectArg so they are bound as a query argument. Other
        // values are kept as they are.
        if (value instanceof String) {
            SelectArg selectArg = new SelectArg(value);
            this.value = selectArg;
        } else {
            this.value = value;
        }
        this.operator = operator;
    }
}
