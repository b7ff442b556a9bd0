/*
 * Listens for the system locale-change broadcast and asks LocalStorage to switch the app's
 * language.
 */
package net.welritra.zscanner.receivers;

import net.welritra.zscanner.LocalStorage;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.ReceiverAction;
import org.androidannotations.api.support.content.AbstractBroadcastReceiver;

@EReceiver
public class LocaleChangedBroadcastReceiver extends AbstractBroadcastReceiver {

    private static final String TAG = "LocaleChangedBroadcastReceiver";

    /**
     * Filled in by the generated subclass before the action method runs; it is not set by any
     * constructor here.
     */
    @Bean
    protected LocalStorage mLocalStorage;

    @ReceiverAction(actions = "android.intent.action.LOCALE_CHANGED")
    protected void localeChanged() {
        mLocalStorage.changeLanguage();
    }
}
