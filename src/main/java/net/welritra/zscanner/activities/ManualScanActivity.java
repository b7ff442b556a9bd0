/*
 * Lets the user type a code by hand and hands it back to the caller as the newScannedCode extra
 * with RESULT_OK; the Back button finishes without setting a result, which the caller receives as
 * RESULT_CANCELED.
 */
package net.welritra.zscanner.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import net.welritra.zscanner.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_manual_scan)
public class ManualScanActivity extends BaseActivity {

    @ViewById(R.id.etInput)
    protected EditText etInput;

    @Click(R.id.btnConfirm)
    void confirmClick() {
        // The launching intent is reused as the result, so any extras the caller passed come back
        // along with the new code.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("newScannedCode", etInput.getText().toString());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Click(R.id.btnBack)
    void backClick() {
        finish();
    }

    @AfterViews
    protected void afterViews() {
        etInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter on key down confirms; key up and every other key return false, so the
                // EditText still handles them.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    confirmClick();
                    return true;
                }
                return false;
            }
        });
    }
}
