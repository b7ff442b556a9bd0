/*
 * Exercises the timing rules of the scanner screen. The keep-screen-on flag is cleared once ten
 * minutes pass after the last scan. The camera permission is requested only after the screen has
 * stayed resumed past a second. A permanent refusal shows an error and stops further requests.
 * Clock replaces the AndroidAnnotations background executor for each test, so ten-minute tasks can
 * be fired on demand; the default executor is put back afterwards.
 */
package net.welritra.zscanner.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;

import net.welritra.zscanner.AppTestCase;
import net.welritra.zscanner.R;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class ScannerActivityScreenTest extends AppTestCase {

    /** The host's clock for background tasks: those due in ten minutes or more wait for tenMinutesPass(). */
    private static final class Clock extends ScheduledThreadPoolExecutor {
        /**
         * Maps each placeholder future handed to a caller to the task it stands for. Insertion
         * order keeps tasks running in the order they were scheduled.
         */
        private final Map<ScheduledFuture<?>, Runnable> later = new LinkedHashMap<>();

        Clock() {
            super(4);
        }

        @Override
        public synchronized ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
            // Delays under ten minutes run on the real schedule, such as the one-second waits. A
            // delay of exactly ten minutes or more is held back.
            if (unit.toMillis(delay) < TimeUnit.MINUTES.toMillis(10)) {
                return super.schedule(task, delay, unit);
            }
            // A no-op scheduled a day out gives the caller a real future it can cancel, while the
            // real task waits in the map.
            ScheduledFuture<?> future = super.schedule(() -> { }, 1, TimeUnit.DAYS);
            later.put(future, task);
            return future;
        }

        /** Runs the tasks still pending and returns how many there were. */
        synchronized int tenMinutesPass() {
            int ran = 0;
            for (Map.Entry<ScheduledFuture<?>, Runnable> entry : later.entrySet()) {
                // cancel(false) returns false for a future the caller has already cancelled, so
                // that task is skipped and not counted.
                if (entry.getKey().cancel(false)) {
                    // Runs the held task on a pool thread straight away.
                    execute(entry.getValue());
                    ran++;
                }
            }
            // Cleared so each call only sees tasks scheduled since the previous call.
            later.clear();
            return ran;
        }
    }

    private final Clock clock = new Clock();

    @Before
    public void useClock() {
        BackgroundExecutor.setExecutor(clock);
    }

    @After
    public void restoreExecutor() {
        // Puts back the shared default so later test classes are not affected. shutdownNow also
        // drops the day-long placeholders.
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        clock.shutdownNow();
    }

    private static boolean screenKeptOn(ScannerActivity_ scanner) {
        // Tests the keep-screen-on bit in the window's flags.
        return (scanner.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void screenStaysOnUntilTenMinutesAfterTheLastScan() throws Exception {
        ScannerActivity_ scanner = next(login("scanner-2", "5678"), ScannerActivity_.class);
        await(() -> scanner.mScanRecordManager.findScanRecord("T1001") != null);
        assertTrue(screenKeptOn(scanner));
        // Starting the scanner leaves exactly one ten-minute task pending. Running it clears the
        // flag on the UI thread, hence the await.
        assertEquals(1, clock.tenMinutesPass());
        await(() -> !screenKeptOn(scanner));
        assertFalse(screenKeptOn(scanner));

        // A scan sets the flag again at once. After two scans only one pending task still runs.
        scanner.handleResult(new Result("T1001", BarcodeFormat.QRCODE));
        assertTrue(screenKeptOn(scanner));
        scanner.handleResult(new Result("T1002", BarcodeFormat.QRCODE));
        assertEquals(1, clock.tenMinutesPass());
        await(() -> !screenKeptOn(scanner));
        assertFalse(screenKeptOn(scanner));
    }

    /**
     * Waits for the login to start the scanner, then builds the scanner to the resumed state. It
     * returns the controller so the test can drive pause and resume itself.
     */
    private static ActivityController<ScannerActivity_> scannerAfterLogin() throws InterruptedException {
        LoginActivity_ login = login("scanner-2", "5678");
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(ScannerActivity_.class, started[0]).setup();
    }

    @Test
    public void leavingWithinASecondOfResumeStartsNoCamera() throws Exception {
        ActivityController<ScannerActivity_> controller = scannerAfterLogin();
        // Pausing before a second has passed means no permission request has been made even after
        // 1100 ms. Resuming and staying past a second does trigger the CAMERA request.
        controller.pause();
        settle(1100);
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());

        controller.resume();
        settle(1100);
        assertEquals(Manifest.permission.CAMERA, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void cameraPermissionRefusedForGoodShowsTheError() throws Exception {
        ActivityController<ScannerActivity_> controller = scannerAfterLogin();
        ScannerActivity_ scanner = controller.get();
        PackageManager packageManager = scanner.getPackageManager();

        settle(1100);
        PermissionsRequest first = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, first.requestedPermissions[0]);
        // With the rationale flag set, a denial can still be asked again, so no error dialog
        // appears.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        scanner.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertNull(dialogMessage());

        controller.pause().resume();
        settle(1100);
        PermissionsRequest second = shadowOf(scanner).getLastRequestedPermission();
        // A new request object shows the permission was asked again after re-resuming.
        assertNotSame(first, second);
        // With the rationale flag cleared, a denial counts as final and the error dialog is shown.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        scanner.onRequestPermissionsResult(second.requestCode, second.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertEquals(string(R.string.txt_camera_permission_error), dialogMessage());

        controller.pause().resume();
        settle(1100);
        // After a final refusal, resuming makes no new request, so the last one is still the same
        // object.
        assertSame(second, shadowOf(scanner).getLastRequestedPermission());
    }
}
