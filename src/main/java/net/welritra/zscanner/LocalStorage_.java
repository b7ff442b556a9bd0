/*
 * Lazily creates the single LocalStorage instance, bound to the application context rather than
 * the caller's, so it outlives any activity. The view-change notifier is set aside while it is
 * built and restored afterwards.
 */
package net.welritra.zscanner;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocalStorage_
        extends LocalStorage {

    private static LocalStorage_ instance_;
    private Context context;

    private LocalStorage_(Context context) {
        this.context = context;
    }

    public static LocalStorage_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier onViewChangedNotifier_previous = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LocalStorage_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_previous);
        }
        return instance_;
    }

    private void init_() {
    }

}
