/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.sql.language.Select: the start of a SELECT query.
 */
package com.raizlabs.android.dbflow.sql.language;

public class Select {

    private final String start;

    Select(String start) {
        this.start = start;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(start, table);
    }
}
