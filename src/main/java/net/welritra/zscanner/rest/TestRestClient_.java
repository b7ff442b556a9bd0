/*
 * Implements TestRestClient on a RestTemplate set up like the one in RestClient_, with JSON,
 * string and form converters, RestInterceptor and OkHttp. test sends a GET with a JSON Accept
 * header and returns the body decoded as TestLoginResponse. A NestedRuntimeException goes to the
 * error handler when one is set, which yields null, and is rethrown otherwise.
 */
package net.welritra.zscanner.rest;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.welritra.zscanner.rest.response.TestLoginResponse;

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
public final class TestRestClient_
        implements TestRestClient
{

    private HashMap<String, String> availableHeaders = new HashMap();
    /**
     * An empty root, so the absolute mock URL in test is used as it is after concatenation.
     */
    private String rootUrl = "";
    private RestErrorHandler restErrorHandler;
    private RestTemplate restTemplate = new RestTemplate();

    public TestRestClient_(Context context) {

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

    public TestLoginResponse test() {
        try {
            String url_ = rootUrl.concat("http://mock.example/test");
            HttpHeaders httpHeaders_ = new HttpHeaders();

            List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
            httpHeaders_.setAccept(acceptableMediaTypes_);

            // A GET carries no body, so the entity holds only the headers.
            HttpEntity requestEntity_ = new HttpEntity(httpHeaders_);
            // Passing TestLoginResponse.class makes the Jackson converter map the JSON onto that
            // type; the empty array supplies no URI variables.
            ResponseEntity response_ = restTemplate.exchange(url_, HttpMethod.GET, requestEntity_, TestLoginResponse.class, new Object[0]);
            // The cast is needed because the raw ResponseEntity returns Object.
            return (TestLoginResponse) response_.getBody();
        } catch (NestedRuntimeException e) {
            if (this.restErrorHandler != null) {
                this.restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        // Null here means the error handler consumed an exception; a successful response with no
        // body also yields null from getBody.
        return null;
    }
}
