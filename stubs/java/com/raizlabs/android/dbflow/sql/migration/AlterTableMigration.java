/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.sql.migration.AlterTableMigration: a migration that
 * adds columns to a model's table. onPreMigrate() collects the addColumn calls, migrate() then runs
 * "ALTER TABLE `Table` ADD COLUMN `name` TYPE" for each column the table does not have yet.
 */
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AlterTableMigration<T> {

    private final Class<T> table;
    /** Pairs of (column name, type), in the order they were added. */
    private final List<String[]> columns = new ArrayList<>();

    public AlterTableMigration(Class<T> table) {
        this.table = table;
    }

    /** Subclasses call addColumn here. */
    public void onPreMigrate() {
    }

    public AlterTableMigration<T> addColumn(SQLiteType type, String columnName) {
        columns.add(new String[]{columnName, type.name()});
        return this;
    }

    public void migrate(DatabaseWrapper database) {
        String tableName = FlowManager.getModelAdapter(table).getTableName();
        List<String> existing = existingColumns(database, tableName);
        for (String[] column : columns) {
            if (existing.contains(column[0])) {
                continue;
            }
            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "
                    + QueryBuilder.quoteIfNeeded(column[0]) + " " + column[1]);
        }
        columns.clear();
    }

    private static List<String> existingColumns(DatabaseWrapper database, String tableName) {
        FlowCursor cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0",
                Collections.emptyList());
        try {
            return Arrays.asList(cursor.getColumnNames());
        } finally {
            cursor.close();
        }
    }
}
