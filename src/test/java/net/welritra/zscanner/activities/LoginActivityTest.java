/*
 * Exercises the login screen against the test server. A good login stores the scan program,
 * translations and events, then opens event selection for two events, or the scanner directly for
 * one or none. Each failure cause shows its own error dialog. The field hints hide while their
 * fields hold text, and opening the screen wipes the stored session and scan records. login and
 * next come from the shared test base.
 */
package net.welritra.zscanner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import net.welritra.zscanner.AppTestCase;
import net.welritra.zscanner.LocalStorage;
import net.welritra.zscanner.R;
import net.welritra.zscanner.models.Event;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void loginWithTwoEventsStoresTheProgramAndOpensEventSelection() throws Exception {
        // next waits for the login to start the following screen and builds it. That screen's
        // storage shows what the login saved.
        LocalStorage storage = next(login("scanner-1", "1234"), EventSelectionActivity_.class).mLocalStorage;
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("VIP", storage.getScanProgram().getBadgeTypes().get("bt1"));
        assertEquals("Ready to scan", storage.getTranslation("txt_ready"));
        assertEquals(2, storage.getEvents().size());
        // With two events the user must choose, so none is preselected.
        assertTrue(storage.getSelectedEvents().isEmpty());
    }

    @Test
    public void loginWithOneOrNoEventOpensTheScannerDirectly() throws Exception {
        ScannerActivity_ one = next(login("scanner-2", "5678"), ScannerActivity_.class);
        // With a single event the scanner opens in direct mode, with the event preselected and its
        // id passed as extraSelectedEvents.
        assertTrue(one.extraDirect);
        assertEquals("ev1", one.extraSelectedEvents);
        Event event = one.mLocalStorage.getEvents().get(0);
        assertEquals(1, one.mLocalStorage.getEvents().size());
        assertTrue(event.isSelected());
        // Empties the pending started-activity queue, so the second next() sees only what the
        // second login starts.
        shadowOf(one).clearNextStartedActivities();

        ScannerActivity_ none = next(login("scanner-3", "0000"), ScannerActivity_.class);
        assertTrue(none.extraDirect);
        // With no events there is nothing to preselect, so the extra is absent rather than empty.
        assertFalse(none.getIntent().hasExtra("extraSelectedEvents"));
    }

    @Test
    public void failedLoginsShowTheirErrors() throws Exception {
        // Unknown scanner ids and wrong PINs each get their own message. Once the server is
        // stopped, the error is the generic one; once the active network is also marked
        // disconnected, it becomes the offline message.
        assertEquals(string(R.string.err_device_unknown), errorOf("nobody", "1234"));
        assertEquals(string(R.string.err_wrong_pin), errorOf("scanner-1", "9999"));
        server.stop();
        assertEquals(string(R.string.err_undefined), errorOf("scanner-1", "1234"));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.DISCONNECTED));
        assertEquals(string(R.string.err_offline), errorOf("scanner-1", "1234"));
    }

    private static String errorOf(String scannerId, String pin) throws InterruptedException {
        // The last dialog is dismissed first, because dialogMessage() must report only this
        // attempt's error and the await below waits for a new one.
        Dialog previous = ShadowDialog.getLatestDialog();
        if (previous != null) {
            previous.dismiss();
        }
        LoginActivity_ login = login(scannerId, pin);
        await(() -> dialogMessage() != null);
        // A failed login must not start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        return dialogMessage();
    }

    @Test
    public void fieldHintsHideWhileFieldsHaveText() {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // Each pair holds a field's view id and the string id of its hint.
        int[][] fields = {{R.id.eTScanner, R.string.fld_user}, {R.id.eTPIN, R.string.fld_pin}};
        for (int[] field : fields) {
            EditText editText = login.findViewById(field[0]);
            assertEquals(string(field[1]), editText.getHint().toString());
            editText.setText("1");
            // The hint is emptied while the field has text and restored once it is cleared again.
            assertEquals("", editText.getHint().toString());
            editText.setText("");
            assertEquals(string(field[1]), editText.getHint().toString());
        }
    }

    @Test
    public void enteringTheScreenWipesSessionAndRecords() throws Exception {
        // First logs in fully and waits until records are loaded, so there is something for the
        // login screen to wipe.
        ScannerActivity_ scanner = next(login("scanner-2", "5678"), ScannerActivity_.class);
        await(() -> scanner.mScanRecordManager.findScanRecord("T1001") != null);
        assertNotNull(scanner.mScanRecordManager.findScanRecord("T1001"));

        // Building a new login screen must clear the loaded records, the scan program and the
        // event list.
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        assertNull(login.mScanRecordManager.findScanRecord("T1001"));
        assertNull(login.mLocalStorage.getScanProgram());
        assertNull(login.mLocalStorage.getEvents());
    }
}
