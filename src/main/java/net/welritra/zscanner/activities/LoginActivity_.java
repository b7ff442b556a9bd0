/*
 * Subclasses LoginActivity and supplies what its annotations ask for. init_ fills the handler and
 * storage fields; the layout set in onCreate triggers onViewChanged, which binds both text fields,
 * attaches clicks for the logout icon, the two field rows and the login button, and then runs
 * baseAfterViews and afterViews. A connectivity receiver is active between onResume and onPause.
 * Loading, logout and dialog calls, plus loadEventsDone and loginError, are posted to the main
 * thread through UiThreadExecutor, which lets network callbacks call them from any thread.
 * IntentBuilder_ launches the screen from a Context or either Fragment type.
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

import java.util.List;

import net.welritra.zscanner.LocalStorage_;
import net.welritra.zscanner.R;
import net.welritra.zscanner.database.ScanRecordManager_;
import net.welritra.zscanner.handlers.APIHandler_;
import net.welritra.zscanner.handlers.SyncHandler_;
import net.welritra.zscanner.handlers.UserHandler_;
import net.welritra.zscanner.models.Event;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_ extends LoginActivity implements HasViews, OnViewChangedListener {


  /**
   * Holds this activity's view-change listener and calls it from the setContentView overrides.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private final IntentFilter intentFilter_ = new IntentFilter();

  /**
   * Each connectivity broadcast is passed to connectivityChange while the activity is resumed.
   */
  private final BroadcastReceiver connectivityChangeReceiver_ = new BroadcastReceiver(){

    @Override
    public void onReceive(Context context, Intent intent) {
      LoginActivity_.this.connectivityChange();
    }

  }
  ;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This swap must wrap init_, whose listener registration goes to whatever notifier is current;
    // the outer notifier is put back after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Until this call eTScanner and eTPIN are null, so afterViews and its clearing of storage run
    // from here.
    setContentView(R.layout.activity_login);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((T) (findViewById(id)));
  }

  /**
   * Unlike the invoice screen, there is no adapter to inject here.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    mAPIHandler = APIHandler_.getInstance_(this);
    mUserHandler = UserHandler_.getInstance_(this);
    mSyncHandler = SyncHandler_.getInstance_(this);
    mScanRecordManager = ScanRecordManager_.getInstance_(this);
    mLocalStorage = LocalStorage_.getInstance_(this);
    intentFilter_.addAction("android.net.conn.CONNECTIVITY_CHANGE");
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
    // Only the two text fields are stored; the clickable rows and the button are kept as locals
    // because they are needed only to attach listeners.
    eTScanner = ((EditText) hasViews.internalFindViewById(R.id.eTScanner));
    eTPIN = ((EditText) hasViews.internalFindViewById(R.id.eTPIN));
    View view = hasViews.internalFindViewById(R.id.ivLogout);
    View view_ = hasViews.internalFindViewById(R.id.vGScanner);
    View view__ = hasViews.internalFindViewById(R.id.vGPIN);
    View view___ = hasViews.internalFindViewById(R.id.btnLogin);
    // Every listener is attached only when its view exists in the layout, so a missing id silently
    // disables that click.
    if (view!= null) {
      view.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LoginActivity_.this.logoutClick();
        }

      }
      );
    }
    if (view_!= null) {
      view_.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LoginActivity_.this.vGScanner();
        }

      }
      );
    }
    if (view__!= null) {
      view__.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LoginActivity_.this.vGPIN();
        }

      }
      );
    }
    if (view___!= null) {
      view___.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LoginActivity_.this.login();
        }

      }
      );
    }
    // The base hook runs before afterViews, with all views and listeners already bound.
    baseAfterViews();
    afterViews();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered on every resume and removed in onPause, so the two calls always pair up.
    registerReceiver(connectivityChangeReceiver_, intentFilter_);
  }

  @Override
  public void onPause() {
    // Removal happens before super.onPause, reversing the order used in onResume.
    unregisterReceiver(connectivityChangeReceiver_);
    super.onPause();
  }

  @Override
  protected void startLoading() {
    // The superclass call is queued on the main thread with zero delay and an empty task id.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        LoginActivity_.super.startLoading();
      }

    }
    , 0);
  }

  @Override
  protected void stopLoading() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        LoginActivity_.super.stopLoading();
      }

    }
    , 0);
  }

  @Override
  protected void forceLogout() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        LoginActivity_.super.forceLogout();
      }

    }
    , 0);
  }

  @Override
  protected void logout(final boolean showDialog) {
    // showDialog is captured by the Runnable and passed on unchanged.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        LoginActivity_.super.logout(showDialog);
      }

    }
    , 0);
  }

  @Override
  protected void showOfflineDialog() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        LoginActivity_.super.showOfflineDialog();
      }

    }
    , 0);
  }

  @Override
  protected void loadEventsDone(final List<Event> result) {
    // Event-load callbacks may arrive off the main thread, so routing to the next screen is queued
    // on it first.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        LoginActivity_.super.loadEventsDone(result);
      }

    }
    , 0);
  }

  @Override
  protected void loginError(final String message) {
    // The dialog for a login error is built on the main thread whatever thread reported the error.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        LoginActivity_.super.loginError(message);
      }

    }
    , 0);
  }

  /**
   * Each intent overload picks its own launching context, and nothing starts until a start method
   * is called.
   */
  public static LoginActivity_.IntentBuilder_ intent(Context context) {
    return new LoginActivity_.IntentBuilder_(context);
  }

  public static LoginActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new LoginActivity_.IntentBuilder_(fragment);
  }

  public static LoginActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new LoginActivity_.IntentBuilder_(supportFragment);
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_> {

    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, LoginActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), LoginActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), LoginActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The launch path is chosen in order: AndroidX fragment, platform fragment, Activity, then a
      // plain startActivity that ignores requestCode.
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
