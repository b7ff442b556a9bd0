/*
 * Shows the outcome of one scan as a full-screen green or red panel, passes the launch extras on
 * to fill the last-scan details, and closes itself after a set delay on a background thread. A
 * further scan made while the panel is visible is not processed here; it is handed back to the
 * caller as a result.
 */
package net.welritra.zscanner.activities;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.welritra.zscanner.Constants;
import net.welritra.zscanner.R;
import net.welritra.zscanner.models.ScanRecord;
import net.welritra.zscanner.util.Log;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_scan_result)
public class ScanResultActivity extends BaseScanActivity {

    /**
     * Log tag for the messages this screen writes.
     */
    protected static final String TAG = "ScanResultActivity";

    @ViewById(R.id.tvResult)
    protected TextView tvResult;
    @ViewById(R.id.vgBackground)
    protected ViewGroup vgBackground;

    /**
     * Filled from the launch extras of the same names; a missing key keeps the Java default, so an
     * absent success flag reads as false and absent objects read as null.
     */
    @Extra
    protected ScanRecord extraScanRecord;
    @Extra
    protected String extraBarcode;
    @Extra
    protected boolean extraSuccess;
    @Extra
    protected String extraError;

    @AfterViews
    protected void afterViews() {
        vgBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundDark));
        tvResult.setText("");
        // Any value other than true, including a missing extra, gives the red failure look.
        if (extraSuccess) {
            vgBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
            tvResult.setText("v");
        }
        else {
            vgBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
            tvResult.setText("x");
        }
        updateLastScanUI(extraScanRecord, extraBarcode, extraSuccess, extraError);
        finishAfterDelay();
    }

    @Override
    protected void onScan(String scannedCode) {
        Log.d(TAG, "new scan while showing result: " + scannedCode);
        Intent intent = getIntent();
        intent.putExtra("newScannedCode", scannedCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs off the main thread after Constants.SHOW_SCAN_RESULT_TIME, counted from when afterViews
     * calls it.
     */
    @Background(delay = Constants.SHOW_SCAN_RESULT_TIME)
    protected void finishAfterDelay() {
        finish();
    }
}
