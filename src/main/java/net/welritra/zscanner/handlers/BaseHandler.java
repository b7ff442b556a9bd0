/*
 * Base for handlers that gives subclasses the injected RestHelper in mRest for their API calls.
 */
package net.welritra.zscanner.handlers;

import net.welritra.zscanner.rest.RestHelper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
class BaseHandler {

    @Bean
    RestHelper mRest;

    protected static final String TAG = "BaseHandler";


}
