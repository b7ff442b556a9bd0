/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.annotation.Database: marks the class that names a
 * database and its version. Nothing reads it at run time; the matching definition is written by hand
 * (see net.welritra.zscanner.database.AppDatabase_Database).
 */
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface Database {
    String name();

    int version();
}
