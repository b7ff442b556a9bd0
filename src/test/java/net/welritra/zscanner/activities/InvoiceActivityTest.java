/*
 * Exercises the invoice screen, which scanning an invoice code opens. It lists the records the
 * invoice covers, lets the user pick selectable rows one by one or by a select-all link, and
 * returns the chosen ones to the scanner. The scanner then syncs those to the server. scanInvoice
 * finds the invoice request among whatever the scanner started, and open builds the screen from it
 * and drains the main looper. barcodes, row and tap read and drive the list adapter.
 */
package net.welritra.zscanner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;

import net.welritra.zscanner.AppTestCase;
import net.welritra.zscanner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class InvoiceActivityTest extends AppTestCase {

    @Test
    public void invoiceCodeListsItsRecordsAndConfirmSyncsTheChosenOnes() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        IntentForResult started = scanInvoice(scanner);
        InvoiceActivity_ invoice = open(started);

        // The first two rows are selectable, which matches the count of 2 in the select-all label.
        // The third shows the overlay that marks a row as not selectable.
        assertEquals("T1006 T1007 T1008", barcodes(invoice));
        assertEquals(View.GONE, row(invoice, 0).findViewById(R.id.vgOverlay).getVisibility());
        assertEquals(View.VISIBLE, row(invoice, 2).findViewById(R.id.vgOverlay).getVisibility());
        assertEquals("Frank Mulder", invoice.tvCustomerName.getText().toString());
        assertEquals(string(R.string.lnk_select_all) + " (2)", invoice.tvSelectAll.getText().toString());

        // Selection sequence: tapping row 0 gives 1, select-all gives 2, and select-all again
        // clears everything, so the button falls back to its prompt text. Row 1 (T1007) is then
        // chosen alone.
        tap(invoice, 0);
        assertEquals(string(R.string.btn_submit) + " (1)", invoice.btnConfirm.getText().toString());
        invoice.tvSelectAll.performClick();
        assertEquals(string(R.string.btn_submit) + " (2)", invoice.btnConfirm.getText().toString());
        invoice.tvSelectAll.performClick();
        assertEquals(string(R.string.btn_make_a_choice), invoice.btnConfirm.getText().toString());
        tap(invoice, 1);
        invoice.btnConfirm.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(invoice).getResultCode());
        // The invoice's result intent carries the selection back to the scanner, which syncs it.
        shadowOf(scanner).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(invoice).getResultIntent());
        // An empty buffer means the sync has gone through. Only the chosen T1007 is scanned on the
        // server; T1006 stays new.
        await(() -> scanner.mScanRecordManager.getBufferSize() == 0);
        assertEquals("scanned", server.ticketStatus("T1007"));
        assertEquals("new", server.ticketStatus("T1006"));
        assertEquals("scanned", scanner.mScanRecordManager.findScanRecord("T1007").getStatus());
    }

    @Test
    public void scannedRecordsGoLastInOrderAndCannotBeChosen() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        // Scans T1006 first and waits for it to sync, so the invoice sees it as already scanned.
        scanner.handleResult(new Result("T1006", BarcodeFormat.QRCODE));
        await(() -> scanner.mScanRecordManager.getBufferSize() == 0);
        InvoiceActivity_ invoice = open(scanInvoice(scanner));

        // The scanned T1006 moves behind T1007, and the select-all count drops to 1.
        assertEquals("T1007 T1006 T1008", barcodes(invoice));
        assertEquals(string(R.string.lnk_select_all) + " (1)", invoice.tvSelectAll.getText().toString());
        // Row 1 is now the scanned T1006, so the tap selects nothing. Confirm then only animates
        // the button, keeps the prompt text and leaves the screen open.
        tap(invoice, 1);
        invoice.btnConfirm.performClick();
        assertEquals(string(R.string.btn_make_a_choice), invoice.btnConfirm.getText().toString());
        assertNotNull(invoice.btnConfirm.getAnimation());
        assertFalse(invoice.isFinishing());

        // Back closes the screen with RESULT_CANCELED, so the scanner receives no selection.
        invoice.ivBack.performClick();
        assertTrue(invoice.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(invoice).getResultCode());
    }

    /**
     * Scanning may start other activities before the invoice screen. The loop discards started
     * requests, including intents with no component, until one targets InvoiceActivity_ or the
     * queue runs out. A null then fails with the message.
     */
    private static IntentForResult scanInvoice(ScannerActivity_ scanner) {
        scanner.handleResult(new Result("INV-5001", BarcodeFormat.QRCODE));
        IntentForResult started;
        do {
            started = shadowOf(scanner).getNextStartedActivityForResult();
        } while (started != null && (started.intent.getComponent() == null
                || !InvoiceActivity_.class.getName().equals(started.intent.getComponent().getClassName())));
        assertNotNull("invoice screen not started", started);
        assertEquals(ScannerActivity.REQUEST_ACTIVITY_INVOICE, started.requestCode);
        return started;
    }

    private static InvoiceActivity_ open(IntentForResult started) {
        InvoiceActivity_ invoice = Robolectric.buildActivity(InvoiceActivity_.class, started.intent).setup().get();
        // Runs work posted to the main looper during setup, so the list is filled before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return invoice;
    }

    private static String barcodes(InvoiceActivity_ invoice) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < invoice.mAdapter.getCount(); i++) {
            codes.append(i == 0 ? "" : " ").append(invoice.mAdapter.getItem(i).getBarcode());
        }
        return codes.toString();
    }

    private static View row(InvoiceActivity_ invoice, int position) {
        // Passing a null convertView builds a fresh row from the adapter, so the overlay can be
        // read without the ListView having laid out its children.
        return invoice.mAdapter.getView(position, null, invoice.listScanRecords);
    }

    private static void tap(InvoiceActivity_ invoice, int position) {
        ListView list = invoice.listScanRecords;
        // Goes through the list's item-click path, as a user tap would, with the row's view,
        // position and id.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }
}
