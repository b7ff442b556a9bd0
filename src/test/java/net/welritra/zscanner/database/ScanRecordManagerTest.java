/*
 * Tests ScanRecordManager against the DBFlow database under Robolectric, saving rows directly with
 * save() and reading them back through the manager. The same barcode can exist twice, once as a
 * stored record and once as a buffered copy that is still waiting to be sent, and most assertions
 * count those two kinds separately. The tests check how a sync result adds rows and clears
 * acknowledged buffered ones, what the invoice, status and deletion queries include, and that a
 * version 1 database file is upgraded when FlowManager starts.
 */
package net.welritra.zscanner.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.welritra.zscanner.AppTestCase;
import net.welritra.zscanner.models.ScanRecord;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScanRecordManagerTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ScanRecordManager manager = ScanRecordManager_.getInstance_(app);

    /**
     * Builds an unsaved record; only the fields that the queries below filter on are set.
     */
    private static ScanRecord record(String barcode, String eventId, String invoice, String status,
                                     boolean delete, boolean buffer) {
        ScanRecord record = new ScanRecord();
        record.setBarcode(barcode);
        record.setEventId(eventId);
        record.setInvoiceBarcode(invoice);
        record.setStatus(status);
        record.setDelete(delete);
        record.setBuffer(buffer);
        return record;
    }

    /**
     * Marks buffered rows with a trailing "+" and sorts the list, so assertions can tell the two
     * copies apart and do not depend on query order.
     */
    private static List<String> barcodes(List<ScanRecord> records) {
        List<String> barcodes = new ArrayList<>();
        for (ScanRecord record : records) {
            barcodes.add(record.getBarcode() + (record.isBuffer() ? "+" : ""));
        }
        Collections.sort(barcodes);
        return barcodes;
    }

    @Test
    public void syncResultAddsRecordsAndRemovesOnlyAcknowledgedBufferedOnes() {
        ScanRecord scanned = record("T1", "ev1", null, "scanned", false, false);
        // Saving the same object again after flipping buffer leaves the unbuffered T1 row in place
        // and adds a buffered one: the buffer then holds T1 and T2 (2), while only T1 is counted
        // among stored rows (1).
        scanned.save();
        scanned.setBuffer(true);
        scanned.save();
        record("T2", "ev1", null, "scanned", false, true).save();
        assertEquals(2, manager.getBufferSize());
        assertEquals(1, manager.getScanRecordsSizeIncludingDeleted());
        assertEquals(Arrays.asList("T1+", "T2+"), barcodes(manager.getScanRecordsInBuffer()));

        // T3 arrives as a new stored row. T1 is acknowledged, so its buffered copy goes and its
        // stored copy stays. T9 was never buffered and is ignored.
        manager.handleSyncResult(Arrays.asList(record("T3", "ev1", null, "new", false, false)),
                Arrays.asList("T1", "T9"));
        assertEquals(Arrays.asList("T2+"), barcodes(manager.getScanRecordsInBuffer()));
        assertFalse(manager.findScanRecord("T1").isBuffer());
        assertEquals("new", manager.findScanRecord("T3").getStatus());
        // Acknowledging an unknown barcode must not create a row for it.
        assertNull(manager.findScanRecord("T9"));
        // Null lists for both arguments are accepted and change nothing.
        manager.handleSyncResult(null, null);
        assertEquals(1, manager.getBufferSize());
    }

    @Test
    public void invoiceQueriesAndCountsSeeTheRightRows() {
        // Five stored rows: three on invoice INV, where I3 is flagged deleted, and two on ev2. A
        // buffered B7 on ev1 is added after them.
        manager.handleSyncResult(Arrays.asList(
                record("I1", "ev1", "INV", "new", false, false),
                record("I2", "ev1", "INV", "scanned", false, false),
                record("I3", "ev1", "INV", "new", true, false),
                record("T4", "ev2", null, "scanned", false, false),
                record("T5", "ev2", "OTHER", "new", false, false)), null);
        record("B7", "ev1", null, "scanned", false, true).save();

        // The invoice lookup includes the deleted I3.
        assertEquals(Arrays.asList("I1", "I2", "I3"), barcodes(manager.findScanRecordsOfInvoice("INV")));
        // Leaves out rows already at the given status: I2 is "scanned", so I1 and I3 ("new")
        // remain, deleted or not.
        assertEquals(Arrays.asList("I1", "I3"), barcodes(manager.findScannableScanRecordsOfInvoice("INV", "scanned")));
        // T4 is a ticket barcode, not an invoice barcode, so nothing matches it.
        assertEquals(0, manager.findScanRecordsOfInvoice("T4").size());
        // 4 = five stored rows minus the deleted I3; the buffered B7 is never counted here. The
        // scanned count of 2 is I2 and T4.
        assertEquals(4, manager.getScanRecordsSize());
        assertEquals(2, manager.getScannedScanRecordsSize("scanned"));
        assertEquals(5, manager.getScanRecordsSizeIncludingDeleted());

        // Removing ev1 drops I1 to I3 and leaves T4 and T5 (2 rows). B7 is on ev1 too, but it
        // stays in the buffer.
        manager.removeScanRecords("ev1");
        assertNull(manager.findScanRecord("I1"));
        assertEquals("ev2", manager.findScanRecord("T4").getEventId());
        assertEquals(2, manager.getScanRecordsSizeIncludingDeleted());
        assertEquals(1, manager.getBufferSize());
        // Clears every stored row but leaves the buffer untouched.
        manager.removeAllScanRecords();
        assertEquals(0, manager.getScanRecordsSizeIncludingDeleted());
        assertEquals(1, manager.getBufferSize());
    }

    @Test
    public void versionOneDatabaseIsUpgradedAndItsRowsRead() {
        // The test relies on this being the file FlowManager opens for the app database, so that
        // init finds a version 1 file here.
        File file = app.getDatabasePath("AppDatabase.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version 1 table has no promo, seatBlock, seatGeography or theater columns, and its
        // key is barcode plus buffer.
        old.execSQL("CREATE TABLE `ScanRecord`(`id` TEXT, `eventId` TEXT, `barcode` TEXT, `delete` INTEGER,"
                + " `invoiceBarcode` TEXT, `status` TEXT, `scannedAt` TEXT, `scanOkMessage` TEXT,"
                + " `inBetweenPage` TEXT, `customerName` TEXT, `badgeType` TEXT, `eventName` TEXT,"
                + " `buffer` INTEGER, PRIMARY KEY(`barcode`, `buffer`))");
        old.execSQL("INSERT INTO `ScanRecord`(`id`,`barcode`,`status`,`customerName`,`delete`,`buffer`)"
                + " VALUES ('t1','OLD','new','Anna',0,0)");
        // Stores version 1 as the file's user_version, which the open helper compares with the
        // current version to decide on an upgrade.
        old.setVersion(1);
        old.close();

        FlowManager.init(app);
        ScanRecord row = manager.findScanRecord("OLD");
        assertEquals("Anna", row.getCustomerName());
        // Columns added by the upgrade read as null on the old row.
        assertNull(row.getPromo());
        assertNull(row.getSeatBlock());
        assertNull(row.getSeatGeography());
        assertNull(row.getTheater());

        // The new column can be written, and the save updates the same row: the count stays 1.
        row.setTheater("th1");
        row.save();
        assertEquals("th1", manager.findScanRecord("OLD").getTheater());
        assertEquals(1, manager.getScanRecordsSize());
    }
}
