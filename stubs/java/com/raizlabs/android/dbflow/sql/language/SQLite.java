/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.sql.language.SQLite: the entry points of the query
 * builder (select, selectCountOf, delete).
 */
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {

    private SQLite() {
    }

    /** SELECT * FROM ... */
    public static Select select() {
        return new Select("SELECT *");
    }

    /** SELECT COUNT(*) FROM ... */
    public static Select selectCountOf() {
        return new Select("SELECT COUNT(*)");
    }

    /** DELETE FROM ... */
    public static Delete delete() {
        return new Delete();
    }
}
