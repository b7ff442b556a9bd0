/*
 * Concrete subclass that carries out what BaseActivity's annotations declare. It fills the handler
 * fields before super.onCreate, and each time a content view is set it binds the logout click and
 * runs baseAfterViews. It registers the connectivity receiver only between onResume and onPause,
 * and reposts every UI-thread method onto the main thread. IntentBuilder_ builds intents that open
 * this screen from a context, a platform fragment or a support fragment.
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

public final class BaseActivity_
        extends BaseActivity
        implements HasViews, OnViewChangedListener {

	/**
	 * Collects the listener registered in init_; every setContentView overload fires it, so
	 * onViewChanged runs only after the new views exist.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Filled with the connectivity action in init_ and used each time the receiver is registered
	 * in onResume.
	 */
	private final IntentFilter intentFilter1_ = new IntentFilter();
	/**
	 * Forwards every connectivity broadcast it receives to connectivityChange.
	 */
	private final BroadcastReceiver connectivityChangeReceiver_ = new BroadcastReceiver() {


		@Override
		public void onReceive(Context context, Intent intent) {
			connectivityChange();
		}

	}
	;

	/**
	 * Installs this screen's notifier so the registration in init_ lands on it. Fields are filled
	 * before super.onCreate, so BaseActivity and subclasses already see non-null handlers there.
	 * The previous notifier is put back afterwards.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	/**
	 * The cast is unchecked; if the view is not of the type the caller assigns it to, a
	 * ClassCastException is thrown at the caller.
	 */
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	/**
	 * Each handler comes from its getInstance_ call with this screen as context. The filter action
	 * is added here, once per instance, before any onResume can register the receiver.
	 */
	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		mAPIHandler = APIHandler_.getInstance_(this);
		mUserHandler = UserHandler_.getInstance_(this);
		mSyncHandler = SyncHandler_.getInstance_(this);
		mScanRecordManager = ScanRecordManager_.getInstance_(this);
		mLocalStorage = LocalStorage_.getInstance_(this);
		intentFilter1_.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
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

	public static BaseActivity_.IntentBuilder_ intent(Context context) {
		return new BaseActivity_.IntentBuilder_(context);
	}

	public static BaseActivity_.IntentBuilder_ intent(Fragment supportFragment) {
		return new BaseActivity_.IntentBuilder_(supportFragment);
	}

	public static BaseActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
		return new BaseActivity_.IntentBuilder_(fragment);
	}

	/**
	 * Runs after each setContentView. A layout without ivLogout just gets no logout click, but
	 * baseAfterViews still runs and locks portrait.
	 */
	@Override
	public void onViewChanged(HasViews hasViews) {
		View view_logout = hasViews.internalFindViewById(R.id.ivLogout);
		if (view_logout!= null) {
			view_logout.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					BaseActivity_.this.logoutClick();
				}
			}
			);
		}
		baseAfterViews();
	}

	/**
	 * Registered after super.onResume and unregistered before super.onPause, so broadcasts arrive
	 * only while the screen is in the foreground.
	 */
	public void onResume() {
		super.onResume();
		this.registerReceiver(connectivityChangeReceiver_, intentFilter1_);
	}

	public void onPause() {
		this.unregisterReceiver(connectivityChangeReceiver_);
		super.onPause();
	}

	/**
	 * Each UI-thread method is posted to the main thread through UiThreadExecutor with no delay
	 * and calls the BaseActivity version from there. Calls made in order, such as startLoading
	 * then stopLoading, run in that same order.
	 */
	@Override
	protected void startLoading() {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				BaseActivity_.super.startLoading();
			}
		}
		, 0L);
	}

	@Override
	protected void stopLoading() {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				BaseActivity_.super.stopLoading();
			}
		}
		, 0L);
	}

	@Override
	protected void forceLogout() {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				BaseActivity_.super.forceLogout();
			}
		}
		, 0L);
	}

	/**
	 * force is final so the posted runnable can capture it.
	 */
	@Override
	protected void logout(final boolean force) {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				BaseActivity_.super.logout(force);
			}
		}
		, 0L);
	}

	@Override
	protected void showOfflineDialog() {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				BaseActivity_.super.showOfflineDialog();
			}
		}
		, 0L);
	}

	/**
	 * Remembers which kind of fragment, if any, it was built from, so startForResult can return
	 * the result there.
	 */
	public static class IntentBuilder_
			extends ActivityIntentBuilder<BaseActivity_.IntentBuilder_> {

		private Fragment fragment_;
		private androidx.fragment.app.Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, BaseActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			super(fragment.getActivity(), BaseActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
			super(fragment.getActivity(), BaseActivity_.class);
			fragmentSupport_ = fragment;
		}

		/**
		 * Tries the support fragment first, then the platform fragment, then an Activity context.
		 * A plain non-Activity context cannot receive results, so it falls back to startActivity
		 * without a request code.
		 */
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
