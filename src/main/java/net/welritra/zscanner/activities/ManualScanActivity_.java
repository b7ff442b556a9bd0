/*
 * Adds wiring to the manual-scan screen. onCreate fills the handler, sync, record-manager and
 * storage fields, then inflates the layout. The setContentView override then notifies
 * onViewChanged, which binds the input field, hooks the logout, confirm and back buttons, and runs
 * the base and local after-views hooks. A connectivity broadcast receiver is registered in
 * onResume and removed in onPause, and it forwards each change to connectivityChange. The loading,
 * logout and offline-dialog overrides pass the superclass work to the main thread, and the nested
 * builder creates the launching intent from a context, a platform fragment or a support fragment.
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

import androidx.core.app.ActivityCompat;

import net.welritra.zscanner.LocalStorage_;
import net.welritra.zscanner.R;
import net.welritra.zscanner.database.ScanRecordManager_;
import net.welritra.zscanner.handlers.APIHandler_;
import net.welritra.zscanner.handlers.SyncHandler_;
import net.welritra.zscanner.handlers.UserHandler_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ManualScanActivity_ extends ManualScanActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects this activity as its listener during init_ and is told when content is set; it
     * belongs to this instance, so setting content here triggers no other activity's listeners.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Gets its single connectivity action in init_ and is reused for every onResume registration.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Built once with the activity, so the same object is registered in onResume and unregistered
     * in onPause, which Android needs in order to find and remove it.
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
        // Swaps in this instance's notifier so the static register call inside init_ attaches this
        // activity to it; the previous notifier is restored right after super.onCreate, so the
        // swap does not outlive this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the handler and storage fields are already set
        // when the superclass onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored; the setContentView override below still
        // notifies this instance's own notifier, and that is what calls onViewChanged.
        setContentView(R.layout.activity_manual_scan);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier's listener look up views in this activity's own hierarchy.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAPIHandler = APIHandler_.getInstance_(this);
        mUserHandler = UserHandler_.getInstance_(this);
        mSyncHandler = SyncHandler_.getInstance_(this);
        mScanRecordManager = ScanRecordManager_.getInstance_(this);
        mLocalStorage = LocalStorage_.getInstance_(this);
        // Matches the platform connectivity-change broadcast; the filter only takes effect once
        // onResume registers the receiver with it.
        intentFilter1_.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant ends by notifying, so replacing the layout rebinds the views
        // and reruns the after-views hooks.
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
     * Entry point for launching this screen, for example ManualScanActivity_.intent(ctx).start();
     * the three overloads differ only in which launcher startForResult later uses.
     */
    public static ManualScanActivity_.IntentBuilder_ intent(Context context) {
        return new ManualScanActivity_.IntentBuilder_(context);
    }

    public static ManualScanActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ManualScanActivity_.IntentBuilder_(fragment);
    }

    public static ManualScanActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ManualScanActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast result is stored without a null check, while the three clickable views below
        // are each guarded before use.
        etInput = (EditText) hasViews.internalFindViewById(R.id.etInput);
        View ivLogout = hasViews.internalFindViewById(R.id.ivLogout);
        View btnConfirm = hasViews.internalFindViewById(R.id.btnConfirm);
        View btnBack = hasViews.internalFindViewById(R.id.btnBack);
        // A listener is attached only when its view exists, so a layout without one of these ids
        // still loads.
        if (ivLogout!= null) {
            ivLogout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    logoutClick();
                }

            }
            );
        }
        if (btnConfirm!= null) {
            btnConfirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    confirmClick();
                }

            }
            );
        }
        if (btnBack!= null) {
            btnBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    backClick();
                }

            }
            );
        }
        // The base hook runs before this class's afterViews, and both run only after every view
        // field above has been assigned.
        baseAfterViews();
        afterViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered after super.onResume and unregistered before super.onPause, so
        // connectivityChange fires only while the screen is in the foreground and each unregister
        // has a matching register.
        registerReceiver(connectivityChangeReceiver_, intentFilter1_);
    }

    @Override
    public void onPause() {
        unregisterReceiver(connectivityChangeReceiver_);
        super.onPause();
    }

    @Override
    protected void startLoading() {
        // Runs the superclass loading logic on the main thread, so it can be called from a
        // background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ManualScanActivity_ .super.startLoading();
            }

        }, 0L);
    }

    @Override
    protected void stopLoading() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ManualScanActivity_ .super.stopLoading();
            }

        }, 0L);
    }

    @Override
    protected void forceLogout() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ManualScanActivity_ .super.forceLogout();
            }

        }, 0L);
    }

    @Override
    protected void logout(final boolean force) {
        // force is final so that the runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ManualScanActivity_ .super.logout(force);
            }

        }, 0L);
    }

    @Override
    protected void showOfflineDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ManualScanActivity_ .super.showOfflineDialog();
            }

        }, 0L);
    }

    /**
     * Builds an intent aimed at ManualScanActivity_ and remembers which kind of fragment, if any,
     * asked for it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ManualScanActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ManualScanActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the intent's context, so the fragment has to be
            // attached to an activity when the builder is made.
            super(fragment.getActivity(), ManualScanActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ManualScanActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes priority over a platform fragment, which takes priority
            // over an activity context; the result then returns to whichever one launched the
            // screen.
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
                        // requestCode is dropped and the screen is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the context for steps taken after launch, such as choosing transition
            // animations.
            return new PostActivityStarter(context);
        }

    }
}
