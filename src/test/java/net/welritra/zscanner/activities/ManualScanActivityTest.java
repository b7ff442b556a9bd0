/*
 * Exercises the manual entry screen that the scanner's manual-input icon opens. A typed code,
 * confirmed by button or by Enter, goes back to the scanner and is scanned as if read; back
 * cancels without scanning. open clicks the icon, checks the request and builds the screen.
 * deliver checks the screen has finished, hands its result back to the scanner and returns the
 * next screen the scanner starts.
 */
package net.welritra.zscanner.activities;

import static net.welritra.zscanner.activities.ScannerActivityTest.pressEnter;
import static net.welritra.zscanner.activities.ScannerActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.welritra.zscanner.AppTestCase;
import net.welritra.zscanner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ManualScanActivityTest extends AppTestCase {

    private static ManualScanActivity_ open(ScannerActivity_ scanner, IntentForResult[] request) throws InterruptedException {
        scanner.findViewById(R.id.ivManualInput).performClick();
        request[0] = started(scanner);
        assertEquals(ManualScanActivity_.class.getName(), request[0].intent.getComponent().getClassName());
        // Manual entry shares its request code with the result screen.
        assertEquals(ScannerActivity.REQUEST_ACTIVITY_SCANRESULT, request[0].requestCode);
        return Robolectric.buildActivity(ManualScanActivity_.class, request[0].intent).setup().get();
    }

    private static Intent deliver(ScannerActivity_ scanner, Intent request, ManualScanActivity_ manual) throws InterruptedException {
        assertTrue(manual.isFinishing());
        // Passes the manual screen's own result code and data back to the scanner's request.
        shadowOf(scanner).receiveResult(request, shadowOf(manual).getResultCode(), shadowOf(manual).getResultIntent());
        return started(scanner).intent;
    }

    @Test
    public void confirmByButtonOrEnterScansTheTypedCode() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        IntentForResult[] request = new IntentForResult[1];
        ManualScanActivity_ manual = open(scanner, request);
        manual.etInput.setText("T1004");
        manual.findViewById(R.id.btnConfirm).performClick();
        Intent result = deliver(scanner, request[0].intent, manual);
        assertEquals(ScanResultActivity_.class.getName(), result.getComponent().getClassName());
        assertEquals("T1004", result.getStringExtra("extraBarcode"));
        // T1004 is known but not valid, so the typed code leads to a failed result carrying its
        // error text.
        assertEquals("Ticket not valid", result.getStringExtra("extraError"));

        // A second round on the same scanner shows the screen can be reopened, and that Enter on
        // the input confirms just as the button does.
        manual = open(scanner, request);
        manual.etInput.setText("T1001");
        pressEnter(manual.etInput);
        assertTrue(deliver(scanner, request[0].intent, manual).getBooleanExtra("extraSuccess", false));
    }

    @Test
    public void backCancelsWithoutScanning() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        IntentForResult[] request = new IntentForResult[1];
        ManualScanActivity_ manual = open(scanner, request);
        manual.etInput.setText("T1001");
        manual.findViewById(R.id.btnBack).performClick();
        assertTrue(manual.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(manual).getResultCode());
        // A cancel with no data must start nothing within 200 ms, and T1001 stays new even though
        // it was typed.
        shadowOf(scanner).receiveResult(request[0].intent, Activity.RESULT_CANCELED, null);
        settle(200);
        assertNull(shadowOf(scanner).getNextStartedActivityForResult());
        assertEquals("new", scanner.mScanRecordManager.findScanRecord("T1001").getStatus());
    }
}
