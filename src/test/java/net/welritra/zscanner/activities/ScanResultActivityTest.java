/*
 * Exercises the result screen built from the intent that the scanner starts after a scan. A valid
 * ticket gives a green screen with the record's details; a failed one gives a red screen with the
 * error text. The screen closes itself after a delay with RESULT_CANCELED, and the scanner then
 * shows the last scan as a tinted overlay. A code entered while a failed result is showing is
 * returned with RESULT_OK and scanned by the scanner.
 */
package net.welritra.zscanner.activities;

import static net.welritra.zscanner.activities.ScannerActivityTest.pressEnter;
import static net.welritra.zscanner.activities.ScannerActivityTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.welritra.zscanner.AppTestCase;
import net.welritra.zscanner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScanResultActivityTest extends AppTestCase {

    private static int color(View view) {
        // Fails with a ClassCastException if the background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void validTicketShowsGreenWithDetailsClosesAndStaysAsOverlay() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        Intent intent = scan(scanner, "T1001");
        ScanResultActivity_ result = Robolectric.buildActivity(ScanResultActivity_.class, intent).setup().get();
        assertEquals(ContextCompat.getColor(result, R.color.green), color(result.vgBackground));
        // The screen marks success with "v" and failure with "x".
        assertEquals("v", result.tvResult.getText().toString());
        assertEquals("T1001", result.tvBarcode.getText().toString());
        assertEquals("Anna de Vries", result.tvCustomerName.getText().toString());
        assertEquals("Row 3, Seat 12", result.tvSeatGeography.getText().toString());
        assertEquals("VIP", result.tvBadge.getText().toString());
        assertEquals("Main Hall", result.tvTheater.getText().toString());
        assertEquals("Concert @ Main Hall", result.tvEvent.getText().toString());
        assertEquals("Early Bird", result.tvPromo.getText().toString());
        assertEquals("Balcony", result.tvBlock.getText().toString());

        // The screen is still open after one second; the await then waits for it to close by
        // itself.
        settle(1000);
        assertFalse(result.isFinishing());
        await(result::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());

        // Delivering the cancellation makes the scanner show the overlay, tinted transparent green
        // for a success, with the scanned customer's name.
        shadowOf(scanner).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, scanner.vgOverlay.getVisibility());
        assertEquals(View.VISIBLE, scanner.tvLastScanned.getVisibility());
        assertEquals(ContextCompat.getColor(scanner, R.color.transparentGreen), color(scanner.vgOverlay));
        assertEquals("Anna de Vries", scanner.tvCustomerName.getText().toString());
    }

    @Test
    public void failedScanShowsRedAndAScanWhileShowingIsHandedBack() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        Intent intent = scan(scanner, "T9999");
        ScanResultActivity_ result = Robolectric.buildActivity(ScanResultActivity_.class, intent).setup().get();
        assertEquals(ContextCompat.getColor(result, R.color.red), color(result.vgBackground));
        assertEquals("x", result.tvResult.getText().toString());
        assertEquals("Ticket not found", result.tvError.getText().toString());

        // Input on the failed screen finishes it with RESULT_OK and the code in its result data.
        // After that is handed back, the scanner starts a new result for T1004, which carries its
        // own error.
        result.etInput.setText("T1004");
        pressEnter(result.etInput);
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        shadowOf(scanner).receiveResult(intent, Activity.RESULT_OK, shadowOf(result).getResultIntent());
        Intent next = ScannerActivityTest.started(scanner).intent;
        assertEquals("T1004", next.getStringExtra("extraBarcode"));
        assertEquals("Ticket not valid", next.getStringExtra("extraError"));
    }
}
