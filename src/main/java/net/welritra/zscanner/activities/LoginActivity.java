/*
 * Sign-in screen: it sends the typed scanner id and PIN to UserHandler, saves the returned scan
 * program and translations, then loads events and opens the next screen according to how many came
 * back. afterViews clears local storage and all scan records when the layout is set, so every
 * login starts from empty state. The loading indicator is started in login and stopped once events
 * are handled or either request reports an error.
 */
package net.welritra.zscanner.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import net.welritra.zscanner.R;
import net.welritra.zscanner.listeners.FetchObjectErrorListener;
import net.welritra.zscanner.models.Event;
import net.welritra.zscanner.models.ScanProgram;
import net.welritra.zscanner.rest.response.LoginResponse;
import net.welritra.zscanner.util.DialogHelper;
import net.welritra.zscanner.util.Log;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    protected static final String TAG = "LoginActivity";

    @ViewById(R.id.eTScanner)
    protected EditText eTScanner;
    @ViewById(R.id.eTPIN)
    protected EditText eTPIN;

    @AfterViews
    protected void afterViews() {
        // Each field's hint is hidden while it holds text and restored when it is emptied.
        addTextWatcher(eTScanner, R.string.fld_user);
        addTextWatcher(eTPIN, R.string.fld_pin);
        // Stored program data and scan records are wiped before any new login.
        mLocalStorage.clear();
        mScanRecordManager.removeAllScanRecords();
    }

    @Click(R.id.vGScanner)
    protected void vGScanner() {
        eTScanner.requestFocus();
    }

    @Click(R.id.vGPIN)
    protected void vGPIN() {
        eTPIN.requestFocus();
    }

    @Click(R.id.btnLogin)
    protected void login() {
        startLoading();
        // Both fields are sent exactly as typed, with no trimming or empty check.
        mUserHandler.login(eTScanner.getText().toString(), eTPIN.getText().toString(), new FetchObjectErrorListener<LoginResponse>() {
            @Override
            public void done(LoginResponse result) {
                // The session state is rebuilt from the response and replaces whatever scan
                // program was stored before.
                ScanProgram scanProgram = new ScanProgram(result.getSecret(), result.getTheatres(), result.getPromos(), result.getBadge_types(),
                        result.getRemote_scans(), result.getScan_flow(), result.getIntermediate_pages(), result.getConfig(), result.getUser_id());
                mLocalStorage.setScanProgram(scanProgram);
                mLocalStorage.setTranslations(result.getTranslations());
                // Crash reports are tagged with the server user id from this point on.
                Crashlytics.setUserIdentifier(result.getUser_id());
                // Loading stays on here; loginDone turns it off after the events request finishes.
                loginDone();
            }

            @Override
            public void error(String message) {
                stopLoading();
                loginError(message);
            }

            @Override
            public void logout() {
                // On this path the event is only logged and stopLoading is not called.
                Log.e(TAG, "login logout");
            }
        });
    }

    protected void loginDone() {
        mAPIHandler.loadEvents(new FetchObjectErrorListener<List<Event>>() {
            @Override
            public void done(List<Event> result) {
                // The next screen is started first and the spinner is hidden afterwards.
                loadEventsDone(result);
                stopLoading();
            }

            @Override
            public void error(String message) {
                stopLoading();
                loginError(message);
            }

            @Override
            public void logout() {
                // A logout signal while loading events ends the session through forceLogout.
                forceLogout();
            }
        });
    }

    @UiThread
    protected void loadEventsDone(List<Event> result) {
        // Routing depends on the count: with 3 events they are stored and event selection opens;
        // with 1 it is stored, marked selected and its id passed to the scanner; with 0 or null
        // the scanner opens with no event extra.
        if (result != null) {
            if (result.size() > 1) {
                mLocalStorage.setEvents(result);
                EventSelectionActivity_.intent(this).start();
            } else if (result.size() == 1) {
                mLocalStorage.setEvents(result);
                result.get(0).setSelected(true);
                ScannerActivity_.intent(this).extraDirect(true).extraSelectedEvents(result.get(0).getId()).start();
            } else {
                ScannerActivity_.intent(this).extraDirect(true).start();
            }
        } else {
            ScannerActivity_.intent(this).extraDirect(true).start();
        }
    }

    @UiThread
    protected void loginError(String message) {
        // Backend errors are matched by exact message string; any other string falls through to
        // the generic branch.
        if ("err_scanner_not_found".equals(message)) {  //TODO: make some better identifier for constants and handling errors from backend
            DialogHelper.makeOkDialog(this, "", getString(R.string.err_device_unknown));
        } else if ("err_pin_wrong".equals(message)) {
            DialogHelper.makeOkDialog(this, "", getString(R.string.err_wrong_pin));
        } else {
            // The generic error dialog appears only when hasInternetConnection(true) returns true;
            // otherwise this method shows nothing.
            if (hasInternetConnection(true))
                DialogHelper.makeOkDialog(this, R.string.err_undefined);
        }
    }

    /**
     * The watcher reads editText directly, which works because the parameter is effectively final.
     */
    protected void addTextWatcher(EditText editText, final int hintResId) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field's current text is checked rather than s, so the hint tracks the
                // content after each edit.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    editText.setHint("");
                } else {
                    editText.setHint(hintResId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

}
