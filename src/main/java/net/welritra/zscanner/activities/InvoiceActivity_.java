/*
 * Subclasses InvoiceActivity and supplies what its annotations ask for. init_ fills the handler,
 * storage and adapter fields from their getInstance_ factories; setting the layout then runs
 * onViewChanged, which binds the views, attaches click listeners and runs baseAfterViews and
 * afterViews. A connectivity receiver is registered while the activity is resumed. Loading, logout
 * and offline-dialog calls are posted to the main thread through UiThreadExecutor before reaching
 * the superclass. The nested IntentBuilder_ starts this screen from a Context, a platform Fragment
 * or an AndroidX Fragment.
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
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import net.welritra.zscanner.LocalStorage_;
import net.welritra.zscanner.R;
import net.welritra.zscanner.adapters.InvoiceListAdapter_;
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

public final class InvoiceActivity_ extends InvoiceActivity implements HasViews, OnViewChangedListener {


  /**
   * Holds the listeners that register during init_ and calls them each time a setContentView
   * override installs a layout; this is how onViewChanged gets triggered.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Starts empty and gets its single connectivity-change action in init_, before onResume first
   * uses it to register the receiver.
   */
  private final IntentFilter intentFilter_ = new IntentFilter();

  /**
   * Forwards each connectivity broadcast to connectivityChange; it only receives them between
   * onResume and onPause.
   */
  private final BroadcastReceiver connectivityChangeReceiver_ = new BroadcastReceiver(){

    @Override
    public void onReceive(Context context, Intent intent) {
      InvoiceActivity_.this.connectivityChange();
    }

  }
  ;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes this activity's notifier current, so the registerOnViewChangedListener call inside
    // init_ attaches to it; the previous notifier is restored once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Injected fields are assigned here, before super.onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The view fields stay null until this call, which triggers onViewChanged and with it the
    // after-views hooks.
    setContentView(R.layout.activity_invoice);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's assignment
    // rather than here.
    return ((T) (findViewById(id)));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    mAPIHandler = APIHandler_.getInstance_(this);
    mUserHandler = UserHandler_.getInstance_(this);
    mSyncHandler = SyncHandler_.getInstance_(this);
    mScanRecordManager = ScanRecordManager_.getInstance_(this);
    mLocalStorage = LocalStorage_.getInstance_(this);
    mAdapter = InvoiceListAdapter_.getInstance_(this);
    intentFilter_.addAction("android.net.conn.CONNECTIVITY_CHANGE");
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView variant notifies after the super call, so views are bound again
    // whenever the layout is replaced.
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
    // Each lookup returns null if the id is absent from the current layout, and the null checks
    // below then skip that view's listener.
    ivBack = ((ImageView) hasViews.internalFindViewById(R.id.ivBack));
    tvCustomerName = ((TextView) hasViews.internalFindViewById(R.id.tvCustomerName));
    tvSelectAll = ((TextView) hasViews.internalFindViewById(R.id.tvSelectAll));
    btnConfirm = ((Button) hasViews.internalFindViewById(R.id.btnConfirm));
    listScanRecords = ((ListView) hasViews.internalFindViewById(R.id.listScanRecords));
    // The logout icon is not kept in a field; it only gets a click listener when present in the
    // layout.
    View view = hasViews.internalFindViewById(R.id.ivLogout);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          InvoiceActivity_.this.logoutClick();
        }

      }
      );
    }
    if (tvSelectAll != null) {
      tvSelectAll.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          InvoiceActivity_.this.selectAll();
        }

      }
      );
    }
    if (ivBack != null) {
      ivBack.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          InvoiceActivity_.this.back();
        }

      }
      );
    }
    if (btnConfirm != null) {
      btnConfirm.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          InvoiceActivity_.this.confirm();
        }

      }
      );
    }
    // Only the row position reaches listItemClicked; the clicked view and the row id are dropped.
    if (listScanRecords != null) {
      listScanRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
          InvoiceActivity_.this.listItemClicked(position);
        }

      }
      );
    }
    // Base setup runs before the subclass hook, and both run only after every view and listener
    // above is in place.
    baseAfterViews();
    afterViews();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with the unregister in onPause, so the receiver is registered at most once per
    // resumed period.
    registerReceiver(connectivityChangeReceiver_, intentFilter_);
  }

  @Override
  public void onPause() {
    // Unregistering before super.onPause mirrors the order used in onResume.
    unregisterReceiver(connectivityChangeReceiver_);
    super.onPause();
  }

  @Override
  protected void startLoading() {
    // The superclass call is wrapped in a task posted to the main thread with no delay, so callers
    // on any thread can use it.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        InvoiceActivity_.super.startLoading();
      }

    }
    , 0);
  }

  @Override
  protected void stopLoading() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        InvoiceActivity_.super.stopLoading();
      }

    }
    , 0);
  }

  @Override
  protected void forceLogout() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        InvoiceActivity_.super.forceLogout();
      }

    }
    , 0);
  }

  @Override
  protected void logout(final boolean showDialog) {
    // showDialog is final so that the Runnable can capture it and pass it on unchanged.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        InvoiceActivity_.super.logout(showDialog);
      }

    }
    , 0);
  }

  @Override
  protected void showOfflineDialog() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        InvoiceActivity_.super.showOfflineDialog();
      }

    }
    , 0);
  }

  /**
   * Returns a builder for an intent aimed at InvoiceActivity_; nothing starts until a start method
   * is called on it.
   */
  public static InvoiceActivity_.IntentBuilder_ intent(Context context) {
    return new InvoiceActivity_.IntentBuilder_(context);
  }

  public static InvoiceActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new InvoiceActivity_.IntentBuilder_(fragment);
  }

  public static InvoiceActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new InvoiceActivity_.IntentBuilder_(supportFragment);
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<InvoiceActivity_.IntentBuilder_> {

    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, InvoiceActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The host activity supplies the context, and the fragment is kept so results are delivered
      // back to it.
      super(fragment.getActivity(), InvoiceActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), InvoiceActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The starter is chosen in this order: AndroidX fragment, platform fragment, Activity
      // context, and finally a plain startActivity where requestCode is not used and no result
      // comes back.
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
      // The returned starter wraps the same context the intent was launched from.
      return new PostActivityStarter(context);
    }

  }

}
