/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.sql.language.Delete: the start of a DELETE query.
 */
package com.raizlabs.android.dbflow.sql.language;

public class Delete {

    Delete() {
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>("DELETE", table);
    }
}
