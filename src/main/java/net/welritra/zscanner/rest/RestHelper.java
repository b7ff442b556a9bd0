/*
 * Singleton that hands out the one shared RestClient after setting it up for a call. The
 * image-upload flag records a multipart Content-Type header. The toast flag chooses between
 * logging errors through ErrorHandler, which gives a null result, and throwing them.
 */
package net.welritra.zscanner.rest;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.rest.spring.annotations.RestService;

@EBean(scope = EBean.Scope.Singleton)
public class RestHelper {

    @RestService
    RestClient mRestClient;

    @Bean
    ErrorHandler mErrorHandler;

    public RestClient client() {
        return client(false, true);
    }

    public RestClient client(boolean isImageUpload) {
        return client(isImageUpload, true);
    }

    /**
     * The header stays on the shared client and later calls do not remove it, while the error
     * handler is reset on every call.
     */
    public RestClient client(boolean isImageUpload, boolean enableToast) {
        if (isImageUpload) {
            mRestClient.setHeader("Content-Type", "multipart/form-data");
        }

        if (enableToast)
            mRestClient.setRestErrorHandler(mErrorHandler);
        else
            mRestClient.setRestErrorHandler(null);


        return mRestClient;
    }
}
