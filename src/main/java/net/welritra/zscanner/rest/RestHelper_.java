/*
 * Lazily creates one RestHelper for the process and fills its client and error-handler fields in
 * init_.
 */
package net.welritra.zscanner.rest;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RestHelper_ extends RestHelper {
    private Context context_;
    private static RestHelper_ instance_;

    private RestHelper_(Context context) {
        context_ = context;
    }

    private void init_() {

        mErrorHandler = ErrorHandler_.getInstance_(context_);
        mRestClient = new RestClient_(context_);
    }

    public static RestHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is removed while the singleton is built and then
            // put back unchanged.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // Storing the application context means the singleton does not hold on to the Activity
            // or other context passed in.
            instance_ = new RestHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

}
