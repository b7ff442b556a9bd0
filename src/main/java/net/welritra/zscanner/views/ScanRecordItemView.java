/*
 * Row view for a ScanRecord. bind shows the barcode, the event, theatre and badge names looked up
 * in LocalStorage, and the seat block and seat geography taken from the record, hiding each
 * optional line whose text is empty. It then styles the row: scanned records get the overlay, and
 * unscanned ones get a green or white background depending on selection.
 */
package net.welritra.zscanner.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.welritra.zscanner.LocalStorage;
import net.welritra.zscanner.R;
import net.welritra.zscanner.models.ScanRecord;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.itemview_scan_record)
public class ScanRecordItemView extends LinearLayout {
    @ViewById(R.id.tvEvent)
    protected TextView tvEvent;
    @ViewById(R.id.tvBarcode)
    protected TextView tvBarcode;
    @ViewById(R.id.tvDate)
    protected TextView tvDate;
    @ViewById(R.id.tvTheater)
    protected TextView tvTheater;
    @ViewById(R.id.tvSeatBlock)
    protected TextView tvSeatBlock;
    @ViewById(R.id.tvSeatGeography)
    protected TextView tvSeatGeography;
    @ViewById(R.id.tvBadge)
    protected TextView tvBadge;
    @ViewById(R.id.vgBackground)
    protected ViewGroup vgBackground;
    @ViewById(R.id.vgOverlay)
    protected View vgOverlay;

    /**
     * Resolves ids on the record into display names for the event, theatre and badge.
     */
    @Bean
    protected LocalStorage mLocalStorage;

    public ScanRecordItemView(Context context) {
        super(context);
    }

    public void bind(ScanRecord scanRecord) {
        // A null record changes nothing, so a reused row keeps whatever it showed before.
        if (scanRecord != null) {
            String eventTitle = mLocalStorage.getEventName(scanRecord.getEventId());
            // Null and "" both hide the line. Each branch sets visibility explicitly because a
            // reused row may still be in the other state.
            if (TextUtils.isEmpty(eventTitle)) {
                tvEvent.setVisibility(View.GONE);
            } else {
                tvEvent.setVisibility(View.VISIBLE);
                tvEvent.setText(eventTitle);
            }

            String barcode = scanRecord.getBarcode();
            // The barcode line is never hidden; a null barcode just leaves it blank.
            tvBarcode.setText(barcode);

            //hide here, show if need
            tvDate.setVisibility(View.GONE);

            // The theatre id is looked up the same way as the event; an empty name hides the
            // theatre line.
            String theatre = mLocalStorage.getTheaterName(scanRecord.getTheater());
            if (TextUtils.isEmpty(theatre)) {
                tvTheater.setVisibility(View.GONE);
            } else {
                tvTheater.setVisibility(View.VISIBLE);
                tvTheater.setText(theatre);
            }

            String seatBlock = scanRecord.getSeatBlock();
            if (TextUtils.isEmpty(seatBlock)) {
                tvSeatBlock.setVisibility(View.GONE);
            } else {
                tvSeatBlock.setVisibility(View.VISIBLE);
                tvSeatBlock.setText(seatBlock);
            }

            String seatGeography = scanRecord.getSeatGeography();
            if (TextUtils.isEmpty(seatGeography)) {
                tvSeatGeography.setVisibility(View.GONE);
            } else {
                tvSeatGeography.setVisibility(View.VISIBLE);
                tvSeatGeography.setText(seatGeography);
            }

            String badgeName = mLocalStorage.getBadgeName(scanRecord.getBadgeType());
            if (TextUtils.isEmpty(badgeName)) {
                tvBadge.setVisibility(View.GONE);
            } else {
                tvBadge.setVisibility(View.VISIBLE);
                tvBadge.setText(badgeName);
            }

            // Scanned records show the overlay on a plain white background. Other records hide
            // the overlay and set the background.
            if (scanRecord.isScanned()) {
                vgOverlay.setVisibility(View.VISIBLE);
                vgBackground.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            } else {
                vgOverlay.setVisibility(View.GONE);
                // For example, an unscanned selected record gets green and an unscanned unselected
                // one gets white; isSelected is ignored for scanned records.
                int backgroundColor = scanRecord.isSelected() ? R.color.green : android.R.color.white;
                vgBackground.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
            }
        }
    }

}
