/*
 * Implements RestClient on a Spring RestTemplate that the constructor sets up with the converters,
 * the interceptor and the OkHttp factory. Each call builds its URL from rootUrl, adds an Accept
 * header for JSON, wraps the request body in an entity, posts it and returns the decoded body. A
 * NestedRuntimeException goes to the error handler when one is set, and the call then returns
 * null; otherwise it is rethrown.
 */
package net.welritra.zscanner.rest;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.welritra.zscanner.Constants;
import net.welritra.zscanner.rest.request.BaseRequest;
import net.welritra.zscanner.rest.request.LoginRequest;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.OkHttpClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Accept("application/json")
public final class RestClient_
        implements RestClient {
    /**
     * setHeader stores name/value pairs here; a later call with the same name replaces the earlier
     * value.
     */
    private HashMap<String, String> availableHeaders = new HashMap();
    /**
     * The system property zscanner.api.root, when set, overrides Constants.API_ROOT_URL. Endpoint
     * paths are appended by plain concatenation, so the root must end with a slash.
     */
    private String rootUrl = System.getProperty("zscanner.api.root", Constants.API_ROOT_URL);
    private RestErrorHandler restErrorHandler;
    private RestTemplate restTemplate = new RestTemplate();

    public RestClient_(Context context) {

        // The default converter list is cleared first, so only the three converters below are
        // used, in this order, with Jackson tried first.
        restTemplate.getMessageConverters().clear();

        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());

        restTemplate.setInterceptors(new ArrayList());
        restTemplate.getInterceptors().add(new RestInterceptor());

        restTemplate.setRequestFactory(new OkHttpClientHttpRequestFactory());

    }

    public void setHeader(String name, String value) {
        this.availableHeaders.put(name, value);
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    public Object login(LoginRequest body) {
        try {
            String url_ = rootUrl.concat("api/2/Example-Scanner.json");
            HttpHeaders httpHeaders_ = new HttpHeaders();

            List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
            httpHeaders_.setAccept(acceptableMediaTypes_);

            HttpEntity requestEntity_ = new HttpEntity(body, httpHeaders_);
            // The response type Object lets Jackson return maps, lists or plain values instead of
            // a fixed class; the empty array supplies no URI variables.
            ResponseEntity response_ = restTemplate.exchange(url_, HttpMethod.POST, requestEntity_, Object.class, new Object[0]);
            return response_.getBody();
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler != null) {
                this.restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        // Reached only when the handler has consumed the exception, so callers must treat null as
        // a failed request.
        return null;
    }

    public Object apiCall(BaseRequest body, String scannerId) {
        try {
            String url_ = rootUrl.concat("api/2/{scannerId}.json");
            HttpHeaders httpHeaders_ = new HttpHeaders();
            List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
            httpHeaders_.setAccept(acceptableMediaTypes_);
            HttpEntity requestEntity_ = new HttpEntity(body, httpHeaders_);

            HashMap uriVariables_ = new HashMap();
            uriVariables_.put("scannerId", scannerId);
            // The map replaces {scannerId} in the URL template, and RestTemplate encodes the value
            // when it expands it.
            ResponseEntity response_ = restTemplate.exchange(url_, HttpMethod.POST, requestEntity_, Object.class, uriVariables_);
            return response_.getBody();
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler != null) {
                this.restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }
}
