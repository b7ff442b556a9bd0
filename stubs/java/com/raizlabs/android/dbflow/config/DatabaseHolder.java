/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.config.DatabaseHolder: the list of an app's
 * database definitions. The app's subclass GeneratedDatabaseHolder (same package, project code) adds
 * them; FlowManager loads it by that name.
 */
package com.raizlabs.android.dbflow.config;

import java.util.ArrayList;
import java.util.List;

public abstract class DatabaseHolder {

    private final List<DatabaseDefinition> definitions = new ArrayList<>();

    protected void addDatabaseDefinition(DatabaseDefinition definition) {
        definitions.add(definition);
    }

    public List<DatabaseDefinition> getDatabaseDefinitions() {
        return definitions;
    }
}
