/*
 * Shared base screen for the scanner. It holds the injected API, user, sync, scan-record and local
 * storage helpers, locks the screen to portrait once views are bound, and gives subclasses a
 * loading dialog, a logout flow and a connectivity check. A normal logout asks the user to
 * confirm, and asks again when buffered scans remain. A forced logout skips both questions. Either
 * way it ends by clearing scan records and local storage and returning to the login screen.
 * Connectivity broadcasts are received only while the screen is resumed, and each one that finds a
 * connected network flushes the sync buffer.
 */
package net.welritra.zscanner.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import net.welritra.zscanner.LocalStorage;
import net.welritra.zscanner.R;
import net.welritra.zscanner.database.ScanRecordManager;
import net.welritra.zscanner.handlers.APIHandler;
import net.welritra.zscanner.handlers.SyncHandler;
import net.welritra.zscanner.handlers.UserHandler;
import net.welritra.zscanner.util.DialogHelper;
import net.welritra.zscanner.util.Log;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;

@EActivity
public class BaseActivity extends AppCompatActivity {

    /**
     * Built from the runtime class, so a subclass logs under its own simple name; an instance of
     * BaseActivity_ logs as "(B)BaseActivity_".
     */
    protected final String TAG = "(B)" + getClass().getSimpleName();

    @Bean
    protected APIHandler mAPIHandler;
    @Bean
    protected UserHandler mUserHandler;
    @Bean
    protected SyncHandler mSyncHandler;
    @Bean
    protected ScanRecordManager mScanRecordManager;
    @Bean
    protected LocalStorage mLocalStorage;

    /**
     * Null until onCreate runs; startLoading checks it before showing anything.
     */
    private Activity mActivity;

    /**
     * Holds only the dialog from the latest startLoading call, and stays null until the first
     * call.
     */
    protected ProgressDialog baseProgressDialog;

    /**
     * Runs after the layout is bound, so every screen extending this class is held in portrait.
     */
    @AfterViews
    void baseAfterViews() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any screen can call startLoading, which shows nothing while it is null.
        mActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * Shows an empty-titled loading dialog; the final true makes it indeterminate, with no
     * progress value.
     */
    @UiThread
    protected void startLoading() {
        if (mActivity != null) {
            baseProgressDialog = ProgressDialog.show(this, "", getString(R.string.txt_generic_loading), true);
        }
    }

    /**
     * Does nothing if startLoading never ran; the field is not cleared after dismiss, so a later
     * call dismisses the same dialog again.
     */
    @UiThread
    protected void stopLoading() {
        if (baseProgressDialog != null) {
            baseProgressDialog.dismiss();
        }
    }


    /**
     * Ends the session without asking. It dismisses any loading dialog first so it does not stay
     * over the next screen, tells the user with a toast, then runs the forced logout path.
     */
    @UiThread
    protected void forceLogout() {
        stopLoading();
        DialogHelper.makeShortToast(this, getString(R.string.err_auto_logout));
        logout(true);
    }


    @Click(R.id.ivLogout)
    protected void logoutClick() {
        logout(false);
    }

    /**
     * With force false, the user confirms in a dialog. If getBufferSize is above zero, a second
     * dialog shows the buffer warning, and finishLogout runs only after that dialog is confirmed
     * too. With force true, finishLogout runs at once.
     */
    @UiThread
    protected void logout(boolean force) {

        if (force) {
            Log.e(TAG, "logout force", new Exception("test"));
        }

        if (!force) {
            DialogHelper.makeYesNoDialog(this, "", getString(R.string.txt_logout_message), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mScanRecordManager.getBufferSize() > 0) {
                        DialogHelper.makeYesNoDialog(BaseActivity.this, "", getString(R.string.txt_logout_buffer_warning), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishLogout();
                            }
                        }, null);
                    } else {
                        finishLogout();
                    }
                }
            }, null);
        } else {
            finishLogout();
        }


    }

    /**
     * Scan records and local storage are wiped before the login screen starts. CLEAR_TOP with
     * SINGLE_TOP removes activities above an existing login screen and reuses it instead of
     * stacking a new one.
     */
    private void finishLogout() {
        mScanRecordManager.removeAllScanRecords();
        mLocalStorage.clear();
        LoginActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
    }


    /**
     * No active network counts as offline. When showDialogIfOffline is true, an offline result
     * also queues the offline dialog on the UI thread before returning false.
     */
    protected boolean hasInternetConnection(boolean showDialogIfOffline) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            return true;
        } else {
            if (showDialogIfOffline) {
                showOfflineDialog();
            }
            return false;
        }
    }

    @UiThread
    protected void showOfflineDialog() {
        DialogHelper.makeOkDialog(this, R.string.err_offline);
    }

    /**
     * Registered in onResume and removed in onPause, so changes while the screen is paused are not
     * seen. It passes false so no dialog appears, and flushes the buffer on every change that
     * finds a connection.
     */
    @Receiver(actions = ConnectivityManager.CONNECTIVITY_ACTION, registerAt = Receiver.RegisterAt.OnResumeOnPause)
    protected void connectivityChange() {

        if (hasInternetConnection(false)) {
            Log.d(TAG, "connectivityChange hasInternetConnection true");
            mSyncHandler.flushBuffer();
        }

    }

}
