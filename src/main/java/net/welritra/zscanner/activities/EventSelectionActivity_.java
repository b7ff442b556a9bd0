/*
 * Subclass of EventSelectionActivity that wires up the screen at runtime. onCreate first fetches
 * the shared helper instances and the event list adapter. It then sets the layout, which triggers
 * onViewChanged: that method binds the list, logout icon and choose button, attaches their click
 * handlers, and runs baseAfterViews and then afterViews. A connectivity broadcast receiver is
 * registered only between onResume and onPause and forwards each change to connectivityChange. The
 * loading, logout and offline-dialog methods pass the superclass work to the UI thread. The static
 * intent methods return a builder that starts this screen from a context or a fragment.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import net.welritra.zscanner.LocalStorage_;
import net.welritra.zscanner.R;
import net.welritra.zscanner.adapters.EventListAdapter_;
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

public final class EventSelectionActivity_
        extends EventSelectionActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered during init_. Each setContentView override calls it, so
     * onViewChanged runs after every content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Gets the connectivity action in init_ and is used when the receiver is registered in
     * onResume.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards every matching broadcast to connectivityChange; it only receives while registered,
     * that is between onResume and onPause.
     */
    private final BroadcastReceiver connectivityChangeReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            EventSelectionActivity_.this.connectivityChange();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current so the listener registration in init_ lands on
        // it; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the helper fields are already set when the superclass
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout makes the notifier call onViewChanged, which binds the views and runs
        // the after-views hooks; the helpers are injected before this point.
        setContentView(R.layout.activity_event_selection);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    /**
     * Fetches each helper and the adapter through getInstance_ with this activity as context, and
     * prepares the connectivity filter.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAPIHandler = APIHandler_.getInstance_(this);
        mUserHandler = UserHandler_.getInstance_(this);
        mSyncHandler = SyncHandler_.getInstance_(this);
        mScanRecordManager = ScanRecordManager_.getInstance_(this);
        mLocalStorage = LocalStorage_.getInstance_(this);
        mAdapter = EventListAdapter_.getInstance_(this);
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
        // Each view is null-checked, so a layout lacking one of these ids leaves that field null
        // and skips its listener instead of failing.
        listVEvents = hasViews.internalFindViewById(R.id.listVEvents);
        ivLogout = hasViews.internalFindViewById(R.id.ivLogout);
        btnChooseEvents = hasViews.internalFindViewById(R.id.btnChooseEvents);
        if (ivLogout != null) {
            ivLogout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EventSelectionActivity_.this.logoutClick();
                }
            });
        }
        if (btnChooseEvents != null) {
            btnChooseEvents.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EventSelectionActivity_.this.chooseEvent();
                }
            });
        }
        if (listVEvents != null) {
            // Only the tapped row's position is passed on; the row id is ignored.
            listVEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EventSelectionActivity_.this.listItemClicked(position);
                }
            });
        }
        // baseAfterViews runs before afterViews, so the base class setup is in place before this
        // screen's own setup.
        baseAfterViews();
        afterViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause so the receiver is active only in the foreground;
        // the calls must stay balanced, since unregistering a receiver that is not registered
        // throws IllegalArgumentException.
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
                EventSelectionActivity_.super.startLoading();
            }
        }, 0L);
    }

    @Override
    protected void stopLoading() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EventSelectionActivity_.super.stopLoading();
            }
        }, 0L);
    }

    @Override
    protected void forceLogout() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EventSelectionActivity_.super.forceLogout();
            }
        }, 0L);
    }

    @Override
    protected void logout(final boolean showProgress) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EventSelectionActivity_.super.logout(showProgress);
            }
        }, 0L);
    }

    @Override
    protected void showOfflineDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EventSelectionActivity_.super.showOfflineDialog();
            }
        }, 0L);
    }

    /**
     * Static entry points return a builder for this class; the context comes from the argument or
     * from the fragment's activity.
     */
    public static EventSelectionActivity_.IntentBuilder_ intent(Context context) {
        return new EventSelectionActivity_.IntentBuilder_(context);
    }

    public static EventSelectionActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new EventSelectionActivity_.IntentBuilder_(supportFragment);
    }

    public static EventSelectionActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new EventSelectionActivity_.IntentBuilder_(fragment);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<EventSelectionActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EventSelectionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because its getActivity() becomes the builder's
            // context.
            super(fragment.getActivity(), EventSelectionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), EventSelectionActivity_.class);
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

    }

}
