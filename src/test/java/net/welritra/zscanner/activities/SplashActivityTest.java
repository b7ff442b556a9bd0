/*
 * Robolectric tests that start the app's launcher activity the way the system would, then move the
 * main looper's virtual clock to see what the splash screen does next. Online, the login screen
 * must start at exactly 1500 ms and not before. Offline, an error dialog appears, and its positive
 * button finishes the activity without starting another screen. Both tests resolve the activity
 * from the package's launch intent, so they fail if the launcher entry stops being a
 * SplashActivity_ subclass.
 */
package net.welritra.zscanner.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import com.orhanobut.hawk.Hawk;

import java.time.Duration;

import net.welritra.zscanner.AppTestCase;
import net.welritra.zscanner.R;
import net.welritra.zscanner.ZScannerApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTestCase {

    /**
     * Builds the activity named by the launch intent and runs it through setup(), so its create
     * and resume work has run before any clock is advanced. asSubclass throws ClassCastException
     * if the launcher class is not a SplashActivity_.
     */
    private static SplashActivity_ launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        return (SplashActivity_) Robolectric.buildActivity(cls.asSubclass(SplashActivity_.class), intent).setup().get();
    }

    @Test
    public void onlineStartOpensLoginAfterOneAndAHalfSeconds() throws Exception {
        // Checks that the run uses the app's own Application and that Hawk storage is built, so a
        // launch failure can be told apart from a setup failure.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZScannerApp);
        assertTrue(Hawk.isBuilt());
        SplashActivity_ splash = launch();
        // At 1450 ms nothing has started yet; the next 50 ms brings the total to exactly 1500 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1450));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(LoginActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumes the intent, so a second null proves only one screen was
        // started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineStartShowsErrOfflineWhoseOkClosesTheApp() throws Exception {
        // Removing the active network makes the device report no connection before the splash is
        // built.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity_ splash = launch();
        settle(1500);
        assertEquals(string(R.string.err_offline), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, so the finish it causes can be observed.
        shadowOf(getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
