/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.sql.language.Operator: one comparison of a column
 * with a value, written as "`column`=?" (or "!=") with the value bound as a parameter.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.List;

public class Operator<T> implements SQLOperator {

    private final String columnName;
    private final String operation;
    private final T value;

    public Operator(String columnName, String operation, T value) {
        this.columnName = QueryBuilder.quoteIfNeeded(columnName);
        this.operation = operation;
        this.value = value;
    }

    /**
     * A null value is bound as NULL, so as in plain SQL "`column`=NULL" matches no row.
     */
    @Override
    public void appendConditionToQuery(StringBuilder sql, List<Object> args) {
        sql.append(columnName).append(operation).append('?');
        args.add(value);
    }
}
