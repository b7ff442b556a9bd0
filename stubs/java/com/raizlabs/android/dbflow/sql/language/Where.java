/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.sql.language.Where: a query with its conditions
 * (joined with AND), run on the table's database. Values always go as bound parameters.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {

    private final String start;
    private final Class<T> table;
    private final List<SQLOperator> conditions = new ArrayList<>();

    Where(String start, Class<T> table) {
        this.start = start;
        this.table = table;
    }

    public Where<T> and(SQLOperator condition) {
        conditions.add(condition);
        return this;
    }

    /**
     * The SQL text, e.g. "SELECT * FROM `ScanRecord` WHERE `buffer`=?".
     */
    public String getQuery() {
        // Unlike DBFlow, whose getQuery() writes each value into the SQL text, this stub leaves a
        // "?" per value and returns the values separately through getArgs(). Each call rebuilds
        // the text from the conditions.
        return buildQuery(new ArrayList<>());
    }

    /**
     * The values bound to the "?" of getQuery(), in order.
     */
    public List<Object> getArgs() {
        List<Object> args = new ArrayList<>();
        buildQuery(args);
        return args;
    }

    private String buildQuery(List<Object> args) {
        StringBuilder sql = new StringBuilder(start)
                .append(" FROM ").append(adapter().getTableName());
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 ? " WHERE " : " AND ");
            conditions.get(i).appendConditionToQuery(sql, args);
        }
        return sql.toString();
    }

    public List<T> queryList() {
        return query(getQuery(), getArgs());
    }

    /**
     * The first matching row, or null.
     */
    public T querySingle() {
        List<T> list = query(getQuery() + " LIMIT 1", getArgs());
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * For selectCountOf(): the number of matching rows.
     */
    public long count() {
        return count(database());
    }

    public long count(DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(getQuery());
        try {
            statement.bindAll(getArgs());
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    /**
     * For selectCountOf(): whether any row matches.
     */
    public boolean hasData(DatabaseWrapper wrapper) {
        return count(wrapper) > 0;
    }

    /**
     * For delete(): runs the statement.
     */
    public void execute() {
        DatabaseStatement statement = database().compileStatement(getQuery());
        try {
            statement.bindAll(getArgs());
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private List<T> query(String sql, List<Object> args) {
        ModelAdapter<T> adapter = adapter();
        List<T> result = new ArrayList<>();
        FlowCursor cursor = database().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                result.add(model);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private ModelAdapter<T> adapter() {
        return FlowManager.getModelAdapter(table);
    }

    private DatabaseWrapper database() {
        return adapter().getDatabaseDefinition().getWritableDatabase();
    }
}
