/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.sql.language.property.IProperty: a column of a
 * model's table.
 */
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {

    Class<?> getTable();

    /** The column name, backquoted. */
    String getQuery();
}
