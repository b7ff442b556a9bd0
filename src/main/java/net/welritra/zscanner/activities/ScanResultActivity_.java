/*
 * Adds wiring to the scan-result screen. onCreate fills the handler, sync, record-manager and
 * storage fields and copies the intent extras into fields before super.onCreate. Inflating the
 * layout then triggers onViewChanged, which binds every result and detail view, hooks the logout
 * icon, and runs the base, scan-base and result after-views hooks in that order. A connectivity
 * receiver is active between onResume and onPause. Loading, logout and offline-dialog calls are
 * sent to the main thread, while finishAfterDelay becomes a background task that runs 1500 ms
 * later. The nested builder sets the four extras under the key constants and starts the screen
 * from a context or fragment.
 */
package net.welritra.zscanner.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import net.welritra.zscanner.LocalStorage_;
import net.welritra.zscanner.R;
import net.welritra.zscanner.database.ScanRecordManager_;
import net.welritra.zscanner.handlers.APIHandler_;
import net.welritra.zscanner.handlers.SyncHandler_;
import net.welritra.zscanner.handlers.UserHandler_;
import net.welritra.zscanner.models.ScanRecord;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScanResultActivity_ extends ScanResultActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder setters and injectExtras_ both use these constants, so the sender and receiver
     * stay in step; an intent built by hand must use these exact strings.
     */
    public final static String EXTRA_SCAN_RECORD_EXTRA = "extraScanRecord";
    public final static String EXTRA_BARCODE_EXTRA = "extraBarcode";
    public final static String EXTRA_SUCCESS_EXTRA = "extraSuccess";
    public final static String EXTRA_ERROR_EXTRA = "extraError";
    /**
     * Collects this activity during init_ and drives onViewChanged whenever content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Gets only the connectivity action in init_, and onResume reuses it on every registration.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * A single instance, so the object unregistered in onPause is the same one registered in
     * onResume.
     */
    private final BroadcastReceiver connectivityChangeReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            connectivityChange();
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the static register call in init_ attaches this
        // activity to it, then restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The extras are copied inside init_, before super.onCreate, so extraSuccess and the other
        // fields are already set when the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflates through the override below, which notifies and so binds the views and runs
        // every after-views hook.
        setContentView(R.layout.activity_scan_result);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAPIHandler = APIHandler_.getInstance_(this);
        mUserHandler = UserHandler_.getInstance_(this);
        mSyncHandler = SyncHandler_.getInstance_(this);
        mScanRecordManager = ScanRecordManager_.getInstance_(this);
        mLocalStorage = LocalStorage_.getInstance_(this);
        injectExtras_();
        intentFilter1_.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ScanResultActivity_.IntentBuilder_ intent(Context context) {
        return new ScanResultActivity_.IntentBuilder_(context);
    }

    public static ScanResultActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ScanResultActivity_.IntentBuilder_(fragment);
    }

    public static ScanResultActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ScanResultActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Besides the two result views, this binds the inherited input and detail fields, and all
        // of them are assigned before any after-views hook reads them.
        etInput = (EditText) hasViews.internalFindViewById(R.id.etInput);
        vgBottom = (ViewGroup) hasViews.internalFindViewById(R.id.vgBottom);
        tvBarcode = (TextView) hasViews.internalFindViewById(R.id.tvBarcode);
        tvCustomerName = (TextView) hasViews.internalFindViewById(R.id.tvCustomerName);
        tvSeatGeography = (TextView) hasViews.internalFindViewById(R.id.tvSeatGeography);
        tvBadge = (TextView) hasViews.internalFindViewById(R.id.tvBadge);
        tvTheater = (TextView) hasViews.internalFindViewById(R.id.tvTheater);
        tvEvent = (TextView) hasViews.internalFindViewById(R.id.tvEvent);
        tvPromo = (TextView) hasViews.internalFindViewById(R.id.tvPromo);
        tvBlock = (TextView) hasViews.internalFindViewById(R.id.tvBlock);
        tvError = (TextView) hasViews.internalFindViewById(R.id.tvError);
        vgBackground = (ViewGroup) hasViews.internalFindViewById(R.id.vgBackground);
        tvResult = (TextView) hasViews.internalFindViewById(R.id.tvResult);
        View ivLogout = hasViews.internalFindViewById(R.id.ivLogout);
        // The listener is attached only if the layout has this id.
        if (ivLogout!= null) {
            ivLogout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    logoutClick();
                }

            }
            );
        }
        // The order matters: base setup runs first, then scan-base setup, then afterViews, which
        // colours the background and passes the extras to updateLastScanUI.
        baseAfterViews();
        baseScanAfterViews();
        afterViews();
    }

    private void injectExtras_() {
        // getExtras returns null when the intent carries no extras, and then all four fields keep
        // their defaults.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Each key is checked separately, so an intent carrying only extraBarcode sets that
            // one field and leaves extraSuccess false and extraScanRecord null.
            if (extras_.containsKey(EXTRA_SCAN_RECORD_EXTRA)) {
                extraScanRecord = ((ScanRecord) extras_.getParcelable(EXTRA_SCAN_RECORD_EXTRA));
            }
            if (extras_.containsKey(EXTRA_BARCODE_EXTRA)) {
                extraBarcode = extras_.getString(EXTRA_BARCODE_EXTRA);
            }
            if (extras_.containsKey(EXTRA_SUCCESS_EXTRA)) {
                extraSuccess = extras_.getBoolean(EXTRA_SUCCESS_EXTRA);
            }
            if (extras_.containsKey(EXTRA_ERROR_EXTRA)) {
                extraError = extras_.getString(EXTRA_ERROR_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Copies the extras again after a new intent is set, so later reads of the fields match
        // it; this method does not touch the views.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered after super.onResume and removed before super.onPause, which keeps each
        // register and unregister paired.
        registerReceiver(connectivityChangeReceiver_, intentFilter1_);
    }

    @Override
    public void onPause() {
        unregisterReceiver(connectivityChangeReceiver_);
        super.onPause();
    }

    @Override
    protected void startLoading() {
        // The loading, logout and offline-dialog overrides below each run their superclass method
        // on the main thread, so they can be called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanResultActivity_ .super.startLoading();
            }

        }, 0L);
    }

    @Override
    protected void stopLoading() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanResultActivity_ .super.stopLoading();
            }

        }, 0L);
    }

    @Override
    protected void forceLogout() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanResultActivity_ .super.forceLogout();
            }

        }, 0L);
    }

    @Override
    protected void logout(final boolean force) {
        // force is final so that the runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanResultActivity_ .super.logout(force);
            }

        }, 0L);
    }

    @Override
    protected void showOfflineDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ScanResultActivity_ .super.showOfflineDialog();
            }

        }, 0L);
    }

    @Override
    protected void finishAfterDelay() {
        // Queues the superclass finish on the background executor with a 1500 ms delay, so
        // afterViews returns at once and the result stays on screen until the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1500L, "") {


            @Override
            public void execute() {
                try {
                    ScanResultActivity_ .super.finishAfterDelay();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds an intent aimed at ScanResultActivity_ and remembers which kind of fragment, if any,
     * asked for it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ScanResultActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ScanResultActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the intent's context, so the fragment has to be
            // attached when the builder is made.
            super(fragment.getActivity(), ScanResultActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ScanResultActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes priority over a platform fragment, which takes priority
            // over an activity context, and onScan's result goes back to whichever one launched
            // the screen.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot receive a result, so
                        // requestCode is dropped and a later scan's newScannedCode reaches no one.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the matching key constant and returns the builder for
         * chaining, for example
         * intent(ctx).extraBarcode(code).extraSuccess(true).startForResult(1).
         */
        public ScanResultActivity_.IntentBuilder_ extraScanRecord(ScanRecord extraScanRecord) {
            return super.extra(EXTRA_SCAN_RECORD_EXTRA, extraScanRecord);
        }

        public ScanResultActivity_.IntentBuilder_ extraBarcode(String extraBarcode) {
            return super.extra(EXTRA_BARCODE_EXTRA, extraBarcode);
        }

        /**
         * If this is left unset, the result screen shows failure, because injectExtras_ then
         * leaves the field false.
         */
        public ScanResultActivity_.IntentBuilder_ extraSuccess(boolean extraSuccess) {
            return super.extra(EXTRA_SUCCESS_EXTRA, extraSuccess);
        }

        public ScanResultActivity_.IntentBuilder_ extraError(String extraError) {
            return super.extra(EXTRA_ERROR_EXTRA, extraError);
        }

    }
}
