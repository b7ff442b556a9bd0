/*
 * Builds a BaseHandler bound to a context. Each getInstance_ call returns a new object whose mRest
 * is set from the RestHelper for that context, and rebind swaps the context and sets mRest again.
 */
package net.welritra.zscanner.handlers;

import android.content.Context;

import net.welritra.zscanner.rest.RestHelper_;

public final class BaseHandler_
    extends BaseHandler
{

    private Context context_;

    private BaseHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static BaseHandler_ getInstance_(Context context) {
        return new BaseHandler_(context);
    }

    private void init_() {
        mRest = RestHelper_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
