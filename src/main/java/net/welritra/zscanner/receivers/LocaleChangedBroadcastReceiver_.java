/*
 * Runs the receiver at broadcast time: injects storage, lets the base receiver process the intent,
 * then calls localeChanged only for the locale-change action.
 */
package net.welritra.zscanner.receivers;

import android.content.Context;
import android.content.Intent;

import net.welritra.zscanner.LocalStorage_;

public final class LocaleChangedBroadcastReceiver_ extends LocaleChangedBroadcastReceiver {

    public static final String ACTIONS_LOCALE_CHANGED = "android.intent.action.LOCALE_CHANGED";

    private void init_(Context context) {
        mLocalStorage = LocalStorage_.getInstance_(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must come first, since localeChanged reads mLocalStorage and would otherwise find it
        // null.
        init_(context);
        super.onReceive(context, intent);
        if (ACTIONS_LOCALE_CHANGED.equals(intent.getAction())) {
            localeChanged();
        }
    }
}
