/*
 * Tests APIHandler against the server held by AppTestCase, after a real login through
 * LoginActivity_. Every handler call reports through a FetchObjectErrorListener. The test listener
 * turns each callback into a "call outcome" string and adds it to a synchronized list, so
 * callbacks from any thread are recorded. answersTo fires four calls at once and returns their
 * answers sorted, so the order in which responses arrive does not matter. each builds the matching
 * expected list for one outcome.
 */
package net.welritra.zscanner.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.welritra.zscanner.AppTestCase;
import net.welritra.zscanner.activities.LoginActivity_;
import net.welritra.zscanner.listeners.FetchObjectErrorListener;
import net.welritra.zscanner.models.ScanRecord;
import net.welritra.zscanner.rest.RestClient_;
import net.welritra.zscanner.rest.request.LoginRequest;
import net.welritra.zscanner.rest.response.BarcodesResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class APIHandlerTest extends AppTestCase {

    @Test
    public void invalidSecretAnswerAsksEveryCallerToLogOut() throws Exception {
        APIHandler api = loggedIn();
        LoginRequest sameScannerElsewhere = new LoginRequest();
        sameScannerElsewhere.setScannerId("scanner-2");
        sameScannerElsewhere.setPin("5678");
        new RestClient_(RuntimeEnvironment.getApplication()).login(sameScannerElsewhere);
        assertEquals(each("logout"), answersTo(api));
    }

    @Test
    public void noAnswerReachesEveryCallerAsErrorNull() throws Exception {
        APIHandler api = loggedIn();
        // With no server answering, each call must reach error, and the null message is printed as
        // "null" by the string join.
        server.stop();
        assertEquals(each("error null"), answersTo(api));
    }

    @Test
    public void syncBarcodesSendsOnlyTheFirstRecordAsEventAndBarcode() throws Exception {
        APIHandler api = loggedIn();
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        api.syncBarcodes(false, Arrays.asList(record("T1001"), record("T1006")), listener("syncBarcodes", answers));
        await(() -> !answers.isEmpty());
        assertEquals(Collections.singletonList("syncBarcodes done [T1001]"), answers);
        assertEquals("scanned", server.ticketStatus("T1001"));
        assertEquals("new", server.ticketStatus("T1006"));
    }

    /**
     * Waits until login has started its next screen, which means the login finished. peek leaves
     * the intent in place. The handler returned is bound to the login activity.
     */
    private static APIHandler loggedIn() throws InterruptedException {
        LoginActivity_ login = login("scanner-2", "5678");
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return APIHandler_.getInstance_(login);
    }

    private static List<String> answersTo(APIHandler api) throws InterruptedException {
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        api.loadEvents(listener("loadEvents", answers));
        api.registerEvents("ev1", listener("registerEvents", answers));
        api.remoteScan("RMT-0001", "partner", listener("remoteScan", answers));
        // The bulk sync is given a null list of records.
        api.syncBarcodesBulk(true, null, listener("syncBarcodesBulk", answers));
        // Waits for four answers, then another 300 ms, so a late second callback from any call
        // would show up as an extra entry and fail the equality.
        await(() -> answers.size() >= 4);
        settle(300);
        List<String> sorted = new ArrayList<>(answers);
        Collections.sort(sorted);
        return sorted;
    }

    /**
     * The call names here must match the listener names used in answersTo, or the sorted lists
     * cannot be equal.
     */
    private static List<String> each(String answer) {
        List<String> all = new ArrayList<>();
        for (String call : new String[]{"loadEvents", "registerEvents", "remoteScan", "syncBarcodesBulk"}) {
            all.add(call + " " + answer);
        }
        return all;
    }

    private static <T> FetchObjectErrorListener<T> listener(String call, List<String> answers) {
        return new FetchObjectErrorListener<T>() {
            @Override
            public void done(T result) {
                // A BarcodesResponse also has its synced barcodes appended, as in "syncBarcodes
                // done [T1001]".
                answers.add(call + " done" + (result instanceof BarcodesResponse
                        ? " " + ((BarcodesResponse) result).getSyncedBarcodes() : ""));
            }

            @Override
            public void logout() {
                answers.add(call + " logout");
            }

            @Override
            public void error(String message) {
                answers.add(call + " error " + message);
            }
        };
    }

    /**
     * Record with only event ev1 and a barcode set.
     */
    private static ScanRecord record(String barcode) {
        ScanRecord record = new ScanRecord();
        record.setEventId("ev1");
        record.setBarcode(barcode);
        return record;
    }
}
