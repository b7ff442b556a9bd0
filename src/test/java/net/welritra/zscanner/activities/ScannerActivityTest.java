/*
 * Exercises the scanner screen's main flows against the test server. These cover loading and
 * counters at startup, the title for several events, and scanning by keyboard input, camera and
 * hardware reader. They also cover how a code is cleaned before lookup, the order of status checks
 * and the error for each, elapsed-time wording for tickets scanned earlier, and codes with a
 * remote prefix that are scanned on the server. started, scan and pressEnter are shared with the
 * other activity tests.
 */
package net.welritra.zscanner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.mitac.lib.bcr.utils.BARCODE;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;

import net.welritra.zscanner.AppTestCase;
import net.welritra.zscanner.R;
import net.welritra.zscanner.handlers.SyncHandler;
import net.welritra.zscanner.models.ScanRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ScannerActivityTest extends AppTestCase {

    /**
     * Polls until the activity has started something for result and returns that first request.
     * The one-element array lets the lambda hand the captured value out.
     */
    static IntentForResult started(Activity from) throws InterruptedException {
        IntentForResult[] started = new IntentForResult[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /**
     * Feeds the code through onScan and expects the result screen's request code; the returned
     * intent carries the scan's extras.
     */
    static Intent scan(ScannerActivity_ scanner, String code) throws InterruptedException {
        scanner.onScan(code);
        IntentForResult result = started(scanner);
        assertEquals(ScannerActivity.REQUEST_ACTIVITY_SCANRESULT, result.requestCode);
        return result.intent;
    }

    /**
     * Sends Enter as a down event and then an up event, as a real key press would.
     */
    static void pressEnter(View input) {
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void startRegistersTheEventAndShowsReadyWithCounters() throws Exception {
        LoginActivity_ login = login("scanner-2", "5678");
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(login).getNextStartedActivity()) != null);
        ScannerActivity_ scanner;
        synchronized (server) { // holds the backend's answers back while the screen starts
            scanner = Robolectric.buildActivity(ScannerActivity_.class, intent[0]).setup().get();
            // While the server's answers are held back, the loading indicator must be showing.
            assertEquals(View.VISIBLE, scanner.loadingProgress.getVisibility());
        }
        // With one event, its name and subtitle are shown and the home button stays hidden.
        assertEquals("Concert", scanner.tvEventName.getText().toString());
        assertEquals("Main Hall", scanner.tvEventSub.getText().toString());
        assertEquals(View.INVISIBLE, scanner.ivHome.getVisibility());

        await(() -> "Ready to scan".equals(scanner.tvStatus.getText().toString()));
        assertEquals("Ready to scan", scanner.tvStatus.getText().toString());
        assertEquals(View.GONE, scanner.loadingProgress.getVisibility());
        assertEquals(View.GONE, scanner.tvEventName.getVisibility());
        assertTrue(scanner.mLocalStorage.getEvents().get(0).isLoaded());
        assertEquals("Anna de Vries", scanner.mScanRecordManager.findScanRecord("T1001").getCustomerName());
        // The first number rises by one for each accepted scan: it reads 3 / 7 after T1001 is
        // scanned in the qwerty test.
        assertEquals("2 / 7", scanner.tvBarcodesAmount.getText().toString());
        // Without the qwerty qualifier the keyboard input field is hidden.
        assertEquals(View.GONE, scanner.etInput.getVisibility());
        assertEquals(View.VISIBLE, scanner.paddingView.getVisibility());
        // Reads SyncHandler's private polling flag by reflection. Polling starts only after
        // loading, so the flag is awaited.
        Field polling = SyncHandler.class.getDeclaredField("mPollingEnabled");
        polling.setAccessible(true);
        await(() -> {
            try {
                return polling.getBoolean(scanner.mSyncHandler);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(polling.getBoolean(scanner.mSyncHandler));
    }

    @Test
    public void twoEventsShowMultipleEventsTitleAndTheHomeButton() throws Exception {
        EventSelectionActivity_ selection = next(login("scanner-1", "1234"), EventSelectionActivity_.class);
        ListView list = selection.listVEvents;
        // Picks both events before confirming the selection.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        selection.btnChooseEvents.performClick();
        ScannerActivity_ scanner = next(selection, ScannerActivity_.class);
        assertEquals(string(R.string.txt_multiple_events), scanner.tvEventName.getText().toString());
        assertEquals(View.VISIBLE, scanner.ivHome.getVisibility());
        // With both events chosen, the counters add up across them to 3 / 10.
        await(() -> "3 / 10".equals(scanner.tvBarcodesAmount.getText().toString()));
        assertEquals("3 / 10", scanner.tvBarcodesAmount.getText().toString());
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void readerScanOfAValidTicketAdvancesBuffersAndSyncsIt() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        assertEquals(View.VISIBLE, scanner.etInput.getVisibility());
        scanner.etInput.setText("T1001");
        pressEnter(scanner.etInput);
        IntentForResult result = started(scanner);
        assertEquals(ScanResultActivity_.class.getName(), result.intent.getComponent().getClassName());
        assertTrue(result.intent.getBooleanExtra("extraSuccess", false));
        ScanRecord record = result.intent.getParcelableExtra("extraScanRecord");
        assertEquals("scanned", record.getStatus());
        // The field is emptied after each scan, ready for the next code.
        assertEquals("", scanner.etInput.getText().toString());
        assertEquals("scanned", scanner.mScanRecordManager.findScanRecord("T1001").getStatus());
        await(() -> server.scanLog().contains("scanner-2 ev1:T1001 scanned"));
        assertTrue(server.scanLog().contains("scanner-2 ev1:T1001 scanned"));
        await(() -> "3 / 7".equals(scanner.tvBarcodesAmount.getText().toString()));
        assertEquals("3 / 7", scanner.tvBarcodesAmount.getText().toString());
        // Exactly one result screen is started for the scan.
        assertNull(shadowOf(scanner).getNextStartedActivityForResult());
    }

    @Test
    public void cameraAndHardwareReaderResultsAreScanned() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        // handleResult is the camera path and onScanned is the hardware reader path.
        scanner.handleResult(new Result("T1004", BarcodeFormat.QRCODE));
        assertEquals("T1004", started(scanner).intent.getStringExtra("extraBarcode"));

        scanner.onScanned(BARCODE.TYPE.CODE128, "T1002", 5);
        assertEquals("T1002", started(scanner).intent.getStringExtra("extraBarcode"));
        // A reader result within 300 ms of the previous one is dropped, even though the code
        // differs. Once about 1.3 s have passed, the same code is accepted.
        scanner.onScanned(BARCODE.TYPE.CODE128, "T1003", 5);
        settle(300);
        assertNull(shadowOf(scanner).getNextStartedActivityForResult());
        settle(1000);
        scanner.onScanned(BARCODE.TYPE.CODE128, "T1003", 5);
        assertEquals("T1003", started(scanner).intent.getStringExtra("extraBarcode"));
        settle(1100);
    }

    @Test
    public void onScanStripsReaderPrefixAndQuickScanLinks() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        // A leading "]=" is stripped. For a quick_scan link, the part after it is kept and cut at
        // the last "?": "T1002?src=mail" gives T1002 and "T1002?a?b" gives T1002?a. A link with no
        // "?" is passed on whole.
        assertEquals("T1002", scan(scanner, "]=T1002").getStringExtra("extraBarcode"));
        assertEquals("T1002", scan(scanner, "https://t.example/quick_scan/T1002?src=mail").getStringExtra("extraBarcode"));
        assertEquals("T1002?a", scan(scanner, "https://t.example/quick_scan/T1002?a?b").getStringExtra("extraBarcode"));
        assertEquals("https://t.example/quick_scan/T1002", scan(scanner, "https://t.example/quick_scan/T1002").getStringExtra("extraBarcode"));
    }

    @Test
    public void onScanChecksDeletedThenFinalThenValidThenInvalidThenNotFound() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        // T1003 is deleted, so it fails with "Ticket removed". T1001 is accepted the first time
        // and reported as already inside the second time. T1004 is invalid, and T9999 is not found
        // and carries no record extra.
        Intent deleted = scan(scanner, "T1003");
        assertFalse(deleted.getBooleanExtra("extraSuccess", true));
        assertEquals("Ticket removed", deleted.getStringExtra("extraError"));
        assertTrue(scan(scanner, "T1001").getBooleanExtra("extraSuccess", false));
        Intent again = scan(scanner, "T1001");
        assertFalse(again.getBooleanExtra("extraSuccess", true));
        assertTrue(again.getStringExtra("extraError").startsWith("Already inside the Main Hall\n"));
        assertEquals("Ticket not valid", scan(scanner, "T1004").getStringExtra("extraError"));
        Intent unknown = scan(scanner, "T9999");
        assertEquals("Ticket not found", unknown.getStringExtra("extraError"));
        assertNull(unknown.getParcelableExtra("extraScanRecord"));
    }

    @Test
    public void finalStatusTellsHowLongAgoTheTicketWasScanned() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        // T1002 already holds a scan time far enough back to read "More than half an hour ago".
        assertEquals("Already inside the Main Hall\nMore than half an hour ago",
                scan(scanner, "T1002").getStringExtra("extraError"));
        // Worked offsets: -120 s puts the time two minutes ahead, which gives "Just now". 300 s
        // gives more than five minutes, 600 s gives about fifteen and 1800 s gives more than half
        // an hour.
        assertEquals("Already inside the Main Hall\nJust now", scannedAgo(scanner, -120));
        assertEquals("Already inside the Main Hall\nMore than five minutes ago", scannedAgo(scanner, 300));
        assertEquals("Already inside the Main Hall\nAbout fifteen minutes ago", scannedAgo(scanner, 600));
        assertEquals("Already inside the Main Hall\nMore than half an hour ago", scannedAgo(scanner, 1800));
        ScanRecord record = scanner.mScanRecordManager.findScanRecord("T1008");
        // With the scan time cleared, the error is only the first line, with no time phrase.
        record.setScannedAt("");
        record.save();
        assertEquals("Already inside the Main Hall", scan(scanner, "T1008").getStringExtra("extraError"));
    }

    private static String scannedAgo(ScannerActivity_ scanner, long seconds) throws InterruptedException {
        ScanRecord record = scanner.mScanRecordManager.findScanRecord("T1008");
        // Writes the time in the Dutch-locale, minute-precision format the record stores, so the
        // seconds within the minute are lost.
        record.setScannedAt(new SimpleDateFormat("EE dd MMM yyyy, HH:mm", new Locale("nl"))
                .format(new Date(System.currentTimeMillis() - seconds * 1000)));
        record.save();
        return scan(scanner, "T1008").getStringExtra("extraError");
    }

    @Test
    public void codeWithARemotePrefixIsScannedOnTheServer() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        // A code with this prefix is scanned on the server. The record comes back in the intent
        // and is shown, but it is not stored locally.
        Intent accepted = scan(scanner, "RMT-0001");
        assertTrue(accepted.getBooleanExtra("extraSuccess", false));
        ScanRecord record = accepted.getParcelableExtra("extraScanRecord");
        assertEquals("Partner Guest One", record.getCustomerName());
        assertEquals("Partner Guest One", scanner.tvCustomerName.getText().toString());
        assertTrue(server.scanLog().contains("scanner-2 remote partner:RMT-0001 result_ok"));
        assertNull(scanner.mScanRecordManager.findScanRecord("RMT-0001"));

        // A repeat gets "Already scanned" and an unknown code gets "Ticket not found". Each
        // attempt adds a server log entry, three in all.
        Intent again = scan(scanner, "RMT-0001");
        assertFalse(again.getBooleanExtra("extraSuccess", true));
        assertEquals("Already scanned", again.getStringExtra("extraError"));
        assertEquals("Ticket not found", scan(scanner, "RMT-9999").getStringExtra("extraError"));
        assertEquals(3, server.scanLog().size());

        // With remote scanning switched off, the prefixed code is looked up locally only. It is
        // not found and the server log stays at three.
        scanner.mLocalStorage.getScanProgram().getConfig().setRemote(false);
        assertEquals("Ticket not found", scan(scanner, "RMT-0002").getStringExtra("extraError"));
        assertEquals(3, server.scanLog().size());
    }
}
