/*
 * Shows the scan records passed in the intent and lets the user pick some of them to return. A
 * record counts as scanned if its status is the final scan status or is unknown to the scan
 * program. Scanned records are sorted after the others and cannot be selected. Row taps and the
 * select-all link toggle selection flags, and mSelectedItemCount is kept in step with those flags.
 * Confirm returns the selected records with RESULT_OK, or shakes the button when nothing is
 * selected.
 */
package net.welritra.zscanner.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.welritra.zscanner.R;
import net.welritra.zscanner.adapters.InvoiceListAdapter;
import net.welritra.zscanner.models.ScanRecord;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_invoice)
public class InvoiceActivity extends BaseActivity {

    protected static final String TAG = InvoiceActivity.class.getSimpleName();

    @Bean
    InvoiceListAdapter mAdapter;

    @ViewById(R.id.btnConfirm)
    protected Button btnConfirm;

    @ViewById(R.id.ivBack)
    protected ImageView ivBack;

    @ViewById(R.id.listScanRecords)
    protected ListView listScanRecords;

    @ViewById(R.id.tvCustomerName)
    protected TextView tvCustomerName;

    @ViewById(R.id.tvSelectAll)
    protected TextView tvSelectAll;

    public static final String EXTRA_KEY_SCAN_RECORDS = "scanRecords";
    public static final String EXTRA_KEY_SELECTED_SCAN_RECORDS = "selectedScanRecords";

    /**
     * Number of selected records. listItemClicked and selectAll keep it in step with the flags;
     * updateUI and confirm rely on it.
     */
    int mSelectedItemCount = 0;

    @AfterViews
    protected void afterViews() {
        ivBack.setImageDrawable(new IconDrawable(this, FontAwesomeIcons.fa_arrow_left).colorRes(R.color.btnBlue));
        int scannedCount = 0;
        mSelectedItemCount = 0;

        // The extra must be present, because size() is called on it directly.
        ArrayList<ScanRecord> scanRecords = getIntent().getParcelableArrayListExtra(EXTRA_KEY_SCAN_RECORDS);
        if(scanRecords.size() > 0) {
            String name = null;
            int index = 0;

            // Use the first non-empty customer name among the records
            while(TextUtils.isEmpty(name)) {
                name = scanRecords.get(index).getCustomerName();

                // With names empty, null and "X", the loop stops at index 2. If every name is
                // empty, it stops at the last record and shows that empty name.
                if(index >= (scanRecords.size() - 1)) {
                    break;
                }
                index++;
            }

            tvCustomerName.setText(name);

        }

        for(ScanRecord sr : scanRecords) {
            // A status equal to the final scan status, or one the scan program does not know,
            // marks the record as scanned.
            if(mLocalStorage.getFinalScanStatus().equals(sr.getStatus())
                ||
                !mLocalStorage.getScanProgram().scanStatusExists(sr.getStatus())){
                sr.setScanned(true);
                scannedCount++;
            }
        }

        // Puts unscanned records first. Collections.sort is stable, so each group keeps its
        // incoming order: S1, U1, S2, U2 becomes U1, U2, S1, S2.
        Collections.sort(scanRecords, new Comparator<ScanRecord>() {
            @Override
            public int compare(ScanRecord lhs, ScanRecord rhs) {
                if(lhs.isScanned() && !rhs.isScanned()) {
                    return 1;
                }

                if(!lhs.isScanned() && rhs.isScanned()) {
                    return -1;
                }

                return 0;
            }
        });

        listScanRecords.setAdapter(mAdapter);
        mAdapter.init(scanRecords);
        mAdapter.notifyDataSetChanged();
        // Shows how many records can still be selected. With 5 records of which 2 are scanned, the
        // label ends in (3).
        tvSelectAll.setText(getString(R.string.lnk_select_all) + " (" + (mAdapter.getCount() - scannedCount )  + ")");
    }

    @ItemClick(R.id.listScanRecords)
    void listItemClicked(int position) {
        ScanRecord sr = mAdapter.getItem(position);

        // Taps on scanned records are ignored, so only selectable records change the count.
        if(sr.isScanned()) {
            return;
        }

        sr.setSelected(!sr.isSelected());
        if(sr.isSelected()) {
            mSelectedItemCount++;
        } else {
            mSelectedItemCount--;
        }
        updateUI();
    }

    @Click(R.id.tvSelectAll)
    protected void selectAll() {
        List<ScanRecord> scanRecords = mAdapter.getItems();
        int uncheckedItemsCount = 0;

        for(ScanRecord sr : scanRecords) {
            if(!sr.isScanned()) {
                uncheckedItemsCount++;
            }
        }

        // If every unscanned record is already selected, the tap clears them; otherwise it selects
        // them all. With 3 unscanned and 1 selected, the first tap gives 3 and a second tap gives
        // 0.
        if(mSelectedItemCount == uncheckedItemsCount) {
            mSelectedItemCount = 0;
            for(ScanRecord sr : scanRecords) {
                if(!sr.isScanned()) {
                    sr.setSelected(false);
                }
            }
        }
        else {
            mSelectedItemCount = 0;
            for(ScanRecord sr : scanRecords) {
                if(!sr.isScanned()) {
                    sr.setSelected(true);
                }
                // The count is rebuilt from the flags of all records, so it also includes any
                // scanned record that is already marked selected.
                if (sr.isSelected()) {
                    mSelectedItemCount++ ;
                }
            }
        }

        updateUI();
    }

    private void updateUI() {
        // With a selection, the button shows the submit text and the count; otherwise it asks the
        // user to make a choice.
        if(mSelectedItemCount > 0) {
            btnConfirm.setText(getString(R.string.btn_submit) + " (" + mSelectedItemCount + ")");
        } else {
            btnConfirm.setText(R.string.btn_make_a_choice);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Click(R.id.ivBack)
    protected void back() {
        onBackPressed();
    }

    @Click(R.id.btnConfirm)
    protected void confirm() {
        // Returns only the records flagged as selected, under EXTRA_KEY_SELECTED_SCAN_RECORDS with
        // RESULT_OK. With nothing selected, the button shakes and the screen stays open.
        if(mSelectedItemCount > 0) {
            Intent data = new Intent();
            ArrayList<ScanRecord> selectedRecords = new ArrayList<>();
            List<ScanRecord> records = mAdapter.getItems();

            for(ScanRecord sr : records) {
                if(sr.isSelected()) {
                    selectedRecords.add(sr);
                }
            }

            data.putParcelableArrayListExtra(EXTRA_KEY_SELECTED_SCAN_RECORDS, selectedRecords);
            setResult(RESULT_OK, data);
            finish();
        } else {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            btnConfirm.startAnimation(shake);
        }

    }
}
