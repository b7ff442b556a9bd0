/*
 * Declares a single GET to a fixed mock address whose response decodes into TestLoginResponse.
 * With no rootUrl in @Rest, the full URL sits in the @Get value. The converter, interceptor and
 * factory settings match those of RestClient.
 */
package net.welritra.zscanner.rest;

import net.welritra.zscanner.rest.response.TestLoginResponse;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.client.OkHttpClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Rest(
        converters = {MappingJackson2HttpMessageConverter.class, StringHttpMessageConverter.class, FormHttpMessageConverter.class},
        interceptors = RestInterceptor.class,
        requestFactory = OkHttpClientHttpRequestFactory.class)
@Accept("application/json")

public interface TestRestClient extends RestClientErrorHandling {
    void setHeader(String name, String value);

    // The absolute address works because the root URL is empty, so concatenation leaves it
    // unchanged.
    @Get("http://mock.example/test")
    TestLoginResponse test();
}
