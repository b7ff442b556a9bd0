/*
 * Tests logout from the scanner screen. A confirm dialog comes first, and cancelling it keeps
 * everything. Confirming clears the records and stored state and returns to login, with a second
 * warning when unsynced scans remain.
 */
package net.welritra.zscanner.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;

import net.welritra.zscanner.AppTestCase;
import net.welritra.zscanner.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BaseActivityTest extends AppTestCase {

    /**
     * Clicks a button of the latest dialog and idles the main looper, so its handler runs before
     * the next check.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void clickLogout(Activity activity) {
        activity.findViewById(R.id.ivLogout).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Drains every started intent and keeps the last one for LoginActivity_, or null if there is
     * none. The intents read here are consumed, so a later call sees only newer ones.
     */
    private static Intent loginStarted(Activity activity) {
        Intent login = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && LoginActivity_.class.getName().equals(i.getComponent().getClassName())) {
                login = i;
            }
        }
        return login;
    }

    private static void assertLoggedOut(ScannerActivity_ scanner) {
        Intent login = loginStarted(scanner);
        // The flags must equal CLEAR_TOP and SINGLE_TOP, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, login.getFlags());
        assertNull(scanner.mScanRecordManager.findScanRecord("T1002"));
        assertNull(scanner.mLocalStorage.getScanProgram());
        assertNull(scanner.mLocalStorage.getEvents());
    }

    @Test
    public void logoutAsksThenClearsRecordsAndStorageAndShowsLogin() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        clickLogout(scanner);
        assertEquals(string(R.string.txt_logout_message), dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(dialogMessage());
        assertNotNull(scanner.mLocalStorage.getScanProgram());
        assertNull(loginStarted(scanner));

        clickLogout(scanner);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut(scanner);
    }

    @Test
    public void logoutWithUnsyncedScansAsksAgain() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        // With the server stopped the scan cannot sync, so it stays in the buffer and the logout
        // meets unsynced data.
        server.stop();
        scanner.handleResult(new Result("T1001", BarcodeFormat.QRCODE));
        settle(1000);
        assertEquals(1, scanner.mScanRecordManager.getBufferSize());

        clickLogout(scanner);
        answer(DialogInterface.BUTTON_POSITIVE);
        // With one buffered scan, confirming once is not enough: a buffer warning comes instead of
        // the login, and only a second yes logs out.
        assertEquals(string(R.string.txt_logout_buffer_warning), dialogMessage());
        assertNull(loginStarted(scanner));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut(scanner);
    }
}
