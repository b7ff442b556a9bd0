/*
 * Sends a scanner id and pin to the login endpoint of the inherited REST client and reports the
 * outcome only through the listener: done for a successful response, error with the server's
 * message when it fails, an empty string when the reply cannot be converted, or null when there is
 * no reply.
 */
package net.welritra.zscanner.handlers;

import com.fasterxml.jackson.databind.ObjectMapper;

import net.welritra.zscanner.listeners.FetchObjectErrorListener;
import net.welritra.zscanner.rest.request.LoginRequest;
import net.welritra.zscanner.rest.response.LoginResponse;
import net.welritra.zscanner.util.Log;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class UserHandler extends BaseHandler {

    @Background
    public void login(String scannerId, String pin, FetchObjectErrorListener<LoginResponse> listener) {
        // Every outcome is delivered through the listener, so a null one is refused.
        if (listener == null) {
            throw new UnsupportedOperationException("listener should not be null");
        }

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setScannerId(scannerId);
        loginRequest.setPin(pin);

        Object result = mRest.client().login(loginRequest);
        if (result != null) {
            try {
                // convertValue maps the untyped reply onto LoginResponse and throws
                // IllegalArgumentException when it does not fit.
                LoginResponse response = new ObjectMapper().convertValue(result, LoginResponse.class);
                if (response.isSuccess()) {
                    listener.done(response);
                } else {
                    listener.error(response.getError());
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException");
                e.printStackTrace();
                listener.error("");
            }
        } else {
            listener.error(null);
        }
    }
}
