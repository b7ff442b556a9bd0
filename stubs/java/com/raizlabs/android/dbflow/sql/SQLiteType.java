/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.sql.SQLiteType: the SQLite column types a
 * migration can add.
 */
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    INTEGER,
    REAL,
    TEXT,
    BLOB
}
