/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.sql.language.SQLOperator: a condition that writes
 * itself into a WHERE clause, with "?" for each value and the values in order in args.
 */
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {

    void appendConditionToQuery(StringBuilder sql, List<Object> args);
}
