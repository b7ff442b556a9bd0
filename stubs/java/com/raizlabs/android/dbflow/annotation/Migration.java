/*
 * Stand-in for DBFlow's com.raizlabs.android.dbflow.annotation.Migration: marks a migration class with
 * the database version it upgrades to. Nothing reads it at run time; the database definition registers
 * the migration itself.
 */
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface Migration {
    int version();

    Class<?> database();
}
