/*
 * Runs the scanning screen. Barcodes come from three sources: the camera view (handleResult), a
 * bound hardware reader service (onScanned) and the manual input screen, whose result returns
 * through onResult. All of them pass through onScan, which normalises the code and checks it
 * against local scan records, a remote lookup or invoice records. It then saves a valid scan,
 * beeps and opens a result screen, whose outcome feeds back into onScan or the last-scan overlay.
 * At start the selected events are registered with the server, and the sync response, direct or by
 * local broadcast, decides when initDone enables input and polling. onResume binds the reader and
 * starts the camera a second later only when no reader is present; onPause and onStop undo this.
 */
package net.welritra.zscanner.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.mitac.lib.bcr.McBcrConnection;
import com.mitac.lib.bcr.MiBcrListener;
import com.mitac.lib.bcr.utils.BARCODE;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import net.welritra.zscanner.Constants;
import net.welritra.zscanner.R;
import net.welritra.zscanner.listeners.FetchObjectErrorListener;
import net.welritra.zscanner.models.Config;
import net.welritra.zscanner.models.Event;
import net.welritra.zscanner.models.IntermediatePage;
import net.welritra.zscanner.models.ScanRecord;
import net.welritra.zscanner.models.ScanRecordRemote;
import net.welritra.zscanner.rest.response.BarcodesResponse;
import net.welritra.zscanner.util.DialogHelper;
import net.welritra.zscanner.util.Log;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.springframework.util.CollectionUtils;

@EActivity(R.layout.activity_scanner)
public class ScannerActivity extends BaseScanActivity implements ZBarScannerView.ResultHandler, MiBcrListener {

    protected static final String TAG = "ScannerActivity";
    protected static final int REQUEST_ACTIVITY_SCANRESULT = 1;
    protected static final int REQUEST_PERMISSION_CAMERA = 2;
    protected static final int REQUEST_ACTIVITY_INVOICE = 3;
    protected static final int REQUEST_ACTIVITY_IN_BETWEEN = 4;

    /**
     * The id lets onScan cancel the pending screen-timeout task before scheduling a new one.
     */
    private static final String BACKGROUND_TASK_ID_SCREEN_ON = "keepScreenOn";
    /**
     * The reader connection's status() is compared against this value one second after bind(). Any
     * other value counts as a reader being present.
     */
    private static final int NO_BARCODE_DEVICE = -1;
    /**
     * A hardware scan arriving within this many milliseconds of an accepted one is dropped in
     * onScanned.
     */
    private static final long BAR_CODE_PROCESSING_DELAY = 1000;
    /**
     * The delay between bind() in onResume and the status check, so the service has time to
     * report.
     */
    private static final long SERVICE_BIND_DELAY = 1000;


    @ViewById(R.id.zBarView)
    protected ZBarScannerView mScannerView;

    @ViewById(R.id.vgBuffer)
    protected ViewGroup vgBuffer;

    @ViewById(R.id.tvEventName)
    protected TextView tvEventName;

    @ViewById(R.id.ivHome)
    protected ImageView ivHome;

    @ViewById(R.id.tvEventSub)
    protected TextView tvEventSub;

    @ViewById(R.id.ivManualInput)
    protected ImageView ivManualinput;

    @ViewById(R.id.ivLogout)
    protected ImageView ivLogout;

    @ViewById(R.id.paddingView)
    protected View paddingView;

    @ViewById(R.id.tvBarcodesAmount)
    protected TextView tvBarcodesAmount;

    @ViewById(R.id.tvStatus)
    protected TextView tvStatus;

    @ViewById(R.id.tvBufferLabel)
    protected TextView tvBufferLabel;

    @ViewById(R.id.tvBuffer)
    protected TextView tvBuffer;

    @ViewById(R.id.vgOverlay)
    protected ViewGroup vgOverlay;

    @ViewById(R.id.vgOverlay2)
    protected ViewGroup vgOverlay2;

    @ViewById(R.id.tvLoading)
    protected TextView tvLoading;

    @ViewById(R.id.tvLastScanned)
    protected TextView tvLastScanned;

    @ViewById(R.id.loadingProgress)
    protected ProgressBar loadingProgress;

    /**
     * The selected events string is passed unchanged to registerEvents in afterViews.
     */
    @Extra
    protected String extraSelectedEvents;


    /**
     * When true, the back button logs out instead of returning to the previous screen.
     */
    @Extra
    protected boolean extraDirect;

    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    /**
     * Set only at the end of initDone. onResume's runnable restarts sync polling only after this
     * is true.
     */
    private boolean mInitDone;
    /**
     * Set when a ready, register sync response triggers initDone. After that, later ready
     * responses only refresh the UI.
     */
    private boolean mRegisterDone;
    private boolean mUseScanner;
    private boolean mUseCamera;
    /**
     * mBufferWillShow means the 20 second show has been scheduled, and mBufferIsShowing means the
     * panel is visible. updateUI clears both when the buffer empties.
     */
    private boolean mBufferIsShowing;
    private boolean mBufferWillShow;
    /**
     * Set when the camera permission is denied with no rationale to show, so the resume runnable
     * stops requesting it again.
     */
    private boolean mCameraPermissionNeverAsk;
    /**
     * The outcome of the most recent scan. continueScan sends it to the result screen and onResult
     * uses it for the overlay.
     */
    private boolean mLastScanSuccess;
    private String mLastScannedCode;
    private McBcrConnection bcrConnection;


    private ScanRecord mLastScannedScanRecord = null;
    private String mLastScanError;

    /**
     * Lets onScan show the intermediate page only once per scan. The second onScan call after the
     * page is confirmed skips it, and the flag is reset at the end of onScan or when the page is
     * cancelled.
     */
    private boolean mInBetweenDone;

    /**
     * Kept in a field so onPause can remove it if it has not run yet.
     */
    private Runnable mResumeRunnable;

    /**
     * Posted by updateUI 20 seconds after the buffer first becomes non-empty.
     */
    private Runnable mBufferShowRunnable = new Runnable() {
        @Override
        public void run() {
            showBuffer();
        }
    };

    @Click(R.id.ivManualInput)
    protected void startManualInput() {
        // The result comes back under REQUEST_ACTIVITY_SCANRESULT, so an OK result with a barcode
        // is processed by onScan like any other scan.
        ManualScanActivity_.intent(this).startForResult(REQUEST_ACTIVITY_SCANRESULT);
    }


    @AfterViews
    protected void afterViews() {
        activity = this;

        // The screen is kept on now, and the background task started next clears the flag after
        // the timeout unless a scan restarts it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        clearKeepScreenOnFlagAfterTimeOut();
        bcrConnection = new McBcrConnection(this);
        bcrConnection.setListener(this);

        // The buffer label text comes from the stored translations, not from app resources.
        tvBufferLabel.setText(mLocalStorage.getTranslation("txt_non_synched_barcodes"));

        // logout is called without returning, so the rest of setup still runs.
        if (mLocalStorage.getScanProgram() == null) {
            logout(true);
        }

        int colorRes = R.color.btnBlue;
        ivLogout.setImageDrawable(new IconDrawable(this, FontAwesomeIcons.fa_power_off).colorRes(colorRes));
        ivManualinput.setImageDrawable(new IconDrawable(this, FontAwesomeIcons.fa_keyboard_o).colorRes(colorRes));
        ivHome.setImageDrawable(new IconDrawable(this, FontAwesomeIcons.fa_home).colorRes(colorRes));

        // The home button leads to event selection, which matters only when more than one event
        // exists.
        if (mLocalStorage.getEvents() == null || mLocalStorage.getEvents().size() <= 1) {
            ivHome.setVisibility(View.INVISIBLE);
        }

        Log.d(TAG, "extraSelectedEvents: " + extraSelectedEvents);
        // Only selected events not yet marked loaded need server registration. initDone marks them
        // loaded afterwards, so a later start with the same events skips registration and calls
        // initDone directly.
        List<Event> events = mLocalStorage.getSelectedEvents();
        List<Event> eventsToLoad = new ArrayList<>();
        for (Event e : events) {
            if (!e.isLoaded()) {
                eventsToLoad.add(e);
            }
        }
        if (eventsToLoad.size() > 0) {
            if (eventsToLoad.size() == 1) {
                String eventName = eventsToLoad.get(0).getName();
                // The name is split around its last "@", assuming one space on each side. For
                // "Concert @ Venue", lastAtIndex is 8, so the name part is substring(0, 7) =
                // "Concert" and the sub part is substring(10) = "Venue".
                int lastAtIndex = eventName.lastIndexOf("@");
                if (lastAtIndex > 0) { // ignore when no @ or at pos 0

                    try {
                        // A name ending in "@", such as "Name @", makes substring(lastAtIndex + 2)
                        // run past the end and throw. The catch then shows the whole name.
                        String eventNameValue = eventName.substring(0, lastAtIndex - 1);
                        String eventSub = eventName.substring(lastAtIndex + 2);
                        tvEventName.setText(eventNameValue);
                        tvEventSub.setText(eventSub);
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG, "Error while trimming @ character in event name", e);
                        tvEventName.setText(eventName);
                    }

                } else {
                    tvEventName.setText(eventName);
                }

            } else {
                tvEventName.setText(getString(R.string.txt_multiple_events));
            }
            startLoadingSpinner();
            mAPIHandler.registerEvents(extraSelectedEvents, new FetchObjectErrorListener<BarcodesResponse>() {
                @Override
                public void done(BarcodesResponse response) {
                    // A null response only stops the spinner. initDone is then left to a later
                    // sync broadcast.
                    if (response != null)
                        registerEventsDone(response);
                    else
                        stopLoadingSpinner();
                }

                @Override
                public void error(String errorMessage) {
                    stopLoadingSpinner();
                    // The spinner is stopped before the dialog logic so the screen is not left
                    // loading.
                    registerEventsError();
                }

                @Override
                public void logout() {
                    stopLoadingSpinner();
                    forceLogout();
                }
            });
        } else {
            initDone();
        }

        Configuration config = getResources().getConfiguration();
        // With no keyboard, scanner mode is chosen, and initDone passes this flag to
        // switchInputMethod. Any other keyboard value leaves mUseScanner false, which shows the
        // text input.
        if (config.keyboard == Configuration.KEYBOARD_NOKEYS) {
            Log.d(TAG, "after Views no keyboard");
            mUseScanner = true;
        } else if (config.keyboard == Configuration.KEYBOARD_QWERTY) {
            Log.d(TAG, "afterViews keyboard connected");
        }

        addTestBarcodes();
    }

    @Background(delay = 3000)
    protected void addTestBarcodes() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unbind() in onStop. The reader status is read only after the delay below.
        bcrConnection.bind();
        // This runs one second after bind(). The camera starts only when status() reports
        // NO_BARCODE_DEVICE (-1) and the user has not refused the camera with "never ask again".
        // Polling resumes only once init is done. onPause removes it if it has not run yet.
        mResumeRunnable = new Runnable() {
            @Override
            public void run() {

                // Stored so onPause knows whether the camera was possibly started and must be
                // stopped.
                hasBarCodeDevice = bcrConnection.status() != NO_BARCODE_DEVICE;

                if (mInitDone) {
                    mSyncHandler.startPolling();
                }

                if(!hasBarCodeDevice && !mCameraPermissionNeverAsk) {
                    startCamera();
                }

                Log.d(TAG, "bcrConnection status " + bcrConnection.status());

            }
        };
        mUIHandler.postDelayed(mResumeRunnable, SERVICE_BIND_DELAY);
    }



    @Override
    protected void onStop() {

        // Undoes the bind() done in onResume.
        bcrConnection.unbind();
        android.util.Log.i("ScannerActivity", "BCR Service has been unbound.");

        super.onStop();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // Stops a pending resume runnable from starting the camera or polling after the screen has
        // paused.
        mUIHandler.removeCallbacks(mResumeRunnable);
        // The camera is started only when no reader was found, so it is stopped under the same
        // condition.
        if(!hasBarCodeDevice) {
                mScannerView.stopCamera();
        }
        mSyncHandler.stopPolling();
    }

    @Override
    public void onBackPressed() {
        if (extraDirect) {
            logout(false);
        } else {
            super.onBackPressed();
        }
    }

    private void startScanner() {
        Log.d(TAG, "startScanner");
    }

    private void startCamera() {
        Log.d(TAG, "startCamera");
        // When permission is granted, the view is shown, started and given this activity as its
        // result handler, so decoded codes reach handleResult. Otherwise a request is made. A
        // later grant starts nothing here; the camera starts when the resume runnable next calls
        // startCamera.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mScannerView.setVisibility(View.VISIBLE);
            mScannerView.startCamera();
            mScannerView.setResultHandler(this);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    // No rationale after a denial means the user chose not to be asked again. The
                    // flag keeps onResume from requesting repeatedly. A plain denial leaves the
                    // flag clear, so the next resume asks again.
                    if (!ActivityCompat
                            .shouldShowRequestPermissionRationale(
                                    this, Manifest.permission.CAMERA)) {
                        // User denied permission and checked never ask again.
                        mCameraPermissionNeverAsk = true;
                        DialogHelper.makeOkDialog(this, R.string.txt_camera_permission_error);
                    }
                }
                return;
            }
        }
    }

    private void stopCamera() {
        mScannerView.setVisibility(View.GONE);
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Log.d(TAG, result.getContents() + " (" + result.getBarcodeFormat().getName() + ")");
        // A camera result can arrive after logout has cleared the scan program. The event is
        // reported to Crashlytics and the scan is dropped, because onScan needs the program.
        if (mLocalStorage.getScanProgram() == null) {
            Crashlytics.logException(new IllegalStateException("ScanProgram = null in camera scan result, a scan has probably happened after clicking logout button"));
            Log.e(TAG, "handleResult ScanProgram = null");
            return;
        }
        onScan(result.getContents());
    }

    /**
     * SCREEN_STAY_AWAKE_TIME is 10 minutes. onScan cancels and restarts this task, so the screen
     * stays on until 10 minutes after the last scan.
     */
    @Background(id = BACKGROUND_TASK_ID_SCREEN_ON, delay = Constants.SCREEN_STAY_AWAKE_TIME)
    protected void clearKeepScreenOnFlagAfterTimeOut() {
        clearKeepScreenOnFlag();
    }

    @UiThread
    protected void clearKeepScreenOnFlag() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onScan(String _barCode) {
        Log.d(TAG, "- - - - - - - - - - - - - - - onScan: " + _barCode + " - - - - - - - - - - - - - - -");

        // cancel keep screen on task
        BackgroundExecutor.cancelAll(BACKGROUND_TASK_ID_SCREEN_ON, false); // cancel any remaining task for 10 minute
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // just to be sure again
        clearKeepScreenOnFlagAfterTimeOut(); // start new keep on screen time out task

        // The per-scan state is reset first, so each outcome below only has to set what differs
        // from "failed, undefined error".
        mLastScannedCode = _barCode;
        mLastScannedScanRecord = null;
        mLastScanSuccess = false;
        mLastScanError = getString(R.string.err_undefined);

        // A leading "]=" is removed, so "]=ABC123" becomes "ABC123".
        if (mLastScannedCode.startsWith("]=")) {
            mLastScannedCode = mLastScannedCode.substring(2);
        }

        // For a URL such as ".../quick_scan/XYZ?a=1", the code becomes "XYZ". The .* is greedy and
        // runs to the last "?", so ".../quick_scan/A?b?c" gives "A?b". Without a "?" there is no
        // match and the code is left unchanged.
        Pattern p = Pattern.compile("/quick_scan/(.*)\\?");
        Matcher m = p.matcher(mLastScannedCode);
        if (m.find()) {
            try {
                mLastScannedCode = m.group(1);
            } catch (IllegalStateException e) {
                Log.e(TAG, "error while getting barcode out of url", e);
            } catch (IndexOutOfBoundsException i) {
                Log.e(TAG, "error while getting barcode out of url", i);
            }
        }

        // This pattern and Dutch locale must match the format that stored scannedAt values were
        // written in, because the same format both writes and parses them.
        SimpleDateFormat sdf = new SimpleDateFormat("EE dd MMM yyyy, HH:mm", new Locale("nl"));

        // Local records are tried first. Only a miss leads to the remote lookup or the invoice
        // lookup.
        ScanRecord scanRecord = mScanRecordManager.findScanRecord(mLastScannedCode);
        if (scanRecord != null) {
            Log.d(TAG, "scanRecord: " + scanRecord.toString());
            mLastScannedScanRecord = scanRecord;

            // The order of checks matters. A deleted record is reported as removed even if its
            // status is final. Only a record whose status is not final but exists in the scan
            // program counts as a valid scan.
            if (scanRecord.isDelete())
                mLastScanError = mLocalStorage.getOverriddenTranslation(scanRecord.getEventId(), "result_removed");
            else if (scanRecord.getStatus().equals(mLocalStorage.getFinalScanStatus())) {
                mLastScanError = mLocalStorage.getOverriddenTranslation(scanRecord.getEventId(), "result_scanned");
                String scannedAt = scanRecord.getScannedAt();
                if (!TextUtils.isEmpty(scannedAt)) {
                    try {
                        // A ParseException skips the elapsed-time text, and the message stays as
                        // the bare translation without the newline.
                        Date date = sdf.parse(scannedAt);
                        if (!TextUtils.isEmpty(mLastScanError))
                            mLastScanError += "\n";
                        Date now = new Date();
                        // Example: a record scanned 75 seconds ago gives ts_more_than_minute, with
                        // its first letter capitalised and " " plus ts_postfix appended. A scan
                        // under 3 seconds ago, or a date in the future, gives ts_just with no
                        // postfix.
                        long secondsElapsed = (now.getTime() - date.getTime()) / 1000;
                        String timeElapsed = getString(getTimeElapsedStringResId(secondsElapsed));
                        timeElapsed = timeElapsed.substring(0,1).toUpperCase() + timeElapsed.substring(1);
                        mLastScanError += timeElapsed;

                        if (secondsElapsed >= 3) {
                            mLastScanError += " " + getString(R.string.ts_postfix);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (mLocalStorage.getScanProgram().scanStatusExists(scanRecord.getStatus()))
                mLastScanSuccess = true;
            else
                mLastScanError = mLocalStorage.getOverriddenTranslation(scanRecord.getEventId(), "result_notvalid");



        } else {
            String remoteKey = mLocalStorage.getRemoteKey(mLastScannedCode);
            Config config = mLocalStorage.getScanProgram().getConfig();
            // The remote path needs three things: a remote config, a remote key for this code, and
            // no local record. It returns early, and the callback decides the outcome and calls
            // continueScan itself.
            if(config != null && config.isRemote() && !TextUtils.isEmpty(remoteKey)) {
                startLoading();
                mAPIHandler.remoteScan(mLastScannedCode, remoteKey, new FetchObjectErrorListener<ScanRecordRemote>() {
                    @Override
                    public void done(final ScanRecordRemote scanRecordRemote) {
                        mLastScannedScanRecord = scanRecordRemote;
                        Log.d(TAG, "remoteScan done");
                        stopLoading();
                        // Success is compared as the text "true". A remote success is shown
                        // through updateLastScanUI on the UI thread. No local record is saved or
                        // counted.
                        if(scanRecordRemote.getSuccess().equals("true")) {
                            mLastScanSuccess = true;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateLastScanUI(scanRecordRemote, mLastScannedCode, true, "");
                                }
                            });


                        } else {

                            // The server's result value is used as a translation key. If it has no
                            // translation, the generic "not scanned" text is shown.
                            String status = mLocalStorage.getTranslation(scanRecordRemote.getResult());
                            if(TextUtils.isEmpty(status))
                                status = mLocalStorage.getTranslation("scn_not_scanned");
                            mLastScanError = status;
                            mLastScanSuccess = false;
                        }
                        continueScan();
                    }

                    @Override
                    public void error(String errorMessage) {
                        Log.e(TAG, "remoteScan error: " + errorMessage);
                        stopLoading();
                        mLastScanError = getString(R.string.err_undefined);
                        mLastScanSuccess = false;
                        continueScan();
                    }

                    @Override
                    public void logout() {
                        Log.e(TAG, "remoteScan logout");
                        forceLogout();
                    }
                });

                return;
            } else {
                Log.e(TAG, "ScanRecord not found with barcode: " + mLastScannedCode);
                // If the code matches no record, it is tried as an invoice number. Matching
                // records go to the invoice screen, and onResultInvoice records the ones the user
                // picks.
                ArrayList<ScanRecord> scanRecordList = new ArrayList<>(mScanRecordManager.findScanRecordsOfInvoice(mLastScannedCode));
                if (!scanRecordList.isEmpty()) {
                    Intent i = InvoiceActivity_.intent(this).get();
                    i.putParcelableArrayListExtra("scanRecords", scanRecordList);
                    startActivityForResult(i, REQUEST_ACTIVITY_INVOICE);

                    return;
                } else {
                    mLastScanError = mLocalStorage.getTranslation("result_not_found");
                }
            }
        }

        if (mLastScanSuccess) {
            // Success is reached only through the local-record branch, so scanRecord is set here.
            // If that record names an intermediate page and the program defines any, the page is
            // shown first. Confirming it calls onScan again, and this time the mInBetweenDone
            // check lets the scan be recorded.
            if (!TextUtils.isEmpty(scanRecord.getInBetweenPage()) && !mInBetweenDone) {
                HashMap<String, IntermediatePage> intermediatePageHashMap = mLocalStorage.getScanProgram().getIntermediatePages();
                if (!CollectionUtils.isEmpty(intermediatePageHashMap)) {
                    String imageUrl = "";
                    String header = "";
                    String btnOk = "";
                    String btnCancel = "";
                    // A page name missing from the map still opens the intermediate screen, with
                    // empty texts.
                    if (intermediatePageHashMap.containsKey(scanRecord.getInBetweenPage())) {
                        IntermediatePage intermediatePage = intermediatePageHashMap.get(scanRecord.getInBetweenPage());
                        imageUrl = intermediatePage.getImage_url();
                        header = intermediatePage.getHeader();
                        btnOk = intermediatePage.getBtn_ok();
                        btnCancel = intermediatePage.getBtn_cancel();
                    }

                    IntermediateActivity_.intent(this).extraImageURL(imageUrl).extraHeader(header).extraBtnOk(btnOk).extraBtnCancel(btnCancel).startForResult(REQUEST_ACTIVITY_IN_BETWEEN);
                    mInBetweenDone = true;
                    return;
                }
            }
            // The timestamp uses the same format the duplicate check parses. The record is saved,
            // marked as buffered and saved again before a non-fetching sync is started.
            scanRecord.setScannedAt(sdf.format(new Date()));
            mLocalStorage.getScanProgram().incrementScanStatus(scanRecord);
            scanRecord.save();
            scanRecord.setBuffer(true);
            scanRecord.save();
            mSyncHandler.syncBarcodes(false);

            final MediaPlayer mp = MediaPlayer.create(this, R.raw.beep_ok);
            mp.start();
            // Each beep gets its own player, released when playback ends.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } else {
            final MediaPlayer mp = MediaPlayer.create(this, R.raw.beep_error);
            mp.start();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        }

        // Reached only when no intermediate page was shown, so the next scan starts with the page
        // check active again.
        mInBetweenDone = false;
        updateUI();
        continueScan();
    }

    @UiThread
    protected void continueScan() {

        // The result screen shows the outcome, and onResult handles it when it closes.
        ScanResultActivity_.intent(this)
                .extraSuccess(mLastScanSuccess)
                .extraError(mLastScanError)
                .extraScanRecord(mLastScannedScanRecord)
                .extraBarcode(mLastScannedCode)
                .startForResult(REQUEST_ACTIVITY_SCANRESULT);
    }

    @OnActivityResult(REQUEST_ACTIVITY_SCANRESULT)
    protected void onResult(int resultCode, @OnActivityResult.Extra String extraBarcode) {
        // An OK result carries a barcode to scan next, either from the result screen or from
        // manual input. Any other result shows the last scan's overlay, green for success and red
        // for failure, when updateLastScanUI reports something to show.
        if (resultCode == Activity.RESULT_OK) {
            onScan(extraBarcode);
        } else if (updateLastScanUI(mLastScannedScanRecord, mLastScannedCode, mLastScanSuccess, mLastScanError)) {
            tvLastScanned.setVisibility(View.VISIBLE);
            vgOverlay.setVisibility(View.VISIBLE);
            vgOverlay.setBackgroundColor(ContextCompat.getColor(this, mLastScanSuccess ? R.color.transparentGreen : R.color.transparentRed));
        } else {
            tvLastScanned.setVisibility(View.GONE);
            vgOverlay.setVisibility(View.GONE);
        }
    }

    @OnActivityResult(REQUEST_ACTIVITY_INVOICE)
    protected void onResultInvoice(int resultCode, Intent invoiceIntent) {
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<ScanRecord> selectedScanRecords = invoiceIntent.getParcelableArrayListExtra("selectedScanRecords");
            SimpleDateFormat sdf = new SimpleDateFormat("EE dd MMM yyyy, HH:mm", new Locale("nl"));

            for (ScanRecord scanRecord : selectedScanRecords) {
                // Only records whose status incrementScanStatus accepted get a timestamp and are
                // buffered. One sync and one UI refresh follow the whole batch.
                if (mLocalStorage.getScanProgram().incrementScanStatus(scanRecord)) {
                    scanRecord.setScannedAt(sdf.format(new Date()));
                    scanRecord.save();
                    scanRecord.setBuffer(true);
                    scanRecord.save();
                }
            }

            mSyncHandler.syncBarcodes(false);
            updateUI();
        }
    }


    @OnActivityResult(REQUEST_ACTIVITY_IN_BETWEEN)
    protected void onResultInBetween(int resultCode) {
        Log.d(TAG, "onResultInBetween resultCode: " + resultCode);
        // On confirmation the same code is scanned again with mInBetweenDone still true, so the
        // page is skipped. On cancel the flag is cleared and nothing is recorded.
        if (resultCode == Activity.RESULT_OK) {
            onScan(mLastScannedCode);
        } else {
            mInBetweenDone = false;
        }
    }

    @Click(R.id.ivHome)
    protected void homeCLick() {
        // The two flags reuse an existing event selection screen in the back stack instead of
        // stacking a new one.
        EventSelectionActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
    }

    @UiThread
    protected void startLoadingSpinner() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @UiThread
    protected void stopLoadingSpinner() {
        loadingProgress.setVisibility(View.GONE);
    }


    @Receiver(actions = "ACTION_BROADCAST_SYNC", local = true)
    protected void onSync(Intent i) {
        // Missing extras default to ready and register being true, so a bare broadcast counts as a
        // completed registration sync.
        if (i.getBooleanExtra("logout", false)) {
            stopLoadingSpinner();
            forceLogout();
        } else {
            barcodesResponse(i.getBooleanExtra("ready", true), true, i.getBooleanExtra("register", true));
        }
    }

    protected void registerEventsDone(BarcodesResponse response) {
        // The server's added records and synced barcodes are merged locally before the ready state
        // is checked. The fetch argument is always true on this path.
        mScanRecordManager.handleSyncResult(response.getToAdd(), response.getSyncedBarcodes());
        barcodesResponse(response.isReady(), true, response.isRegister());
    }

    @UiThread
    protected void registerEventsError() {
        if (hasInternetConnection(true)) {
            DialogHelper.makeOkDialog(this, R.string.err_undefined);
        }
    }

    protected void barcodesResponse(boolean ready, boolean fetch, boolean register) {
        Log.d(TAG, "barcodesResponse, ready, fetch: " + ready + ", " + fetch);
        // Outcomes: ready with register before init runs initDone. Ready after a registration
        // refreshes the UI. Ready without register before init, or ready with no registration ever
        // done, does nothing. Not ready starts another sync with the given fetch flag.
        if (ready) {
            if (!mInitDone && register) {
                mRegisterDone = true;
                initDone();
            } else if (mRegisterDone) {
                updateUI();
            }
        } else {
            mSyncHandler.syncBarcodes(fetch);
        }
    }

    @UiThread
    protected void initDone() {
        // This uses the keyboard state found in afterViews, so input is enabled only after
        // registration or loading is done.
        switchInputMethod(mUseScanner);

        tvStatus.setText(mLocalStorage.getTranslation("txt_ready"));
        updateUI();

        mSyncHandler.startPolling();

        List<Event> events = mLocalStorage.getEvents();
        if (events != null) {
            for (Event e : events) {
                if (e.isSelected()) {
                    // Marking the selected events loaded and saving them is what lets afterViews
                    // skip registration next time.
                    e.setLoaded(true);
                }
            }
        }
        mLocalStorage.setEvents(events);

        // Set before the loading views are hidden, so a resume runnable running after this point
        // restarts polling.
        mInitDone = true;
        stopLoadingSpinner();
        tvLoading.setVisibility(View.GONE);
        tvEventName.setVisibility(View.GONE);
        tvEventSub.setVisibility(View.GONE);
    }



    @UiThread
    protected void updateUI() {

        if (mLocalStorage.getScanProgram() != null) {
            Config config = mLocalStorage.getScanProgram().getConfig();
            // With counters on, the text shows final-status records against all records, for
            // example "12 / 40".
            if (config != null && config.isCounters())
                tvBarcodesAmount.setText(mScanRecordManager.getScannedScanRecordsSize(mLocalStorage.getFinalScanStatus()) + " / " + mScanRecordManager.getScanRecordsSize());
            else
                tvBarcodesAmount.setText("");
        }


        long bufferSize = mScanRecordManager.getBufferSize();

        // The first non-empty buffer schedules the panel 20 seconds later. Calls while the panel
        // is visible refresh its count at once. Calls while it is only scheduled change nothing.
        if (bufferSize > 0) {
            if (!mBufferWillShow) {
                mUIHandler.postDelayed(mBufferShowRunnable, 20 * 1000);
                mBufferWillShow = true;
            } else if (mBufferIsShowing) {
                showBuffer();
            }
        } else {
            // An empty buffer cancels any pending show, resets both flags, hides the panel and
            // restores the blue icons.
            mUIHandler.removeCallbacks(mBufferShowRunnable);
            mBufferWillShow = false;
            mBufferIsShowing = false;
            vgBuffer.setVisibility(View.GONE);
            ivHome.setColorFilter(ContextCompat.getColor(this, R.color.btnBlue));
            ivManualinput.setColorFilter(ContextCompat.getColor(this, R.color.btnBlue));
            ivLogout.setColorFilter(ContextCompat.getColor(this, R.color.btnBlue));
            tvBuffer.setText(Long.toString(bufferSize));
        }

    }

    private void showBuffer() {
        long bufferSize = mScanRecordManager.getBufferSize();
        Log.d(TAG, "showBuffer size: " + bufferSize);
        // The icons are darkened while the unsynced-count panel is visible, and updateUI restores
        // them when the buffer empties.
        ivHome.setColorFilter(ContextCompat.getColor(this, R.color.backgroundDark));
        ivManualinput.setColorFilter(ContextCompat.getColor(this, R.color.backgroundDark));
        ivLogout.setColorFilter(ContextCompat.getColor(this, R.color.backgroundDark));
        vgBuffer.setVisibility(View.VISIBLE);
        tvBuffer.setText(Long.toString(bufferSize));
        mBufferIsShowing = true;
    }


    /*   ----------------------------  SUPPORT FOR BARCODE SCANNERS  --------------------------------- */


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged: " + newConfig);

        // A hardware keyboard switches to text input, and no keys switches to scanner mode. Other
        // keyboard values leave the current mode.
        if (newConfig.keyboard == Configuration.KEYBOARD_QWERTY) {
            Log.d(TAG, "onConfigurationChanged keyboard connected");
            switchInputMethod(false);
        } else if (newConfig.keyboard == Configuration.KEYBOARD_NOKEYS) {
            Log.d(TAG, "onConfigurationChanged keyboard disconnected");
            switchInputMethod(true);
        }
        super.onConfigurationChanged(newConfig);
    }



    /**
     * True selects scanner mode and hides the text input. False shows the text input and focuses
     * it so typed or wedge input goes there.
     */
    private void switchInputMethod(boolean hasVirtualKeyboard) {
        if (hasVirtualKeyboard) {
            mUseScanner = true;
            startScanner();
            etInput.setVisibility(View.GONE);
            paddingView.setVisibility(View.VISIBLE);
        } else {
            mUseScanner = false;
            etInput.setVisibility(View.VISIBLE);
            paddingView.setVisibility(View.GONE);
            etInput.requestFocus();
        }
    }








    // ########################################## BARCODE SCANNER #######################################################


    private static boolean isScanned = false;
    /**
     * Written by the resume runnable, and read by onPause to decide whether to stop the camera.
     */
    boolean hasBarCodeDevice = false;

    @Override
    public void onScanned(BARCODE.TYPE _type, String _decodedData, int _codeLen)  {
        Log.d(TAG, "onScanned: " + System.identityHashCode(this));
        // isScanned is static, so the lock is shared by all instances of this activity. Example:
        // an accepted scan at 0 ms drops a second one at 400 ms, and one at 1100 ms is accepted.
        if(isScanned) {
            return;
        }
        isScanned = true;
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isScanned = false;
            }
        }, BAR_CODE_PROCESSING_DELAY);

        Log.d(TAG, "decodedScannerData: " + _decodedData);
        Log.d(TAG, "typeText: " + String.format(getString(R.string.format_barcode_type_result), _type.name(this)));
        Log.d(TAG, "lenghtText: " + String.format(getString(R.string.format_barcode_length_result), _codeLen));

        // The same guard as handleResult: a reader scan after logout is reported and dropped.
        if (mLocalStorage.getScanProgram() == null) {
            Crashlytics.logException(new IllegalStateException("ScanProgram = null in camera scan result, a scan has probably happened after clicking logout button"));
            Log.e(TAG, "handleResult ScanProgram = null");
            return;
        }
        onScan(_decodedData);

    }

    @Override
    public void onStatusChanged(int _status) {

        // Every case only logs and breaks. No status value changes any state here.
        switch (_status) {
            case 220:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_Ready - Ready to scan");
                break;
            case 210:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_Opening - Opening");
                break;
            case 221:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_Reading - Reading");
                break;
            case 222:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_Scanned - Scanned");
                break;
            case 223:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_ScanStopped - Scan stopped");
                break;
            case 224:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_ReadingContinuous - Reading continous");
                break;
            case 200:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_ServiceStarted - Service started");
                break;
            case 201:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_ServiceStopped - Service stopped");
                break;
            case 202:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_ServiceDisconnected - Service disconected");
                break;
            case 203:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_ServiceConnecting - Service connecting");
                break;
            case 204:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_ServiceConnected - Service connected");
                break;
            case 240:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_SettingChanged - Setting changed");
                break;
            case 440:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_FirmwareNotMatch - Firmware not match");
                break;
            case 250:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_Push_File - Push file");
                break;
            case 251:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_Pull_File - Pull file");
                break;
            case 410:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_NotReady - Not ready");
                break;
            case 411:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_NoDecoderFound - No decoder found");
                break;
            case 441:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_DecoderDetectFailed - Decoder detect failed");
                break;
            case 225:
                Log.d(TAG, "onStatusChanged: BcrStatus.Status_Closed - Closed");
                break;
            default:
                Log.d(TAG, "onStatusChanged: default statusBCR is NOT ready");
                break;
        }
    }


    /**
     * The ranges are half-open on the upper bound. For example, 139 seconds gives
     * ts_about_two_minutes and 140 gives ts_about_three_minutes. Anything from 1800 seconds up
     * falls through to ts_more_than_half_hour.
     */
    private int getTimeElapsedStringResId(long secondsElapsed) {
        if (secondsElapsed < 3)
            return R.string.ts_just;

        else if (secondsElapsed < 10)
            return R.string.ts_few_seconds;

        else if (secondsElapsed < 60)
            return R.string.ts_less_than_minute;

        else if (secondsElapsed < 90)
            return R.string.ts_more_than_minute;

        else if (secondsElapsed < 140)
            return R.string.ts_about_two_minutes;

        else if (secondsElapsed < 200)
            return R.string.ts_about_three_minutes;

        else if (secondsElapsed < 300)
            return R.string.ts_less_than_five_minutes;

        else if (secondsElapsed < 420)
            return R.string.ts_more_than_five_minutes;

        else if (secondsElapsed < 600)
            return R.string.ts_about_ten_minutes;

        else if (secondsElapsed < 900)
            return R.string.ts_about_fifteen_minutes;

        else if (secondsElapsed < 1800)
            return R.string.ts_about_half_hour;

        // > 30min

        return R.string.ts_more_than_half_hour;
    }

}
