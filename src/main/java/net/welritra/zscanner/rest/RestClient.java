/*
 * Declares the JSON endpoints of the scanner API as annotated methods. The @Rest settings fix the
 * root URL, the Jackson, string and form converters, the logging interceptor and the OkHttp
 * request factory. Extending RestClientErrorHandling adds setRestErrorHandler, so callers can
 * choose whether failures are logged or thrown.
 */
package net.welritra.zscanner.rest;

import net.welritra.zscanner.rest.request.BaseRequest;
import net.welritra.zscanner.rest.request.LoginRequest;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.client.OkHttpClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

@Rest(rootUrl = "https://api.example/z_scanners/",
        converters = {MappingJackson2HttpMessageConverter.class, StringHttpMessageConverter.class, FormHttpMessageConverter.class},
        interceptors = RestInterceptor.class,
        requestFactory = OkHttpClientHttpRequestFactory.class)
@Accept("application/json")
public interface RestClient extends RestClientErrorHandling
{
    void setHeader(String name, String value);

    @Post("api/2/Example-Scanner.json")
    Object login(@Body LoginRequest body);

    // {scannerId} is filled from the scannerId argument, so an id of "abc" posts to api/2/abc.json
    // under the root URL.
    @Post("api/2/{scannerId}.json")
    Object apiCall(@Body BaseRequest body, @Path String scannerId);
}
