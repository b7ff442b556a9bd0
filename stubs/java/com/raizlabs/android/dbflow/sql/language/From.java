/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.sql.language.From: a query's table, before its
 * WHERE clause.
 */
package com.raizlabs.android.dbflow.sql.language;

public class From<T> {

    private final String start;
    private final Class<T> table;

    From(String start, Class<T> table) {
        this.start = start;
        this.table = table;
    }

    public Where<T> where(SQLOperator condition) {
        return new Where<>(start, table).and(condition);
    }
}
