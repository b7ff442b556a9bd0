package com.raizlabs.android.dbflow.config;

import net.welritra.zscanner.database.AppDatabase_Database;

/**
 * This is generated code. Please do not modify
 * <p>
 * FlowManager loads this class by its name and takes the app's databases from it.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

  public GeneratedDatabaseHolder() {
    addDatabaseDefinition(new AppDatabase_Database());
  }
}
