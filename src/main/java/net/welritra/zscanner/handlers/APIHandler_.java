/*
 * Supplies the single shared APIHandler and moves each API method off the calling thread.
 * getInstance_ builds the handler once from the application context and wires in the RestHelper
 * and LocalStorage instances; later calls return the same object. Each overridden method queues a
 * task on BackgroundExecutor that runs the APIHandler implementation, so the caller returns at
 * once and listener callbacks run on the executor's thread. Any Throwable from a task goes to the
 * default uncaught-exception handler.
 */
package net.welritra.zscanner.handlers;

import android.content.Context;

import java.util.List;

import net.welritra.zscanner.LocalStorage_;
import net.welritra.zscanner.listeners.FetchObjectErrorListener;
import net.welritra.zscanner.models.Event;
import net.welritra.zscanner.models.ScanRecord;
import net.welritra.zscanner.models.ScanRecordRemote;
import net.welritra.zscanner.rest.RestHelper_;
import net.welritra.zscanner.rest.response.BarcodesResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class APIHandler_
    extends APIHandler
{

    private static APIHandler_ instance_;
    private Context context_;

    private APIHandler_(Context context) {
        context_ = context;
    }

    public static APIHandler_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current view-change notifier while the instance is built and puts the
            // previous one back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new APIHandler_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Both fields must be filled before any API method runs, because every method calls mRest
        // and setSessionInfo reads mLocalStorage.
        mRest = RestHelper_.getInstance_(context_);
        mLocalStorage = LocalStorage_.getInstance_(context_);
    }

    @Override
    public void loadEvents(final FetchObjectErrorListener<List<Event>> listener) {
        // The task has an empty id, zero delay and an empty serial, so each call is queued to run
        // right away without waiting for earlier calls.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    APIHandler_.super.loadEvents(listener);
                } catch (Throwable e) {
                    // Failures, including the null-listener exception, go to the default handler,
                    // which on Android normally ends the process.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void registerEvents(final String selectedEventIds, final FetchObjectErrorListener<BarcodesResponse> listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // The id string and listener are captured when the call is made and used when
                    // the task runs.
                    APIHandler_.super.registerEvents(selectedEventIds, listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void syncBarcodes(final boolean getLastModifiedBarcodes, final List<ScanRecord> scanRecords, final FetchObjectErrorListener<BarcodesResponse> fetchBarcodesInterface) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // scanRecords is captured by reference, so changes the caller makes to the
                    // list before the task runs are seen by the request.
                    APIHandler_.super.syncBarcodes(getLastModifiedBarcodes, scanRecords, fetchBarcodesInterface);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void syncBarcodesBulk(final boolean getLastModifiedBarcodes, final List<ScanRecord> scanRecords, final FetchObjectErrorListener<BarcodesResponse> fetchBarcodesInterface) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // As with syncBarcodes, the list is read only when the task runs; here every
                    // entry is converted, so the whole list is affected.
                    APIHandler_.super.syncBarcodesBulk(getLastModifiedBarcodes, scanRecords, fetchBarcodesInterface);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void remoteScan(final String barcode, final String remoteKey, final FetchObjectErrorListener<ScanRecordRemote> fetchBarcodeInterface) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // The barcode parameter here is what APIHandler calls scannedKey.
                    APIHandler_.super.remoteScan(barcode, remoteKey, fetchBarcodeInterface);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
