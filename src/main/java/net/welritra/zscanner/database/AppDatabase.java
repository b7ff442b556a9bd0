/*
 * Declares the DBFlow database by name and schema version. It registers an ALTER TABLE migration
 * that adds four text columns to the ScanRecord table when an older database is upgraded to
 * version 2.
 */
package net.welritra.zscanner.database;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.annotation.Migration;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import net.welritra.zscanner.models.ScanRecord;

@Database(name = AppDatabase.NAME, version = AppDatabase.VERSION)
public class AppDatabase {
    public static final String NAME = "AppDatabase";

    // Increment version whenever you have db-changes!
    // Then implement a Migration(see example down below)
    public static final int VERSION = 2;

    /**
     * Alter-Migration adding the promo, seat info and theater columns.
     */
    @Migration(version = VERSION, database = AppDatabase.class)
    public static class PromoSeatinfoTheaterMigration extends AlterTableMigration<ScanRecord> {

        /**
         * DBFlow passes in the table class; handing it to super ties the column additions to the
         * ScanRecord table.
         */
        public PromoSeatinfoTheaterMigration(Class<ScanRecord> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // Columns are queued in onPreMigrate, which DBFlow calls before migrate runs the
            // queued ALTER TABLE statements. The new TEXT columns have no default, so existing
            // rows read null in all four.
            addColumn(SQLiteType.TEXT, "promo");
            addColumn(SQLiteType.TEXT, "seatBlock");
            addColumn(SQLiteType.TEXT, "seatGeography");
            addColumn(SQLiteType.TEXT, "theater");
        }
    }
}
