/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.config.FlowManager: finds the app's database
 * definitions and opens them. The definitions come from the class
 * com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder, which the app provides (a DatabaseHolder
 * subclass with a no-argument constructor); it is loaded by that name on first use.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FlowManager {

    static final String DATABASE_HOLDER_CLASS = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";

    private static DatabaseHolder holder;

    private FlowManager() {
    }

    /**
     * Opens every database against context. Calling it again (for instance with a new Application)
     * closes the databases opened before and reopens them against the new context.
     */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (DatabaseDefinition definition : holder().getDatabaseDefinitions()) {
            definition.open(appContext);
        }
    }

    /** The definition of the database whose @Database class is databaseClass. */
    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        for (DatabaseDefinition definition : holder().getDatabaseDefinitions()) {
            if (definition.getAssociatedDatabaseClassFile() == databaseClass) {
                return definition;
            }
        }
        throw new IllegalArgumentException("No database definition for " + databaseClass.getName());
    }

    /** The adapter of table, from whichever database holds it. */
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        for (DatabaseDefinition definition : holder().getDatabaseDefinitions()) {
            if (definition.hasModelAdapter(table)) {
                return definition.getModelAdapterForTable(table);
            }
        }
        throw new IllegalArgumentException("No model adapter for " + table.getName());
    }

    private static synchronized DatabaseHolder holder() {
        if (holder == null) {
            try {
                holder = (DatabaseHolder) Class.forName(DATABASE_HOLDER_CLASS, true, FlowManager.class.getClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot load " + DATABASE_HOLDER_CLASS, e);
            }
        }
        return holder;
    }
}
