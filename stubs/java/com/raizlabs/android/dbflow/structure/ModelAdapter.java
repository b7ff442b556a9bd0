/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.structure.ModelAdapter: a table's description
 * (written by a subclass such as ScanRecord_Table) and the saving and deleting of its models. A model
 * is the row that matches getPrimaryConditionClause: save updates that row when exists() finds it and
 * inserts one otherwise; delete removes it.
 */
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ModelAdapter<T> {

    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public DatabaseDefinition getDatabaseDefinition() {
        return databaseDefinition;
    }

    public abstract Class<T> getModelClass();

    public abstract T newInstance();

    @SuppressWarnings("rawtypes")
    public abstract Property getProperty(String name);

    public abstract IProperty[] getAllColumnProperties();

    /** Column values keyed by backquoted column name. */
    public abstract void bindToInsertValues(ContentValues values, T model);

    /** Binds the "?" of getCompiledStatementQuery(), shifted by start. */
    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void loadFromCursor(FlowCursor cursor, T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract OperatorGroup getPrimaryConditionClause(T model);

    /** The INSERT statement with a "?" per column. */
    public abstract String getCompiledStatementQuery();

    /** The CREATE TABLE statement. */
    public abstract String getCreationQuery();

    /** The backquoted table name. */
    public abstract String getTableName();

    public boolean save(T model) {
        return save(model, databaseDefinition.getWritableDatabase());
    }

    /**
     * Updates the row matching the primary condition, or inserts a new one when there is none.
     */
    public boolean save(T model, DatabaseWrapper wrapper) {
        if (exists(model, wrapper)) {
            return update(model, wrapper);
        }
        return insert(model, wrapper) != -1;
    }

    /** Returns the new row id, or -1. */
    public long insert(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(getCompiledStatementQuery());
        try {
            bindToInsertStatement(statement, model, 0);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /**
     * UPDATE `Table` SET `column`=?,... WHERE (primary condition). True when a row changed.
     */
    public boolean update(T model, DatabaseWrapper wrapper) {
        ContentValues values = new ContentValues();
        bindToInsertValues(values, model);
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE ").append(getTableName()).append(" SET ");
        boolean first = true;
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (!first) {
                sql.append(',');
            }
            first = false;
            sql.append(QueryBuilder.quoteIfNeeded(entry.getKey())).append("=?");
            args.add(entry.getValue());
        }
        sql.append(" WHERE ");
        getPrimaryConditionClause(model).appendConditionToQuery(sql, args);
        return executeUpdateDelete(wrapper, sql.toString(), args) > 0;
    }

    public boolean delete(T model) {
        return delete(model, databaseDefinition.getWritableDatabase());
    }

    /**
     * DELETE FROM `Table` WHERE (primary condition). True when a row was removed.
     */
    public boolean delete(T model, DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(getTableName()).append(" WHERE ");
        getPrimaryConditionClause(model).appendConditionToQuery(sql, args);
        return executeUpdateDelete(wrapper, sql.toString(), args) > 0;
    }

    private static int executeUpdateDelete(DatabaseWrapper wrapper, String sql, List<Object> args) {
        DatabaseStatement statement = wrapper.compileStatement(sql);
        try {
            statement.bindAll(args);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }
}
