/*
 * Creates the single UserHandler instance on first request, wiring its REST helper, and runs login
 * as a BackgroundExecutor task so callers return at once.
 */
package net.welritra.zscanner.handlers;

import android.content.Context;

import net.welritra.zscanner.listeners.FetchObjectErrorListener;
import net.welritra.zscanner.rest.RestHelper_;
import net.welritra.zscanner.rest.response.LoginResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserHandler_
    extends UserHandler
{

    private Context context;

    private UserHandler_(Context context) {
        this.context = context;
    }

    /**
     * The first call builds the instance; later calls return it and ignore their context.
     */
    public static UserHandler_ getInstance_(Context context) {
        if (INSTANCE_ == null) {
            // The notifier is set to null while the bean is built and put back after, leaving the
            // caller's notifier as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept so the singleton holds no activity.
            INSTANCE_ = new UserHandler_(context.getApplicationContext());
            INSTANCE_.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return INSTANCE_;
    }

    private static UserHandler_ INSTANCE_;

    private void init() {
        mRest = RestHelper_.getInstance_(context);
    }

    @Override
    public void login(final String scannerId, final String pin, final FetchObjectErrorListener<LoginResponse> listener) {
        // Empty id, zero delay and empty serial: the task runs at once and cannot be cancelled by
        // id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UserHandler_.super.login(scannerId, pin, listener);
                } catch (final Throwable e) {
                    // Any Throwable from login, including the null-listener exception, reaches the
                    // default uncaught handler instead of the caller.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
