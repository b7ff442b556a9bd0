/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.sql.QueryBuilder: only the quoting of column and
 * table names.
 */
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    private QueryBuilder() {
    }

    /**
     * Wraps a name in backquotes ("delete" -> "`delete`"); a name that is already backquoted is
     * returned as it is.
     */
    public static String quoteIfNeeded(String name) {
        if (name == null) {
            return null;
        }
        if (name.length() >= 2 && name.startsWith("`") && name.endsWith("`")) {
            return name;
        }
        return "`" + name.replace("`", "``") + "`";
    }
}
