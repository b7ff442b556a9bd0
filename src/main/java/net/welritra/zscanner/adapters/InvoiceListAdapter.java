/*
 * Backs a list view with the ScanRecord rows of an invoice held in memory. init swaps in the list,
 * and getCount and getItem read from it. getView binds each row to a ScanRecordItemView, either
 * built from the injected context or reused from the recycled row.
 */
package net.welritra.zscanner.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.welritra.zscanner.models.ScanRecord;
import net.welritra.zscanner.views.ScanRecordItemView;
import net.welritra.zscanner.views.ScanRecordItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Adapter used to populate a list of scan records of an invoice.
 */
@EBean
public class InvoiceListAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 until init supplies records.
     */
    private List<ScanRecord> mScanRecords = new ArrayList<>();

    @RootContext
    protected Context context;

    /**
     * Initialize list of scan records.
     */
    public void init(List<ScanRecord> scanRecords) {
        // Keeps a reference to the caller's list, not a copy, so edits to that list change what
        // the adapter reports; a null list makes getCount throw.
        this.mScanRecords = scanRecords;
    }

    @Override
    public int getCount() {
        return mScanRecords.size();
    }

    public List<ScanRecord> getItems() {
        return mScanRecords;
    }

    @Override
    public ScanRecord getItem(int position) {
        // A position at or past the end yields null, which is then passed to bind; a negative
        // position still reaches get.
        if (position < mScanRecords.size()) {
            return mScanRecords.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScanRecordItemView scanRecordItemView;
        if (convertView == null) {
            scanRecordItemView = ScanRecordItemView_.build(context);
        } else {
            // Safe to cast because this adapter only ever returns ScanRecordItemView rows.
            scanRecordItemView = (ScanRecordItemView) convertView;
        }
        scanRecordItemView.bind(getItem(position));
        return scanRecordItemView;
    }
}
