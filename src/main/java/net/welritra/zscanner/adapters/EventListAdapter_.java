/*
 * Builds an EventListAdapter bound to a context. getInstance_ returns a new adapter on each call,
 * and init_ copies the stored context into the inherited context field; rebind repeats this for a
 * new context.
 */
package net.welritra.zscanner.adapters;

import android.content.Context;

public final class EventListAdapter_
    extends EventListAdapter
{

    private Context context_;

    private EventListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static EventListAdapter_ getInstance_(Context context) {
        return new EventListAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
