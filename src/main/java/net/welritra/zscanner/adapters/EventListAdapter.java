/*
 * Backs a list view with an in-memory list of Event objects. init swaps in the list, and getCount
 * and getItem read from it. getView binds each row to an EventItemView, either built from the
 * injected context or reused from the recycled row.
 */
package net.welritra.zscanner.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.welritra.zscanner.models.Event;
import net.welritra.zscanner.views.EventItemView;
import net.welritra.zscanner.views.EventItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Adapter used to populate a list of events.
 */
@EBean
public class EventListAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 if the list is shown before init is called.
     */
    private List<Event> mEvents = new ArrayList<>();

    @RootContext
    protected Context context;

    /**
     * Initialize list of events.
     */
    public void init(List<Event> events) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // here; passing null makes getCount throw.
        this.mEvents = events;
    }

    @Override
    public int getCount() {
        return mEvents.size();
    }

    public List<Event> getItems() {
        return mEvents;
    }

    @Override
    public Event getItem(int position) {
        // Positions at or past the end give null instead of throwing; a negative position still
        // reaches get.
        if (position < mEvents.size()) {
            return mEvents.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventItemView eventItemView;
        if (convertView == null) {
            eventItemView = EventItemView_.build(context);
        } else {
            // The cast holds because every row this adapter hands out is an EventItemView.
            eventItemView = (EventItemView) convertView;
        }
        eventItemView.bind(getItem(position));
        return eventItemView;
    }
}
