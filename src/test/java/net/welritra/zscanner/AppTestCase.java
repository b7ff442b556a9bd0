package net.welritra.zscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.welritra.zscanner.activities.LoginActivity_;
import net.welritra.zscanner.activities.ScannerActivity_;
import net.welritra.zscanner.database.ScanRecordManager_;
import net.welritra.zscanner.handlers.APIHandler_;
import net.welritra.zscanner.handlers.SyncHandler;
import net.welritra.zscanner.handlers.SyncHandler_;
import net.welritra.zscanner.handlers.UserHandler_;
import net.welritra.zscanner.rest.RestHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for the tests: a fresh backend stand-in on 127.0.0.1 for each test, the app
 * pointed at it through zscanner.api.root, and the app's singletons dropped between tests as a new
 * process would (Robolectric keeps static fields across tests in one JVM).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static final Class<?>[] SINGLETONS = {APIHandler_.class, UserHandler_.class, SyncHandler_.class,
            ScanRecordManager_.class, LocalStorage_.class, RestHelper_.class};

    protected BackendServer server;

    @Before
    public void startHost() throws Exception {
        server = BackendServer.start(0, Paths.get("stubs/backend-data.json"));
        System.setProperty("zscanner.api.root", server.rootUrl());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopHost() throws Exception {
        for (Class<?> cls : SINGLETONS) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    Object instance = field.get(null);
                    if (instance instanceof SyncHandler) {
                        Field polling = SyncHandler.class.getDeclaredField("mPollingEnabled");
                        polling.setAccessible(true);
                        polling.setBoolean(instance, false);
                    }
                    field.set(null, null);
                }
            }
        }
        BackgroundExecutor.cancelAll("poll", true);
        BackgroundExecutor.cancelAll("keepScreenOn", true);
        BackgroundExecutor.cancelAll("", true);
        server.stop();
    }

    /** Lets the main looper's clock run for the given time while background tasks work. */
    protected static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity of the expected class that the given one started, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> {
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (intent.getComponent().getClassName().equals(expected.getName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        assertNotNull("no " + expected.getSimpleName() + " started by " + from.getClass().getSimpleName(), started[0]);
        return expected.cast(Robolectric.buildActivity(expected, started[0]).setup().get());
    }

    /** Logs in as scanner-2 (one event) and returns its scanner once registration is done. */
    protected static ScannerActivity_ readyScanner() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScannerActivity_ scanner = next(login("scanner-2", "5678"), ScannerActivity_.class);
        TextView status = scanner.findViewById(R.id.tvStatus);
        await(() -> "Ready to scan".equals(status.getText().toString()));
        assertEquals("Ready to scan", status.getText().toString());
        while (shadowOf(scanner).getNextStartedActivityForResult() != null) {
            continue;
        }
        return scanner;
    }

    /** Logs in on a fresh login screen and returns it once the next screen has been started. */
    protected static LoginActivity_ login(String scannerId, String pin) throws InterruptedException {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((TextView) login.findViewById(R.id.eTScanner)).setText(scannerId);
        ((TextView) login.findViewById(R.id.eTPIN)).setText(pin);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** The message of the dialog showing now, or null (also while only the loading dialog shows). */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }
}
