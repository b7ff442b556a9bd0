/*
 * Intercepts each request sent through a RestTemplate that registers it. It asks for gzip
 * responses, passes the request on, and then logs the URI and the body length. stringOf reads a
 * stream to text and then rewinds it.
 */
package net.welritra.zscanner.rest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.welritra.zscanner.util.Log;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class RestInterceptor implements ClientHttpRequestInterceptor {

    private final String TAG = "RESTInterceptor";

    @Override
    public ClientHttpResponse intercept(
            HttpRequest request,
            byte[] body,
            ClientHttpRequestExecution execution) throws IOException {

        request.getHeaders().set("Accept-Encoding", "gzip");
        // Logging comes after execution, so a request that throws logs nothing.
        ClientHttpResponse response = execution.execute(request, body);

        Log.d(TAG, "uri: " + request.getURI());
        // Only the body's size is logged: the body holds the PIN or the session secret.
        Log.d(TAG, "body: " + body.length + " bytes");

        return response;
    }


    /**
     * Needs a stream that supports mark. Lines are joined without their line breaks, so "a\nb"
     * becomes "ab". A read error ends reading and keeps the text gathered so far. reset rewinds
     * the stream so it can be read again.
     */
    public static String stringOf(InputStream inputStream) {
        inputStream.mark(Integer.MAX_VALUE);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException ignore) {
        }
        try {
            inputStream.reset();
        } catch (IOException ignore) {
        }
        return builder.toString();
    }
}
