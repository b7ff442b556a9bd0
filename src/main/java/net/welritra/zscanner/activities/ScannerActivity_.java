/*
 * Subclasses the scanner screen to supply the wiring its annotations ask for. onCreate fetches the
 * handler and storage instances, reads intent extras and registers a local sync receiver.
 * Inflating activity_scanner then triggers onViewChanged, which binds every view field, attaches
 * click handlers and runs the three after-views hooks. Lifecycle overrides pair each receiver
 * registration with its removal: connectivity in onResume/onPause, sync in onCreate/onDestroy.
 * onActivityResult routes results by request code, overridden UI methods are re-posted to the main
 * thread, two methods are deferred to a background executor, and the nested IntentBuilder_ builds
 * launch intents carrying the extras that injectExtras_ reads back.
 */
package net.welritra.zscanner.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import net.welritra.zscanner.LocalStorage_;
import net.welritra.zscanner.R;
import net.welritra.zscanner.database.ScanRecordManager_;
import net.welritra.zscanner.handlers.APIHandler_;
import net.welritra.zscanner.handlers.SyncHandler_;
import net.welritra.zscanner.handlers.UserHandler_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Declared final, so the screen is started through the static intent(...) methods rather than
 * subclassed. It both provides views (HasViews) and listens for them being set
 * (OnViewChangedListener), registering itself with its own notifier.
 */
public final class ScannerActivity_ extends ScannerActivity implements HasViews, OnViewChangedListener {

    /**
     * Extra keys. The string literals used in injectExtras_, onActivityResult and IntentBuilder_
     * repeat these values, so a key changed here must be changed there too.
     */
    public static final String NEW_SCANNED_CODE_EXTRA = "newScannedCode";
    public static final String EXTRA_SELECTED_EVENTS_EXTRA = "extraSelectedEvents";
    public static final String EXTRA_DIRECT_EXTRA = "extraDirect";
    /**
     * Per-instance notifier that calls onViewChanged each time one of the setContentView overrides
     * installs a layout.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one while init_ runs, so the listener
        // registration in init_ attaches here. The previous notifier is restored afterwards so
        // later registrations are not bound to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the handler fields, extras and sync receiver are
        // already in place when the superclass onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout calls back into onViewChanged, so every view field stays null until
        // this line, and the after-views hooks run only after super.onCreate has returned.
        setContentView(R.layout.activity_scanner);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives the binding code in onViewChanged access to views through HasViews. An id absent
        // from the layout yields null, which the null checks there rely on.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier swapped in by onCreate, so this activity's onViewChanged is
        // what notifyViewChanged calls.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAPIHandler = APIHandler_.getInstance_(this);
        mUserHandler = UserHandler_.getInstance_(this);
        mSyncHandler = SyncHandler_.getInstance_(this);
        mScanRecordManager = ScanRecordManager_.getInstance_(this);
        mLocalStorage = LocalStorage_.getInstance_(this);
        injectExtras_();
        // intentFilter1_ and intentFilter2_ are declared further down, but they already exist here
        // because instance field initializers run before onCreate is called.
        intentFilter1_.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter2_.addAction("ACTION_BROADCAST_SYNC");
        // Registered once per creation with LocalBroadcastManager and removed only in onDestroy.
        // Sync broadcasts therefore arrive even while the activity is paused, unlike connectivity
        // changes.
        LocalBroadcastManager.getInstance(this).registerReceiver((onSyncReceiver_), intentFilter2_);
    }

    /**
     * Every setContentView variant notifies after the layout is installed. Replacing the layout
     * therefore rebinds all view fields and reruns the after-views hooks.
     */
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

    /**
     * Entry points for launching this screen. The overload chosen decides which component receives
     * onActivityResult when the builder is started for result.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the id has that widget type in the layout. A mismatched type throws
        // ClassCastException, while a missing id just leaves the field null.
        etInput = ((EditText) hasViews.internalFindViewById(R.id.etInput));
        vgBottom = ((ViewGroup) hasViews.internalFindViewById(R.id.vgBottom));
        tvBarcode = ((TextView) hasViews.internalFindViewById(R.id.tvBarcode));
        tvCustomerName = ((TextView) hasViews.internalFindViewById(R.id.tvCustomerName));
        tvSeatGeography = ((TextView) hasViews.internalFindViewById(R.id.tvSeatGeography));
        tvBadge = ((TextView) hasViews.internalFindViewById(R.id.tvBadge));
        tvTheater = ((TextView) hasViews.internalFindViewById(R.id.tvTheater));
        tvEvent = ((TextView) hasViews.internalFindViewById(R.id.tvEvent));
        tvPromo = ((TextView) hasViews.internalFindViewById(R.id.tvPromo));
        tvBlock = ((TextView) hasViews.internalFindViewById(R.id.tvBlock));
        tvError = ((TextView) hasViews.internalFindViewById(R.id.tvError));
        ivLogout = ((ImageView) hasViews.internalFindViewById(R.id.ivLogout));
        ivHome = ((ImageView) hasViews.internalFindViewById(R.id.ivHome));
        ivManualinput = ((ImageView) hasViews.internalFindViewById(R.id.ivManualInput));
        tvLoading = ((TextView) hasViews.internalFindViewById(R.id.tvLoading));
        tvStatus = ((TextView) hasViews.internalFindViewById(R.id.tvStatus));
        tvBarcodesAmount = ((TextView) hasViews.internalFindViewById(R.id.tvBarcodesAmount));
        tvEventName = ((TextView) hasViews.internalFindViewById(R.id.tvEventName));
        tvEventSub = ((TextView) hasViews.internalFindViewById(R.id.tvEventSub));
        loadingProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.loadingProgress));
        paddingView = hasViews.internalFindViewById(R.id.paddingView);
        mScannerView = ((ZBarScannerView) hasViews.internalFindViewById(R.id.zBarView));
        vgBuffer = ((ViewGroup) hasViews.internalFindViewById(R.id.vgBuffer));
        tvBuffer = ((TextView) hasViews.internalFindViewById(R.id.tvBuffer));
        tvLastScanned = ((TextView) hasViews.internalFindViewById(R.id.tvLastScanned));
        vgOverlay = ((ViewGroup) hasViews.internalFindViewById(R.id.vgOverlay));
        vgOverlay2 = ((ViewGroup) hasViews.internalFindViewById(R.id.vgOverlay2));
        tvBufferLabel = ((TextView) hasViews.internalFindViewById(R.id.tvBufferLabel));
        // A click handler is attached only when its view exists in the current layout, so a layout
        // without one of these icons skips it instead of throwing.
        if (ivLogout != null) {
            ivLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScannerActivity_.this.logoutClick();
                }
            });
        }
        if (ivManualinput!= null) {
            ivManualinput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScannerActivity_.this.startManualInput();
                }
            });
        }
        if (ivHome != null) {
            ivHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScannerActivity_.this.homeCLick();
                }
            });
        }
        // The hooks run in this fixed order, after all fields are bound and listeners set, so any
        // of them may read the view fields.
        baseAfterViews();
        baseScanAfterViews();
        afterViews();
    }

    private void injectExtras_() {
        // Reads extras from whatever intent is current. Each field is overwritten only when its
        // key is present, so a missing key keeps the value the field already had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("extraSelectedEvents")) {
                extraSelectedEvents = extras_.getString("extraSelectedEvents");
            }
            if (extras_.containsKey("extraDirect")) {
                extraDirect = extras_.getBoolean("extraDirect");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras after the intent is replaced. For example, a new intent carrying only
        // extraDirect=true updates extraDirect but keeps the previous extraSelectedEvents.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Forwards each broadcast that matches intentFilter1_ (CONNECTIVITY_ACTION) to
     * connectivityChange.
     */
    private final BroadcastReceiver connectivityChangeReceiver_ = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            ScannerActivity_.this.connectivityChange();
        }

    };
    /**
     * Filled with CONNECTIVITY_ACTION in init_ and reused by every registration in onResume.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so connectivity changes while the screen
        // is hidden are not delivered. The pair must stay balanced, because unregistering a
        // receiver that is not registered throws.
        registerReceiver(connectivityChangeReceiver_, intentFilter1_);
    }

    @Override
    public void onPause() {
        unregisterReceiver(connectivityChangeReceiver_);
        super.onPause();
    }

    /**
     * Hands every local broadcast with action ACTION_BROADCAST_SYNC to onSync, passing the intent
     * through unchanged.
     */
    private final BroadcastReceiver onSyncReceiver_ = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            ScannerActivity_.this.onSync(intent);
        }

    };
    private final IntentFilter intentFilter2_ = new IntentFilter();

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so the local broadcast manager no longer references this
        // activity once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onSyncReceiver_);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes by the request code the launch used. Code 1 delivers a scanned-code string, 3
        // passes the raw intent and 4 passes only the result code; any other code is ignored.
        switch (requestCode) {
            case  (1):
                Bundle bundle;
                // When the launched screen returns no intent or no extras, an empty Bundle is
                // used. getString then yields null, so onResult receives (resultCode, null)
                // instead of the call failing with a NullPointerException.
                if ((data != null)&&(data.getExtras()!= null)) {
                    bundle = data.getExtras();
                } else {
                    bundle = new Bundle();
                }
                onResult(resultCode, bundle.getString("newScannedCode"));
                break;
            case  (3):
                // data may be null here; onResultInvoice receives it as-is.
                onResultInvoice(resultCode, data);
                break;
            case  (4):
                onResultInBetween(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    protected void startLoading() {
        // Hands the superclass method to UiThreadExecutor with a 0 ms delay so it executes on the
        // main thread whichever thread calls it. The call is posted, so the caller does not wait
        // for it to finish. The same wrapping applies to each UI method down to updateUI.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ScannerActivity_.super.startLoading();
            }
        }, 0);
    }

    @Override
    protected void stopLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ScannerActivity_.super.stopLoading();
            }
        }, 0);
    }

    @Override
    protected void forceLogout() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ScannerActivity_.super.forceLogout();
            }
        }, 0);
    }

    @Override
    protected void logout(final boolean skipEventSelection) {
        // skipEventSelection is final so the anonymous Runnable can capture it for the later call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ScannerActivity_.super.logout(skipEventSelection);
            }
        }, 0);
    }

    @Override
    protected void showOfflineDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ScannerActivity_.super.showOfflineDialog();
            }
        }, 0);
    }

    @Override
    protected void clearKeepScreenOnFlag() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ScannerActivity_.super.clearKeepScreenOnFlag();
            }
        }, 0);
    }

    @Override
    protected void continueScan() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ScannerActivity_.super.continueScan();
            }
        }, 0);
    }

    @Override
    protected void startLoadingSpinner() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ScannerActivity_.super.startLoadingSpinner();
            }
        }, 0);
    }

    @Override
    protected void stopLoadingSpinner() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ScannerActivity_.super.stopLoadingSpinner();
            }
        }, 0);
    }

    @Override
    protected void registerEventsError() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ScannerActivity_.super.registerEventsError();
            }
        }, 0);
    }

    @Override
    protected void initDone() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ScannerActivity_.super.initDone();
            }
        }, 0);
    }

    @Override
    protected void updateUI() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ScannerActivity_.super.updateUI();
            }
        }, 0);
    }

    @Override
    protected void clearKeepScreenOnFlagAfterTimeOut() {
        // Runs the superclass method on a background thread after 600000 ms, which is ten minutes.
        // The id keepScreenOn names the task within BackgroundExecutor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("keepScreenOn", 600000, "") {
            @Override
            public void execute() {
                try {
                    ScannerActivity_.super.clearKeepScreenOnFlagAfterTimeOut();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler, so a
                    // failure in the background task still reaches crash handling rather than
                    // ending inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void addTestBarcodes() {
        // Same background pattern, with a 3000 ms delay and an empty id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 3000, "") {
            @Override
            public void execute() {
                try {
                    ScannerActivity_.super.addTestBarcodes();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent launcher for this screen. Extras put here under the keys below are read back by
     * injectExtras_ in the started activity.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ScannerActivity_.IntentBuilder_> {

        /**
         * At most one of these is set, depending on which constructor was used. startForResult
         * checks them to decide who receives the result.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ScannerActivity_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // Uses the fragment's host activity as the context the intent is built with.
            super(fragment.getActivity(), ScannerActivity_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ScannerActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch target precedence is support fragment, then platform fragment, then an
            // Activity context through ActivityCompat. The support fragment call takes no options
            // bundle.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so this branch starts
                        // the activity without requestCode.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Same key that injectExtras_ reads into extraSelectedEvents.
         */
        public ScannerActivity_.IntentBuilder_ extraSelectedEvents(String selectedEvents) {
            return super.extra("extraSelectedEvents", selectedEvents);
        }

        public ScannerActivity_.IntentBuilder_ extraDirect(boolean direct) {
            // Same key that injectExtras_ reads into extraDirect.
            return super.extra("extraDirect", direct);
        }

    }

}
