/*
 * Splash screen that sets up Crashlytics through Fabric once views are bound, then, after a delay,
 * either opens the login screen or, without a connection, shows an offline dialog that finishes
 * this activity.
 */
package net.welritra.zscanner.activities;

import android.content.DialogInterface;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import net.welritra.zscanner.Constants;
import net.welritra.zscanner.R;
import net.welritra.zscanner.util.DialogHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {
    @AfterViews
    protected void afterViews() {
        Fabric.with(this, new Crashlytics());
        continueApp();
    }

    /**
     * The delay comes from the UiThread annotation and is applied by the subclass override of
     * continueApp, so the call from afterViews returns at once.
     */
    @UiThread(delay = Constants.SHOW_SPLASH_TIME)
    protected void continueApp() {
        // The OK button of the offline dialog finishes this activity; when a connection is
        // present, the login screen is started instead.
        if (!hasInternetConnection(false)) {
            DialogHelper.makeOkDialog(this, "", getString(R.string.err_offline), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
        } else {
            LoginActivity_.intent(this).start();
        }
    }
}
