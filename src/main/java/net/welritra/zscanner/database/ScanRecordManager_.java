/*
 * Holds the single shared ScanRecordManager. The first getInstance_ call builds it, and every
 * later call returns the same object. The view-change notifier is cleared while the instance is
 * built and restored afterwards.
 */
package net.welritra.zscanner.database;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScanRecordManager_ extends ScanRecordManager {

    private static ScanRecordManager_ instance_;
    private Context context_;

    private ScanRecordManager_(Context context) {
        context_ = context;
    }

    public static ScanRecordManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holding the application context instead of the caller's keeps this long-lived object
            // from keeping an Activity alive.
            instance_ = new ScanRecordManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
