/*
 * End-to-end tests for sync, running a ready ScannerActivity_ against AppTestCase's server. One
 * test checks that a scan is sent and the buffer drains, and that a scan sent by a second client
 * as another scanner later reaches this device's local record. Another sends all traffic through
 * Link, a local TCP relay that can be cut and rebuilt. It shows the unsynced count appearing after
 * 20 s offline and the buffer being sent again on a connectivity broadcast. The last checks that a
 * second login with the same scanner sends this device back to login. The link field lets the
 * @After hook close any relay a test left open.
 */
package net.welritra.zscanner.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;

import net.welritra.zscanner.AppTestCase;
import net.welritra.zscanner.LocalStorage_;
import net.welritra.zscanner.R;
import net.welritra.zscanner.activities.LoginActivity_;
import net.welritra.zscanner.activities.ScannerActivity_;
import net.welritra.zscanner.database.ScanRecordManager;
import net.welritra.zscanner.database.ScanRecordManager_;
import net.welritra.zscanner.rest.RestClient;
import net.welritra.zscanner.rest.RestClient_;
import net.welritra.zscanner.rest.request.LoginRequest;
import net.welritra.zscanner.rest.request.RequestBarcode;
import net.welritra.zscanner.rest.request.SyncBulkRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SyncHandlerTest extends AppTestCase {

    private Link link;

    /**
     * Closes the relay's sockets after each test, which ends its threads and frees its port.
     */
    @After
    public void cutLink() throws IOException {
        if (link != null) {
            link.cut();
        }
    }

    @Test
    public void scansAreSentAndAnotherScannersScanArrivesWithALaterPoll() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        ScanRecordManager records = ScanRecordManager_.getInstance_(scanner);
        // Feeds a decoded QR result straight in, as the camera would.
        scanner.handleResult(new Result("T1001", BarcodeFormat.QRCODE));
        // An empty buffer means the server acknowledged the scan.
        await(() -> records.getBufferSize() == 0);
        assertTrue(server.scanLog().contains("scanner-2 ev1:T1001 scanned"));

        RestClient otherDevice = new RestClient_(scanner);
        // The login answer is read as a map that holds the secret and user_id needed for the raw
        // API call below.
        Map<?, ?> session = (Map<?, ?>) otherDevice.login(credentials("scanner-1", "1234"));
        SyncBulkRequest sync = new SyncBulkRequest();
        sync.setProcess("sync_barcodes");
        sync.setSecret((String) session.get("secret"));
        sync.setBarcodes(Collections.singletonList(new RequestBarcode("T1006", "ev1", null)));
        otherDevice.apiCall(sync, (String) session.get("user_id"));
        assertTrue(server.scanLog().contains("scanner-1 ev1:T1006 scanned"));

        // The change arrives by polling on real time, so the wait runs for up to three await
        // rounds.
        String finalStatus = LocalStorage_.getInstance_(scanner).getFinalScanStatus();
        awaitLong(() -> finalStatus.equals(records.findScanRecord("T1006").getStatus()));
        assertEquals(finalStatus, records.findScanRecord("T1006").getStatus());
    }

    @Test
    public void unsyncedCountShowsAfter20SecondsAndRegainedConnectivityFlushesIt() throws Exception {
        // The relay forwards to the server's port. The API root is set before the scanner is
        // built, so the scanner's client goes through the relay.
        link = new Link(server.port());
        System.setProperty("zscanner.api.root", link.root());
        ScannerActivity_ scanner = readyScanner();
        ScanRecordManager records = ScanRecordManager_.getInstance_(scanner);
        View panel = scanner.findViewById(R.id.vgBuffer);

        // Cutting before the scan makes the send fail, so the record stays buffered.
        link.cut();
        scanner.handleResult(new Result("T1001", BarcodeFormat.QRCODE));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // After 19 s the panel is still hidden. At 20 s it shows a count of "1", and the server
        // still has T1001 as new.
        main.idleFor(Duration.ofSeconds(19));
        assertEquals(View.GONE, panel.getVisibility());
        main.idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("1", ((TextView) scanner.findViewById(R.id.tvBuffer)).getText().toString());
        assertEquals("new", server.ticketStatus("T1001"));

        // The relay rebinds the same port, so the root set earlier is still valid. The broadcast
        // then signals that the connection is back.
        link.restore();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> records.getBufferSize() == 0 && panel.getVisibility() == View.GONE);
        assertEquals("scanned", server.ticketStatus("T1001"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void invalidSecretAnswerForcesLogout() throws Exception {
        ScannerActivity_ scanner = readyScanner();
        // A login with the scanner's own credentials from another client is expected to make its
        // secret invalid.
        new RestClient_(scanner).login(credentials("scanner-2", "5678"));
        boolean[] loginShown = {false};
        // started consumes the queue of started intents, so the flag is kept with |= in case a
        // match is seen in one poll and the queue is empty in the next.
        awaitLong(() -> loginShown[0] |= started(scanner, LoginActivity_.class));
        assertTrue(loginShown[0]);
        assertEquals(string(R.string.err_auto_logout), ShadowToast.getTextOfLatestToast());
        // The logout also clears the stored scan program.
        assertNull(LocalStorage_.getInstance_(scanner).getScanProgram());
    }

    /**
     * Drains started intents until one targets the given screen; intents after a match stay
     * queued.
     */
    private static boolean started(Activity from, Class<?> screen) {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Polling runs on real time (5 s), longer than one await. */
    private static void awaitLong(BooleanSupplier condition) throws InterruptedException {
        // Repeats await up to three times, stopping as soon as the condition holds.
        for (int i = 0; i < 3 && !condition.getAsBoolean(); i++) {
            await(condition);
        }
    }

    private static LoginRequest credentials(String scannerId, String pin) {
        LoginRequest request = new LoginRequest();
        request.setScannerId(scannerId);
        request.setPin(pin);
        return request;
    }

    /** The device's network path to the backend stand-in, which the host cuts and restores. */
    private static final class Link {
        private final int backendPort;
        /**
         * Copy-on-write because accept threads add sockets while cut may be iterating over the
         * list.
         */
        private final List<Closeable> open = new CopyOnWriteArrayList<>();
        /**
         * Starts at 0, so the first bind takes a free port; later restores rebind that same port.
         */
        private int port;

        Link(int backendPort) throws IOException {
            this.backendPort = backendPort;
            restore();
        }

        String root() {
            return "http://127.0.0.1:" + port + "/z_scanners/";
        }

        void restore() throws IOException {
            ServerSocket listener = new ServerSocket();
            // Reuse lets the port be bound again right after cut, while closed connections may
            // still hold it.
            listener.setReuseAddress(true);
            listener.bind(new InetSocketAddress("127.0.0.1", port));
            port = listener.getLocalPort();
            open.add(listener);
            // Accept loop for this listener. It ends when cut closes the listener and accept
            // throws.
            run(() -> {
                while (true) {
                    Socket device = listener.accept();
                    // Each device connection gets its own new backend connection, and two pipe
                    // threads copy bytes one way each.
                    Socket backend = new Socket("127.0.0.1", backendPort);
                    open.add(device);
                    open.add(backend);
                    run(() -> pipe(device, backend));
                    run(() -> pipe(backend, device));
                }
            });
        }

        /**
         * Closes the listener and every relayed connection, which makes all blocked reads and
         * accepts throw. Clearing the list lets restore start fresh.
         */
        void cut() throws IOException {
            for (Closeable c : open) {
                c.close();
            }
            open.clear();
        }

        /**
         * Copies until end of stream, then half-closes the other side so its reader sees the end
         * as well.
         */
        private static void pipe(Socket from, Socket to) throws IOException {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        }

        /**
         * Daemon threads do not keep the JVM alive. An IOException is the normal way they end
         * after cut.
         */
        private static void run(IoTask task) {
            Thread thread = new Thread(() -> {
                try {
                    task.run();
                } catch (IOException closed) {
                    // the link was cut
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        private interface IoTask {
            void run() throws IOException;
        }
    }
}
