/*
 * Builds an InvoiceListAdapter bound to a context. getInstance_ creates a fresh adapter on each
 * call, and init_ copies the stored context into the inherited context field; rebind repeats this
 * for a new context.
 */
package net.welritra.zscanner.adapters;

import android.content.Context;

public final class InvoiceListAdapter_
    extends InvoiceListAdapter
{

    private Context context_;

    private InvoiceListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static InvoiceListAdapter_ getInstance_(Context context) {
        return new InvoiceListAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
