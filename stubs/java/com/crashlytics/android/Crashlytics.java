/*
 * Stand-in for Crashlytics (com.crashlytics.android), the crash-reporting kit started through
 * Fabric.with(...). It reports nothing: the user identifier is ignored and logged exceptions are
 * dropped.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void logException(Throwable throwable) {
    }
}
