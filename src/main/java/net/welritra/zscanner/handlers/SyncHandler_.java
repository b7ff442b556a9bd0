/*
 * Wraps SyncHandler as one shared instance whose dependencies are set from the application
 * context, and turns each overridden call into a task on BackgroundExecutor, so the caller returns
 * at once. Each task later calls the SyncHandler implementation through SyncHandler_.super and
 * hands any Throwable to the default uncaught exception handler. The delays differ per method:
 * testResult waits 500 ms, poll 5000 ms, flushWithShortDelay 1000 ms and flushWithDelay 3000 ms,
 * while startPolling, stopPolling and syncBarcodes have no delay.
 */
package net.welritra.zscanner.handlers;

import android.content.Context;

import java.util.List;

import net.welritra.zscanner.LocalStorage_;
import net.welritra.zscanner.database.ScanRecordManager_;
import net.welritra.zscanner.models.ScanRecord;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Singleton subclass that injects mContext, mAPIHandler, mScanRecordManager and mLocalStorage and
 * runs every @Background call through BackgroundExecutor with the id and delay of its annotation.
 */
public final class SyncHandler_
    extends SyncHandler
{

    /**
     * The one shared instance, which AppTestCase sets back to null by reflection between tests so
     * that each test builds a new one.
     */
    private static SyncHandler_ instance_;
    private Context context_;

    private SyncHandler_(Context context) {
        context_ = context;
    }

    public static SyncHandler_ getInstance_(Context context) {
        // The single instance is built lazily and always from the application context.
        if (instance_ == null) {
            // The current view notifier is set aside while the instance is built and put back
            // afterwards, so construction runs with no notifier and the caller's notifier is
            // unchanged.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SyncHandler_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The root context is the application context kept above.
        mContext = context_;
        mAPIHandler = APIHandler_.getInstance_(context_);
        mScanRecordManager = ScanRecordManager_.getInstance_(context_);
        mLocalStorage = LocalStorage_.getInstance_(context_);
    }

    @Override
    protected void testResult(final List<ScanRecord> scanRecords) {
        // The task holds the scanRecords reference and reads it 500 ms later, so
        // SyncHandler.testResult sees any change the caller makes to the list in between.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500L, "") {


            @Override
            public void execute() {
                try {
                    // SyncHandler_.super skips this override: a plain testResult call would queue
                    // a new task each time and never reach the real work.
                    SyncHandler_.super.testResult(scanRecords);
                } catch (Throwable e) {
                    // Failures go to the process-wide default handler instead of being lost inside
                    // the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void poll() {
        // Queued under the id "poll", so stopPolling can cancel it with cancelAll("poll", false).
        BackgroundExecutor.execute(new BackgroundExecutor.Task("poll", 5000L, "") {


            @Override
            public void execute() {
                try {
                    SyncHandler_.super.poll();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void startPolling() {
        // With no delay, SyncHandler.startPolling runs as soon as the executor takes the task, but
        // still off the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SyncHandler_.super.startPolling();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void stopPolling() {
        // stopPolling takes effect only when this task runs, not when the call returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SyncHandler_.super.stopPolling();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void syncBarcodes(final boolean fullSync) {
        // fullSync is passed unchanged to SyncHandler.syncBarcodes on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SyncHandler_.super.syncBarcodes(fullSync);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void flushWithShortDelay() {
        // flushWithShortDelay and flushWithDelay differ here only in their delay, 1000 ms against
        // 3000 ms.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000L, "") {


            @Override
            public void execute() {
                try {
                    SyncHandler_.super.flushWithShortDelay();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void flushWithDelay() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 3000L, "") {


            @Override
            public void execute() {
                try {
                    SyncHandler_.super.flushWithDelay();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
