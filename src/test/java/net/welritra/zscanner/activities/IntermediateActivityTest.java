/*
 * Exercises the confirmation screen that the scanner opens between scanning T1005 and showing its
 * result. The tests check the screen's labels and that confirming marks the record scanned and
 * syncs it to the server. They also check that an image URL extra is loaded into the logo, and
 * that declining leaves the record and counters untouched. page() drives the scanner to that
 * screen and checks its request. It keeps the started request in a one-element array so each test
 * can later hand the page's result back through the scanner's shadow.
 */
package net.welritra.zscanner.activities;

import static net.welritra.zscanner.activities.ScannerActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import net.welritra.zscanner.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class IntermediateActivityTest extends AppTestCase {

    /**
     * The array works as an out-parameter: the caller gets the page as the return value and the
     * captured request in request[0], whose intent it later passes to receiveResult.
     */
    private static IntermediateActivity_ page(ScannerActivity_ scanner, IntentForResult[] request) throws InterruptedException {
        scanner.onScan("T1005");
        request[0] = started(scanner);
        assertEquals(IntermediateActivity_.class.getName(), request[0].intent.getComponent().getClassName());
        assertEquals(ScannerActivity.REQUEST_ACTIVITY_IN_BETWEEN, request[0].requestCode);
        IntermediateActivity_ page = Robolectric.buildActivity(IntermediateActivity_.class, request[0].intent).setup().get();
        assertEquals("Check the visitor's ID", page.tvAction.getText().toString());
        assertEquals("ID OK", page.btnYes.getText().toString());
        assertEquals("No ID", page.btnNo.getText().toString());
        return page;
    }

    @Test
    public void yesCompletesTheScan() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        IntentForResult[] request = new IntentForResult[1];
        IntermediateActivity_ page = page(scanner, request);
        assertEquals("new", scanner.mScanRecordManager.findScanRecord("T1005").getStatus());
        page.btnYes.performClick();
        assertTrue(page.isFinishing());
        // The finished page's result does not reach the scanner by itself here, so it is delivered
        // by hand to the scanner's original request; only then does the scanner start the result
        // screen.
        shadowOf(scanner).receiveResult(request[0].intent, shadowOf(page).getResultCode(), null);
        IntentForResult result = started(scanner);
        assertEquals(ScanResultActivity_.class.getName(), result.intent.getComponent().getClassName());
        assertTrue(result.intent.getBooleanExtra("extraSuccess", false));
        assertEquals("scanned", scanner.mScanRecordManager.findScanRecord("T1005").getStatus());
        // Syncing to the backend runs off the main thread, so the server log is polled before the
        // assertion.
        await(() -> server.scanLog().contains("scanner-2 ev1:T1005 scanned"));
        assertTrue(server.scanLog().contains("scanner-2 ev1:T1005 scanned"));
    }

    @Test
    public void pageWithAnImageUrlShowsTheImage() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        scanner.onScan("T1005");
        // A real 4x4 PNG on disk gives the page a file URI it can actually decode; the extra is
        // added to the intent the scanner started, before the page is built from it.
        File png = File.createTempFile("page", ".png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        Intent intent = started(scanner).intent.putExtra("extraImageURL", png.toURI().toString());
        IntermediateActivity_ page = Robolectric.buildActivity(IntermediateActivity_.class, intent).setup().get();
        // The image loads asynchronously, so the drawable is polled rather than read straight
        // after setup.
        await(() -> page.ivLogo.getDrawable() != null);
        assertNotNull(page.ivLogo.getDrawable());
    }

    @Test
    public void noLeavesTheTicketUncountedAndAsksAgainOnTheNextScan() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        IntentForResult[] request = new IntentForResult[1];
        IntermediateActivity_ page = page(scanner, request);
        assertNull(page.ivLogo.getDrawable());
        page.btnNo.performClick();
        assertTrue(page.isFinishing());
        shadowOf(scanner).receiveResult(request[0].intent, shadowOf(page).getResultCode(), null);
        // Gives the scanner 200 ms to start anything; it must start nothing, and the counter stays
        // at 2 / 7 because nothing was counted.
        settle(200);
        assertNull(shadowOf(scanner).getNextStartedActivityForResult());
        assertEquals("new", scanner.mScanRecordManager.findScanRecord("T1005").getStatus());
        assertEquals("2 / 7", scanner.tvBarcodesAmount.getText().toString());
        // Scanning the same code again must bring the confirmation screen back rather than a
        // result, which page() asserts.
        page(scanner, request);
    }
}
