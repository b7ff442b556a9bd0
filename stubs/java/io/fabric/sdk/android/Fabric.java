/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting SDK's entry point. with(...)
 * would start the given kits and connect to the reporting service; here it does nothing, so
 * nothing is reported and nothing leaves the host.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
