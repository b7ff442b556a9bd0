/*
 * Holds an Android Context for the error handler; each getInstance_ call builds a new object, and
 * rebind swaps the stored context and reruns the empty init_ hook.
 */
package net.welritra.zscanner.rest;

import android.content.Context;

public final class ErrorHandler_
        extends ErrorHandler {

    private Context context_;

    private ErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static ErrorHandler_ getInstance_(Context context) {
        return new ErrorHandler_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
