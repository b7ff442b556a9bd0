/*
 * Logs failures from the REST client instead of letting them propagate. For an HTTP status error
 * it logs the status code with its reason text and then the raw response body. Any other Spring
 * runtime exception is logged with its stack trace. Nothing is rethrown.
 */
package net.welritra.zscanner.rest;

import android.util.Log;

import org.androidannotations.annotations.EBean;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.web.client.HttpStatusCodeException;

@EBean
public class ErrorHandler implements RestErrorHandler {
    private static final String TAG = "API Errorhandler";

    @Override
    public void onRestClientExceptionThrown(NestedRuntimeException e) {
        if (e instanceof HttpStatusCodeException) {

            HttpStatusCodeException httpStatusCodeException = (HttpStatusCodeException) e;

            // Joins the status and its reason with a space, e.g. a 404 status with text "Not
            // Found" is logged as "404 Not Found".
            String status = httpStatusCodeException.getStatusCode() +	" " + httpStatusCodeException.getStatusText();
            Log.e(TAG, "status: " + status);

            String body = httpStatusCodeException.getResponseBodyAsString();
            Log.e(TAG, "body: " + body);
        }
        else {
            Log.e(TAG, "RestClientException is not a HttpStatusCodeException", e);
        }
    }
}
