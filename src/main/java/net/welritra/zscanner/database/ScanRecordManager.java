/*
 * Runs DBFlow queries on the ScanRecord table, whose rows are split by the buffer flag into
 * buffered rows and the rest, which also carry a delete flag. Sync results arrive through
 * handleSyncResult. It saves returned records in one transaction, then deletes one buffered row
 * for each barcode the server reports as synced. The other methods read, count or delete rows by
 * buffer flag, invoice, event, status or barcode. The class keeps no state, so the database is all
 * that calls share.
 */
package net.welritra.zscanner.database;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.util.List;

import net.welritra.zscanner.models.ScanRecord;
import net.welritra.zscanner.models.ScanRecord_Table;
import net.welritra.zscanner.util.Log;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ScanRecordManager {
    protected final String TAG = "ScanRecordManager";

    public List<ScanRecord> getScanRecordsInBuffer() {
            // Returns every buffered row in whatever order the database yields them.
            return SQLite.select()
                    .from(ScanRecord.class)
                    .where(ScanRecord_Table.buffer.eq(true))
                    .queryList();
    }

    public long getBufferSize() {
        return SQLite.selectCountOf()
                .from(ScanRecord.class)
                .where(ScanRecord_Table.buffer.eq(true))
                .count();
    }

    /**
     * Either list may be null or empty and is then skipped. Records are saved before synced
     * barcodes are removed, and each removal's result is only written to the log.
     */
    public void handleSyncResult(List<ScanRecord> toAdd, List<String> syncedBarcodes) {

        if (toAdd != null) {
            if (toAdd.size() > 0) {
                Log.d(TAG, "toAdd size: " + toAdd.size());
                saveScanRecords(toAdd);
            }
        }

        if (syncedBarcodes != null) {
            if (syncedBarcodes.size() > 0) {
                for (String s : syncedBarcodes) {
                    // The deletion runs while the log text is being built, so this call must stay
                    // even if the log line is changed.
                    Log.d(TAG, "synced barcode " + s + " removed: " + removeSyncedBarcode(s));
                }
            }
        }
    }

    /**
     * All records are written inside one transaction on AppDatabase, so the batch commits
     * together. DBFlow's save inserts new rows and updates existing ones.
     */
    private void saveScanRecords(final List<ScanRecord> scanRecords) {
        FlowManager.getDatabase(AppDatabase.class).executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper db) {
                FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(ScanRecord.class))
                        .addAll(scanRecords)
                        .build()
                        .execute(db);
            }
        });
    }

    /**
     * Only buffered rows match. querySingle takes the first one, so if several buffered rows share
     * the barcode, one is removed per call. Returns false when none is found or the delete fails.
     */
    private boolean removeSyncedBarcode(String barcode) {
        ScanRecord scanRecord = SQLite.select()
                .from(ScanRecord.class)
                .where(ScanRecord_Table.buffer.eq(true))
                .and(ScanRecord_Table.barcode.eq(barcode))
                .querySingle();
        return scanRecord != null && scanRecord.delete();
    }

    /**
     * Looks at buffered and non-buffered rows alike and returns the first match, or null.
     */
    public ScanRecord findScanRecord(String barcode) {
        return SQLite.select()
                .from(ScanRecord.class)
                .where(ScanRecord_Table.barcode.eq(barcode))
                .querySingle();
    }

    /**
     * Scannable here means the status differs from the given one. Buffered rows are not excluded,
     * and rows whose status is null drop out because SQL treats a comparison with null as not
     * true.
     */
    public List<ScanRecord> findScannableScanRecordsOfInvoice(String invoiceBarcode, String status) {
        return SQLite.select().from(ScanRecord.class)
                .where(ScanRecord_Table.invoiceBarcode.eq(invoiceBarcode))
                .and(ScanRecord_Table.status.notEq(status))
                .queryList();
    }

    public List<ScanRecord> findScanRecordsOfInvoice(String invoiceBarcode) {
        return SQLite.select().from(ScanRecord.class)
                .where(ScanRecord_Table.invoiceBarcode.eq(invoiceBarcode))
                .queryList();
    }

    /**
     * Counts non-buffered rows not flagged as deleted; subtracting this from
     * getScanRecordsSizeIncludingDeleted gives the number of deleted non-buffered rows.
     */
    public long getScanRecordsSize() {
        return SQLite.selectCountOf()
                .from(ScanRecord.class)
                .where(ScanRecord_Table.buffer.eq(false))
                .and(ScanRecord_Table.delete.eq(false))
                .count();
    }

    /**
     * Same base filter as getScanRecordsSize, narrowed to rows with exactly the given status.
     */
    public long getScannedScanRecordsSize(String status) {
        return SQLite.selectCountOf()
                .from(ScanRecord.class)
                .where(ScanRecord_Table.buffer.eq(false))
                .and(ScanRecord_Table.delete.eq(false))
                .and(ScanRecord_Table.status.eq(status))
                .count();
    }

    /**
     * Drops the delete filter but still leaves buffered rows out of the count.
     */
    public long getScanRecordsSizeIncludingDeleted() {
        return SQLite.selectCountOf()
                .from(ScanRecord.class)
                .where(ScanRecord_Table.buffer.eq(false))
                .count();
    }

    /**
     * Buffered rows are kept, so clearing the stored records leaves them in place.
     */
    public void removeAllScanRecords() {
        SQLite.delete()
                .from(ScanRecord.class)
                .where(ScanRecord_Table.buffer.eq(false))
                .execute();
    }

    /**
     * Like removeAllScanRecords, limited to one event id; buffered rows of that event remain.
     */
    public void removeScanRecords(String eventId) {
        SQLite.delete()
                .from(ScanRecord.class)
                .where(ScanRecord_Table.buffer.eq(false))
                .and(ScanRecord_Table.eventId.eq(eventId))
                .execute();
    }
}
