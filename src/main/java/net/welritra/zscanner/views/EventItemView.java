/*
 * Row view for an Event that shows the event's name and colors the background green when the event
 * is selected, btnBlue otherwise.
 */
package net.welritra.zscanner.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.welritra.zscanner.R;
import net.welritra.zscanner.models.Event;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * EventItemView_ does the inflation and the view lookup, so create rows through
 * EventItemView_.build.
 */
@EViewGroup(R.layout.itemview_event)
public class EventItemView extends LinearLayout {
    @ViewById(R.id.tvTitle)
    protected TextView tvTitle;
    @ViewById(R.id.vgBackground)
    protected ViewGroup vgBackground;

    public EventItemView(Context context) {
        super(context);
    }

    public void bind(Event event) {
        // A null event leaves the row as it was.
        if (event != null) {
            tvTitle.setText(event.getName());
            int backgroundColor = event.isSelected() ? R.color.green : R.color.btnBlue;
            vgBackground.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
        }
    }
}
