/*
 * Subclass of IntermediateActivity that wires up the screen at runtime. onCreate fetches the
 * shared helpers and copies the four string extras into fields. It then sets the layout, which
 * makes onViewChanged bind the logo, text and buttons, attach click handlers, and run
 * baseAfterViews and then afterViews. A connectivity receiver is active between onResume and
 * onPause and calls connectivityChange. The loading, logout and offline-dialog methods are run on
 * the UI thread. IntentBuilder_ stores extras under the same keys that injectExtras_ reads, so a
 * caller can configure this screen and start it for a result.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

public final class IntermediateActivity_
        extends IntermediateActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Keys of the four string extras. injectExtras_ and the builder methods write the same keys as
     * literals, so a change has to be made in all three places.
     */
    public static final String EXTRA_IMAGE_URL_EXTRA = "extraImageURL";
    public static final String EXTRA_HEADER_EXTRA = "extraHeader";
    public static final String EXTRA_BTN_OK_EXTRA = "extraBtnOk";
    public static final String EXTRA_BTN_CANCEL_EXTRA = "extraBtnCancel";
    /**
     * Collects the listeners registered in init_ and calls onViewChanged after every
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier() ;
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards each connectivity broadcast to connectivityChange while the receiver is registered.
     */
    private final BroadcastReceiver connectivityChangeReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            IntermediateActivity_.this.connectivityChange();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current so the registration in init_ reaches it; the
        // previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState) ;
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so afterViews runs after both the helpers and
        // the extras are in place.
        setContentView(R.layout.activity_in_between);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }


    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier made current in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAPIHandler = APIHandler_.getInstance_(this);
        mUserHandler = UserHandler_.getInstance_(this);
        mSyncHandler = SyncHandler_.getInstance_(this);
        mScanRecordManager = ScanRecordManager_.getInstance_(this);
        mLocalStorage = LocalStorage_.getInstance_(this);
        // Extras are read before super.onCreate and before the layout is set, so afterViews
        // already sees them.
        injectExtras_();
        // Must be filled before onResume registers the receiver with this filter.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups may return null when the layout lacks an id; the listeners below are attached
        // only to views that were found.
        ivLogo = hasViews.internalFindViewById(R.id.ivLogo);
        tvAction = hasViews.internalFindViewById(R.id.tvAction);
        btnYes = hasViews.internalFindViewById(R.id.btnYes);
        btnNo = hasViews.internalFindViewById(R.id.btnNo);
        // The logout icon has no field of its own; it is looked up only to attach the logoutClick
        // handler when the layout contains it.
        View view_ivLogout = hasViews.internalFindViewById(R.id.ivLogout);
        if (view_ivLogout != null) {
            view_ivLogout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    IntermediateActivity_.this.logoutClick();
                }
            });
        }
        if (btnYes != null) {
            btnYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    IntermediateActivity_.this.yesClick();
                }
            });
        }
        if (btnNo != null) {
            btnNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    IntermediateActivity_.this.noClick();
                }
            });
        }
        // baseAfterViews runs before this screen's afterViews, which fills in the extras.
        baseAfterViews();
        afterViews();
    }

    private void injectExtras_() {
        // Only keys present in the bundle overwrite a field. With no bundle or a missing key, the
        // field keeps its value (null on first creation), and afterViews then leaves the layout
        // default.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("extraImageURL")) {
                extraImageURL = extras_.getString("extraImageURL");
            }
            if (extras_.containsKey("extraHeader")) {
                extraHeader = extras_.getString("extraHeader");
            }
            if (extras_.containsKey("extraBtnOk")) {
                extraBtnOk = extras_.getString("extraBtnOk");
            }
            if (extras_.containsKey("extraBtnCancel")) {
                extraBtnCancel = extras_.getString("extraBtnCancel");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay balanced.
        registerReceiver(connectivityChangeReceiver_, intentFilter1_);
    }

    @Override
    public void onPause() {
        unregisterReceiver(connectivityChangeReceiver_);
        super.onPause();
    }

    @Override
    protected void startLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IntermediateActivity_.super.startLoading();
            }
        }, 0L);
    }

    @Override
    protected void stopLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IntermediateActivity_.super.stopLoading();
            }
        }, 0L);
    }

    @Override
    protected void forceLogout() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IntermediateActivity_.super.forceLogout();
            }
        }, 0L);
    }

    @Override
    protected void logout(final boolean showProgress) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IntermediateActivity_.super.logout(showProgress);
            }
        }, 0L);
    }

    @Override
    protected void showOfflineDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IntermediateActivity_.super.showOfflineDialog();
            }
        }, 0L);
    }

    /**
     * Static entry points return a builder for this class, built from a context or from a
     * fragment's activity.
     */
    public static IntermediateActivity_.IntentBuilder_ intent(Context context) {
        return new IntermediateActivity_.IntentBuilder_(context);
    }

    public static IntermediateActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new IntermediateActivity_.IntentBuilder_(supportFragment);
    }

    public static IntermediateActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntermediateActivity_.IntentBuilder_(fragment);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntermediateActivity_.IntentBuilder_> {

        private Fragment fragment_;

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, IntermediateActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because its getActivity() becomes the builder's
            // context.
            super(fragment.getActivity(), IntermediateActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), IntermediateActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each extra method stores its string under the key injectExtras_ reads and returns the
         * builder for chaining. For example,
         * intent(context).extraHeader(h).extraBtnOk(label).startForResult(7) opens the screen with
         * that header and button text, and a yes tap reports RESULT_OK for request 7.
         */
        public IntermediateActivity_.IntentBuilder_ extraImageURL(String extraImageURL) {
            return ((IntermediateActivity_.IntentBuilder_) super.extra("extraImageURL", extraImageURL));
        }

        public IntermediateActivity_.IntentBuilder_ extraHeader(String extraHeader) {
            return ((IntermediateActivity_.IntentBuilder_) super.extra("extraHeader", extraHeader));
        }

        public IntermediateActivity_.IntentBuilder_ extraBtnOk(String extraBtnOk) {
            return ((IntermediateActivity_.IntentBuilder_) super.extra("extraBtnOk", extraBtnOk));
        }

        public IntermediateActivity_.IntentBuilder_ extraBtnCancel(String extraBtnCancel) {
            return ((IntermediateActivity_.IntentBuilder_) super.extra("extraBtnCancel", extraBtnCancel));
        }

    }

}
