/*
 * Subclass that inflates itemview_event into this view and fills tvTitle and vgBackground once
 * inflation has happened. The constructor registers for view-change callbacks; onFinishInflate
 * inflates once and then fires them.
 */
package net.welritra.zscanner.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.welritra.zscanner.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventItemView_ extends EventItemView implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public EventItemView_(Context context) {
        super(context);
        this.init_();
    }

    /**
     * onFinishInflate is called here because a view made in code never receives it on its own;
     * without it the view fields stay null.
     */
    public static EventItemView build(Context context) {
        EventItemView_ instance = new EventItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(this.getContext(), R.layout.itemview_event, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this view's notifier, and the previous notifier is put back
        // afterwards so other views keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    /**
     * Runs after inflation and assigns the child views that bind uses.
     */
    public void onViewChanged(HasViews hasViews) {
        this.tvTitle = (TextView)hasViews.internalFindViewById(R.id.tvTitle);
        this.vgBackground = (ViewGroup)hasViews.internalFindViewById(R.id.vgBackground);
    }
}
