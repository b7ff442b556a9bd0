/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.config.DatabaseDefinition: one database (name,
 * version, the model adapters of its tables, its migrations) opened through an
 * android.database.sqlite.SQLiteOpenHelper. A new database gets every adapter's creation query; an
 * upgrade from version old to new also runs the migrations registered for versions in (old, new].
 * The file is getDatabaseName() + ".db".
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class DatabaseDefinition {

    private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new LinkedHashMap<>();
    private final Map<Integer, List<AlterTableMigration<?>>> migrations = new TreeMap<>();
    private SQLiteOpenHelper helper;

    /** The class annotated with @Database. */
    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    protected void addModelAdapter(ModelAdapter<?> adapter) {
        modelAdapters.put(adapter.getModelClass(), adapter);
    }

    /** The migration runs when the database is upgraded past version - 1. */
    protected void addMigration(int version, AlterTableMigration<?> migration) {
        List<AlterTableMigration<?>> list = migrations.get(version);
        if (list == null) {
            list = new ArrayList<>();
            migrations.put(version, list);
        }
        list.add(migration);
    }

    public boolean hasModelAdapter(Class<?> table) {
        return modelAdapters.containsKey(table);
    }

    @SuppressWarnings("unchecked")
    public <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return (ModelAdapter<T>) modelAdapters.get(table);
    }

    /**
     * Closes a database opened before and opens this one against context (the file is opened on first
     * use).
     */
    synchronized void open(Context context) {
        close();
        helper = new OpenHelper(context, getDatabaseName() + ".db", getDatabaseVersion());
    }

    synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (helper == null) {
            throw new IllegalStateException("FlowManager.init(context) has not been called");
        }
        return new DatabaseWrapper(helper.getWritableDatabase());
    }

    /**
     * Runs transaction in one database transaction: all of its changes are kept, or none when it
     * throws.
     */
    public void executeTransaction(ITransaction transaction) {
        DatabaseWrapper database = getWritableDatabase();
        database.beginTransaction();
        try {
            transaction.execute(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context, String fileName, int version) {
            super(context, fileName, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(new DatabaseWrapper(db));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DatabaseWrapper database = new DatabaseWrapper(db);
            // Tables that a newer version added are created; existing ones stay as they are.
            createTables(database);
            for (Map.Entry<Integer, List<AlterTableMigration<?>>> entry : migrations.entrySet()) {
                int version = entry.getKey();
                if (version > oldVersion && version <= newVersion) {
                    for (AlterTableMigration<?> migration : entry.getValue()) {
                        migration.onPreMigrate();
                        migration.migrate(database);
                    }
                }
            }
        }

        private void createTables(DatabaseWrapper database) {
            for (ModelAdapter<?> adapter : modelAdapters.values()) {
                database.execSQL(adapter.getCreationQuery());
            }
        }
    }
}
