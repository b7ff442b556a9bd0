/*
 * Exercises RestClient, obtained through RestHelper_, against the server held in AppTestCase's
 * server field. A login for scanner-1 should return success, a user id and a secret. A load_events
 * call made with that secret under that user id should return two events. The second test covers
 * failures: an unknown process gives null from the default client, and so do both login and
 * apiCall once the server is stopped. The client from client(false, false) throws
 * ResourceAccessException in the same case.
 */
package net.welritra.zscanner.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.List;
import java.util.Map;

import net.welritra.zscanner.AppTestCase;
import net.welritra.zscanner.rest.request.BaseRequest;
import net.welritra.zscanner.rest.request.LoginRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.springframework.web.client.ResourceAccessException;

public class RestClientTest extends AppTestCase {

    @Test
    public void loginAndApiCallReturnTheServersAnswers() throws Exception {
        RestClient client = RestHelper_.getInstance_(RuntimeEnvironment.getApplication()).client();
        Map<?, ?> session = (Map<?, ?>) client.login(credentials("scanner-1", "1234"));
        assertEquals(Boolean.TRUE, session.get("success"));
        assertEquals("u1001", session.get("user_id"));

        // apiCall takes the user id from the login answer as its second argument; checking
        // events.get(1) for ev2 relies on the order of the returned list.
        List<?> events = (List<?>) client.apiCall(request("load_events", session), "u1001");
        assertEquals(2, events.size());
        assertEquals("ev2", ((Map<?, ?>) events.get(1)).get("id"));
    }

    @Test
    public void failuresBecomeNullWithTheErrorHandlerAndThrowWithout() throws Exception {
        RestHelper rest = RestHelper_.getInstance_(RuntimeEnvironment.getApplication());
        Map<?, ?> session = (Map<?, ?>) rest.client().login(credentials("scanner-1", "1234"));
        // An unknown process name is expected to give null from the default client, not an
        // exception.
        assertNull(rest.client().apiCall(request("no_such_process", session), "u1001"));

        // Once the server is stopped, later calls cannot connect, which is the case the assertions
        // below cover; the session from before the stop is still used for its secret.
        server.stop();
        assertNull(rest.client().login(credentials("scanner-1", "1234")));
        assertNull(rest.client().apiCall(request("load_events", session), "u1001"));
        assertThrows(ResourceAccessException.class,
                () -> rest.client(false, false).apiCall(request("load_events", session), "u1001"));
    }

    private static LoginRequest credentials(String scannerId, String pin) {
        LoginRequest request = new LoginRequest();
        request.setScannerId(scannerId);
        request.setPin(pin);
        return request;
    }

    private static BaseRequest request(String process, Map<?, ?> session) {
        BaseRequest request = new BaseRequest();
        request.setProcess(process);
        // Each request built here carries the secret from the login answer, and the cast expects
        // that value to be a String.
        request.setSecret((String) session.get("secret"));
        return request;
    }
}
