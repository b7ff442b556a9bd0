/*
 * Keeps the local scan store in step with the server through a singleton whose background tasks
 * share four flags. Polling runs a full sync at once and then on every Constants.POLLING_INTERVAL
 * tick through the self-scheduling "poll" task, until stopPolling cancels that id. flushBuffer
 * schedules a partial sync of buffered scans after 3 seconds, and syncDone schedules further
 * flushes 1 second apart while the server still reports synced barcodes. Each non-null result goes
 * to ScanRecordManager.handleSyncResult and then out as an ACTION_BROADCAST_SYNC local broadcast,
 * and a logout reply is sent on the same action with its own extra.
 */
package net.welritra.zscanner.handlers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import net.welritra.zscanner.Constants;
import net.welritra.zscanner.LocalStorage;
import net.welritra.zscanner.database.ScanRecordManager;
import net.welritra.zscanner.listeners.FetchObjectErrorListener;
import net.welritra.zscanner.models.ScanRecord;
import net.welritra.zscanner.rest.response.BarcodesResponse;
import net.welritra.zscanner.util.Log;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.api.BackgroundExecutor;

@EBean(scope = EBean.Scope.Singleton)
public class SyncHandler {

    protected static final String TAG = "SyncHandler";

    /**
     * One action carries both sync results and the logout notice, so receivers tell them apart by
     * which extras are set.
     */
    public static final String ACTION_BROADCAST_SYNC = "ACTION_BROADCAST_SYNC";
    public static final String EXTRA_KEY_READY = "ready";
    public static final String EXTRA_KEY_REGISTER = "register";
    public static final String EXTRA_KEY_LOGOUT = "logout";

    @RootContext
    protected Context mContext;

    @Bean
    protected APIHandler mAPIHandler;
    @Bean
    protected ScanRecordManager mScanRecordManager;
    @Bean
    protected LocalStorage mLocalStorage;

    /**
     * True from the moment a delayed flush is scheduled until flushNow runs, so flushBuffer and
     * syncDone never queue a second flush meanwhile.
     */
    private boolean mIsGoingToFlush;
    /**
     * Set when flushNow starts a partial sync and cleared by the first result whose synced list is
     * null or empty; syncDone cannot tell full from partial results, so a poll result can also end
     * or continue the flush chain.
     */
    private boolean mFlushing;
    /**
     * Guards startPolling so repeated starts never run two poll chains at once.
     */
    private boolean mIsPolling;
    /**
     * Read at the start of every poll tick; clearing it ends the chain at the next tick.
     */
    private boolean mPollingEnabled;

    /**
     * Builds a ready response listing every given record's barcode as synced and hands it to
     * syncDone after 500 ms, with no server call.
     */
    @Background(delay = 500)
    protected void testResult(List<ScanRecord> scanRecords) {
        BarcodesResponse result = new BarcodesResponse();
        result.setReady(true);

        List<String> received = new ArrayList<>();
        for (ScanRecord scanRecord : scanRecords) {
            received.add(scanRecord.getBarcode());
        }
        result.setSyncedBarcodes(received);

        syncDone(result);
    }

    /**
     * Synchronized with flushBuffer and flushNow so the flush flags are read and changed as one
     * step; the broadcast is sent only after handleSyncResult returns.
     */
    private synchronized void syncDone(BarcodesResponse result) {
        // add tickets to db
        mScanRecordManager.handleSyncResult(result.getToAdd(), result.getSyncedBarcodes());
        // notify everybody
        Intent intent = new Intent(ACTION_BROADCAST_SYNC);
        intent.putExtra(EXTRA_KEY_READY, result.isReady());
        intent.putExtra(EXTRA_KEY_REGISTER, result.isRegister());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        // Example: a flush-started sync whose reply lists 2 synced barcodes schedules another
        // flush 1 s later; a reply with none sets mFlushing false and the chain stops.
        if (mFlushing) {
            // continue flushing while the server still reports synced barcodes
            if (result.getSyncedBarcodes() != null && result.getSyncedBarcodes().size() > 0) {
                if (!mIsGoingToFlush) {
                    mIsGoingToFlush = true;
                    Log.d(TAG, "continue flushing");
                    flushWithShortDelay();
                }
            } else {
                mFlushing = false;
            }
        }
    }

    /**
     * Poll the server with the update and sync records in a 5 sec interval
     */
    @Background(delay = Constants.POLLING_INTERVAL, id = "poll")
    public synchronized void poll() {
        // Disabled polling returns here without scheduling, which is what ends the chain.
        if (!mPollingEnabled) {
            return;
        }
        syncBarcodes(true);
        // recursive call until we cancel with stopPolling()
        poll();
    }

    /**
     * Start polling
     */
    @Background
    public synchronized void startPolling() {
        mPollingEnabled = true;
        // A second start while a chain exists only re-enables polling and returns.
        if (mIsPolling) {
          return;
        }
        mIsPolling = true;

        // Syncs immediately, then poll queues the first delayed tick.
        syncBarcodes(true);
        poll();
    }

    /**
     * Stop polling
     */
    @Background
    public synchronized void stopPolling() {
        // Running ticks are not interrupted; one that runs after this finds mPollingEnabled false
        // and stops.
        BackgroundExecutor.cancelAll("poll", false);
        mPollingEnabled = false;
        mIsPolling = false;
    }

    @Background
    public void syncBarcodes(boolean fullSync) {
        // A full sync sends no records; a partial sync sends the buffered records.
        mAPIHandler.syncBarcodesBulk(fullSync,
                fullSync ? null: mScanRecordManager.getScanRecordsInBuffer(),
                new FetchObjectErrorListener<BarcodesResponse>() {
            @Override
            public void done(BarcodesResponse result) {
                // A null result skips syncDone, so nothing is stored or broadcast for it.
                if (result != null) {
                    syncDone(result);
                }
            }

            @Override
            public void error(String errorMsg) {
                Log.e(TAG, "syncBarcodes error: " + errorMsg);
            }

            @Override
            public void logout() {
                Log.e(TAG, "syncBarcodes logout");
                // send intent
                Intent intent = new Intent(ACTION_BROADCAST_SYNC);
                intent.putExtra(EXTRA_KEY_LOGOUT, true);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });
    }

    /**
     * Schedules a delayed flush of the buffered scans.
     * Calls made while a flush is already pending are ignored.
     */
    public synchronized void flushBuffer() {
        // Runs on the caller's thread; only the flush itself is delayed.
        Log.d(TAG, "flushBuffer");
        if (mIsGoingToFlush) {
            return;
        }

        // Example: three scans within 3 s yield a single flush, 3 s after the first.
        mIsGoingToFlush = true;
        flushWithDelay();
    }

    @Background(delay = 1000)
    public void flushWithShortDelay() {
        flushNow();
    }

    @Background(delay = 3000)
    protected void flushWithDelay() {
        flushNow();
    }

    /**
     * Syncs only when a scan program is stored and the buffer is non-empty; syncBarcodes returns
     * at once, so the flag below is cleared before the reply arrives.
     */
    private synchronized void flushNow() {
        if (mLocalStorage.getScanProgram() != null) {
            if (mScanRecordManager.getBufferSize() > 0) {
                Log.d(TAG, "flushNow sync");
                mFlushing = true;
                syncBarcodes(false);
            }
        }
        mIsGoingToFlush = false;
    }
}
