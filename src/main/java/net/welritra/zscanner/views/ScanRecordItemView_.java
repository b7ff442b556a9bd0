/*
 * Subclass that inflates itemview_scan_record, binds the nine child views by id, and sets
 * mLocalStorage from LocalStorage_.getInstance_. The constructor registers for view-change
 * callbacks, and onFinishInflate inflates once and then fires them. Rows built in code must go
 * through build, which runs that step.
 */
package net.welritra.zscanner.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.welritra.zscanner.LocalStorage_;
import net.welritra.zscanner.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScanRecordItemView_ extends ScanRecordItemView implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ScanRecordItemView_(Context context) {
        super(context);
        this.init_();
    }

    /**
     * A view constructed in code never gets onFinishInflate from an inflater, so build calls it.
     * Skipping it leaves all view fields null, and bind on a non-null record would throw
     * NullPointerException.
     */
    public static ScanRecordItemView build(Context context) {
        ScanRecordItemView_ instance = new ScanRecordItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        // The flag makes a repeated onFinishInflate skip inflation, so the layout is added at most
        // once.
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(this.getContext(), R.layout.itemview_scan_record, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is restored afterwards, so the registration goes only to this
        // view's notifier and the others are left as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mLocalStorage = LocalStorage_.getInstance_(this.getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    /**
     * Called through the notifier after inflation. Each lookup must match an id in the layout, or
     * that field is left null.
     */
    public void onViewChanged(HasViews hasViews) {
        this.tvEvent = (TextView) hasViews.internalFindViewById(R.id.tvEvent);
        this.tvBarcode = (TextView) hasViews.internalFindViewById(R.id.tvBarcode);
        this.tvDate = (TextView) hasViews.internalFindViewById(R.id.tvDate);
        this.tvTheater = (TextView) hasViews.internalFindViewById(R.id.tvTheater);
        this.tvSeatBlock = (TextView) hasViews.internalFindViewById(R.id.tvSeatBlock);
        this.tvSeatGeography = (TextView) hasViews.internalFindViewById(R.id.tvSeatGeography);
        this.tvBadge = (TextView) hasViews.internalFindViewById(R.id.tvBadge);
        this.vgBackground = (ViewGroup) hasViews.internalFindViewById(R.id.vgBackground);
        this.vgOverlay = (View) hasViews.internalFindViewById(R.id.vgOverlay);
    }
}
