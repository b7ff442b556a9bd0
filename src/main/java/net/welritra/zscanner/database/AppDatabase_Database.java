package net.welritra.zscanner.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import net.welritra.zscanner.models.ScanRecord;
import net.welritra.zscanner.models.ScanRecord_Table;

/**
 * This is generated code. Please do not modify
 */
public final class AppDatabase_Database extends DatabaseDefinition {

  public AppDatabase_Database() {
    addModelAdapter(new ScanRecord_Table(this));
    // Runs only when an existing database of an older version is upgraded to VERSION (2). A new
    // database gets the promo and seat columns from ScanRecord_Table's creation query instead.
    addMigration(2, new AppDatabase.PromoSeatinfoTheaterMigration(ScanRecord.class));
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return AppDatabase.class;
  }

  @Override
  public final String getDatabaseName() {
    return AppDatabase.NAME;
  }

  @Override
  public final int getDatabaseVersion() {
    return AppDatabase.VERSION;
  }
}
