/*
 * Abstract scanning screen. Key input reaches etInput with the soft keyboard turned off, and an
 * Enter key press takes the field's whole text, clears the field and passes the text to the
 * subclass's onScan. updateLastScanUI shows the last scan: detail rows come from a ScanRecord and
 * from names looked up in LocalStorage, or the error message is shown on failure.
 * cleanupLastScanUI blanks every row, and it runs once when views are bound and again before each
 * displayed scan.
 */
package net.welritra.zscanner.activities;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.welritra.zscanner.R;
import net.welritra.zscanner.models.ScanRecord;
import net.welritra.zscanner.util.Log;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public abstract class BaseScanActivity extends BaseActivity {
    /**
     * Hides BaseActivity's instance TAG inside this class, so logs here use this fixed name rather
     * than the runtime class name.
     */
    protected static final String TAG = "BaseScanActivity";


    @ViewById(R.id.vgBottom)
    protected ViewGroup vgBottom;
    @ViewById(R.id.etInput)
    protected EditText etInput;

    @ViewById(R.id.tvBarcode)
    protected TextView tvBarcode;
    @ViewById(R.id.tvCustomerName)
    protected TextView tvCustomerName;
    @ViewById(R.id.tvSeatGeography)
    protected TextView tvSeatGeography;
    @ViewById(R.id.tvBadge)
    protected TextView tvBadge;
    @ViewById(R.id.tvTheater)
    protected TextView tvTheater;
    @ViewById(R.id.tvEvent)
    protected TextView tvEvent;
    @ViewById(R.id.tvPromo)
    protected TextView tvPromo;
    @ViewById(R.id.tvBlock)
    protected TextView tvBlock;
    @ViewById(R.id.tvError)
    protected TextView tvError;


    @AfterViews
    protected void baseScanAfterViews() {


        // logs when a new line reaches the input field

        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only logs; the text in the field is left unchanged.
                if (s.toString().indexOf("\n") > 0) {
                    Log.e(TAG, "afterTextChanged - NEW LINE DETECTED");
                }
            }
        };

        // Enter from a key-emitting device arrives as IME_NULL with a KeyEvent. Only ACTION_DOWN
        // is handled, so the ACTION_UP of the same press does not scan twice. Returning true
        // consumes every action, including ignored ones.
        etInput.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_NULL &&
                                event.getAction() == KeyEvent.ACTION_DOWN) {
                            String fullBarcode = etInput.getText().toString();
                            if (fullBarcode.indexOf("\n") > 0) {
                                Log.e(TAG, "onEditorAction - NEW LINE DETECTED");
                            }

                            // The field is cleared before onScan so the next barcode starts empty;
                            // onScan gets the full captured text, including any newline.
                            etInput.setText("");
                            onScan(fullBarcode);

                        }

                        return true;
                    }
                });

        etInput.addTextChangedListener(tw);
        // TYPE_NULL stops a soft keyboard from opening while the field still takes hardware key
        // events.
        etInput.setInputType(InputType.TYPE_NULL);

        cleanupLastScanUI();

    }


    /**
     * Gets the text exactly as it was in the field, which is empty when Enter is pressed on an
     * empty field.
     */
    protected abstract void onScan(String barcode);


    /**
     * Returns false and changes nothing when barcode is null or empty. Otherwise it blanks all
     * rows, shows the barcode and returns true. On success each detail row is shown only when its
     * text is non-empty; for example, a record with no seat block hides tvBlock. With a null
     * record only the barcode shows.
     */
    protected boolean updateLastScanUI(ScanRecord scanRecord, String barcode, boolean success, String errorMessage) {
        if (!TextUtils.isEmpty(barcode)) {

            cleanupLastScanUI();
            tvBarcode.setText(barcode);

            if (success) {

                tvError.setText("");
                if (scanRecord != null) {

                    String customerName = scanRecord.getCustomerName();
                    if (TextUtils.isEmpty(customerName)) {
                        tvCustomerName.setVisibility(View.GONE);
                    } else {
                        tvCustomerName.setVisibility(View.VISIBLE);
                        tvCustomerName.setText(customerName);
                    }

                    String seatGeography = scanRecord.getSeatGeography();
                    if (TextUtils.isEmpty(seatGeography)) {
                        tvSeatGeography.setVisibility(View.GONE);
                    } else {
                        tvSeatGeography.setVisibility(View.VISIBLE);
                        tvSeatGeography.setText(seatGeography);
                    }


                    // Badge, theater, event and promo rows show names looked up in LocalStorage
                    // from the record's values; when no name comes back the row is hidden rather
                    // than showing the raw value.
                    String badgeName = mLocalStorage.getBadgeName(scanRecord.getBadgeType());
                    if (TextUtils.isEmpty(badgeName)) {
                        tvBadge.setVisibility(View.GONE);
                    } else {
                        tvBadge.setVisibility(View.VISIBLE);
                        tvBadge.setText(badgeName);
                    }

                    String theaterName = mLocalStorage.getTheaterName(scanRecord.getTheater());
                    if (TextUtils.isEmpty(theaterName)) {
                        tvTheater.setVisibility(View.GONE);
                    } else {
                        tvTheater.setVisibility(View.VISIBLE);
                        tvTheater.setText(theaterName);
                    }


                    String eventName = mLocalStorage.getEventName(scanRecord.getEventId());
                    if (TextUtils.isEmpty(eventName)) {
                        tvEvent.setVisibility(View.GONE);
                    } else {
                        tvEvent.setVisibility(View.VISIBLE);
                        tvEvent.setText(eventName);
                    }

                    String promoName = mLocalStorage.getPromoName(scanRecord.getPromo());
                    if (TextUtils.isEmpty(promoName)) {
                        tvPromo.setVisibility(View.GONE);
                    } else {
                        tvPromo.setVisibility(View.VISIBLE);
                        tvPromo.setText(promoName);
                    }

                    String seatBlock = scanRecord.getSeatBlock();
                    if (TextUtils.isEmpty(seatBlock)) {
                        tvBlock.setVisibility(View.GONE);
                    } else {
                        tvBlock.setVisibility(View.VISIBLE);
                        tvBlock.setText(seatBlock);
                    }


                }


            } else {

                // cleanupLastScanUI has already emptied these four rows, so making them visible
                // leaves blank space. Event, promo and block are hidden, and only tvError carries
                // text.
                tvCustomerName.setVisibility(View.VISIBLE);
                tvSeatGeography.setVisibility(View.VISIBLE);
                tvBadge.setVisibility(View.VISIBLE);
                tvTheater.setVisibility(View.VISIBLE);

                tvEvent.setVisibility(View.GONE);
                tvPromo.setVisibility(View.GONE);
                tvBlock.setVisibility(View.GONE);

                tvError.setText(errorMessage);
            }


            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears text only; visibility stays as the previous scan left it until updateLastScanUI sets
     * it again row by row.
     */
    protected void cleanupLastScanUI() {
        tvBarcode.setText("");
        tvCustomerName.setText("");
        tvSeatGeography.setText("");
        tvBadge.setText("");
        tvTheater.setText("");
        tvEvent.setText("");
        tvPromo.setText("");
        tvBlock.setText("");
        tvError.setText("");

    }


}
