/*
 * Makes the app's authenticated API calls on a background thread and reports each outcome through
 * a FetchObjectErrorListener. Each public method rejects a null listener, builds a request with a
 * process name, and attaches the stored secret. It takes the user id from setSessionInfo and posts
 * through the REST client. The untyped result is converted with Jackson into the expected type and
 * passed to done. A null result goes to error(null); a result that does not convert is handed to
 * isErrorSecret, which chooses between logout and error.
 */
package net.welritra.zscanner.handlers;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.welritra.zscanner.LocalStorage;
import net.welritra.zscanner.listeners.FetchObjectErrorListener;
import net.welritra.zscanner.models.Event;
import net.welritra.zscanner.models.ScanRecord;
import net.welritra.zscanner.models.ScanRecordRemote;
import net.welritra.zscanner.rest.request.BaseRequest;
import net.welritra.zscanner.rest.request.RegisterEventsRequest;
import net.welritra.zscanner.rest.request.RemoteScanRequest;
import net.welritra.zscanner.rest.request.RequestBarcode;
import net.welritra.zscanner.rest.request.SyncBulkRequest;
import net.welritra.zscanner.rest.request.SyncRequest;
import net.welritra.zscanner.rest.response.BarcodesResponse;
import net.welritra.zscanner.rest.response.ErrorSecretResponse;
import net.welritra.zscanner.util.Log;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class APIHandler extends BaseHandler {
    @Bean
    protected LocalStorage mLocalStorage;
    /**
     * Hides the inherited TAG so log lines from this class carry their own tag.
     */
    protected final String TAG = "APIHandler";

    @Background
    public void loadEvents(FetchObjectErrorListener<List<Event>> fetchListEventsInterface) {
        // A missing listener is thrown before any request is built. When the call comes through
        // the background wrapper, this reaches the thread's uncaught-exception handler, not the
        // caller.
        if (fetchListEventsInterface == null) {
            throw new UnsupportedOperationException("listener should not be null");
        }

        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setProcess("load_events");
        // A null uid means no scan program is stored; setSessionInfo has already asked the
        // listener to log out, so the method just stops.
        String uid = setSessionInfo(baseRequest, fetchListEventsInterface);
        if (uid == null) return;

        // apiCall returns the response directly, which is fine here because the method runs on a
        // background thread.
        Object result = mRest.client().apiCall(baseRequest, uid);

        List<Event> events = null;
        if (result != null) {
            try {
                ObjectMapper m = new ObjectMapper();
                // convertValue maps the already parsed response, such as a JSON array of event
                // objects, into Event[]. Any other shape, for example an error object, raises
                // IllegalArgumentException and lands in the catch.
                events = Arrays.asList(m.convertValue(result, Event[].class));
                fetchListEventsInterface.done(events);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "loadEvents IllegalArgumentException", e);
                // The response that failed to convert is read again as an error response to decide
                // between logout and a plain error.
                isErrorSecret(result, fetchListEventsInterface);
            }
        } else {
            Log.e(TAG, "loadEvents response = null");
            fetchListEventsInterface.error(null);
        }
    }

    @Background
    public void registerEvents(String selectedEventIds,
                               FetchObjectErrorListener<BarcodesResponse> fetchListEventsInterface) {
        if (fetchListEventsInterface == null) {
            throw new UnsupportedOperationException("listener should not be null");
        }

        RegisterEventsRequest request = new RegisterEventsRequest();
        request.setProcess("register_events");
        String uid = setSessionInfo(request, fetchListEventsInterface);
        if (uid == null) return;
        // The ids are sent as one string, exactly as the caller formats them.
        request.setIds(selectedEventIds);

        Object result = mRest.client().apiCall(request, uid);

        BarcodesResponse barcodesResponse = null;
        if (result != null) {
            try {
                ObjectMapper m = new ObjectMapper();
                barcodesResponse = m.convertValue(result, BarcodesResponse.class);
                fetchListEventsInterface.done(barcodesResponse);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "registerEvents IllegalArgumentException", e);
                isErrorSecret(result, fetchListEventsInterface);
            }
        } else {
            Log.e(TAG, "registerEvents response = null");
            fetchListEventsInterface.error(null);
        }
    }



    @Background
    public void syncBarcodes(boolean getLastModifiedBarcodes, List<ScanRecord> scanRecords,
                             FetchObjectErrorListener<BarcodesResponse> fetchBarcodesInterface) {
        if (fetchBarcodesInterface == null) {
            throw new UnsupportedOperationException("listener should not be null");
        }

        SyncRequest baseRequest = new SyncRequest();
        baseRequest.setProcess("sync_barcodes");
        String uid = setSessionInfo(baseRequest, fetchBarcodesInterface);
        if (uid == null) return;
        // With a null or empty list no barcodes are set, so the request carries only the process
        // name, secret and fetch flag.
        if (scanRecords != null) {
            if (scanRecords.size() > 0) {
                // Only the first record is sent as "eventId:barcode"
                baseRequest.setBarcodes(
                        scanRecords.get(0).getEventId()
                                + ":" + scanRecords.get(0).getBarcode());
            }
        }

        baseRequest.setFetch(getLastModifiedBarcodes);

        Object result = mRest.client().apiCall(baseRequest, uid);

        BarcodesResponse barcodesResponse = null;
        if (result != null) {
            try {
                ObjectMapper m = new ObjectMapper();
                // The same response type as registerEvents; success and failure handling follow
                // loadEvents.
                barcodesResponse = m.convertValue(result, BarcodesResponse.class);
                fetchBarcodesInterface.done(barcodesResponse);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "syncBarcodes llegalArgumentException", e);
                e.printStackTrace();
                isErrorSecret(result, fetchBarcodesInterface);
            }
        } else {
            Log.e(TAG, "syncBarcodes response = null");
            fetchBarcodesInterface.error(null);
        }
    }


    @Background
    public void syncBarcodesBulk(boolean getLastModifiedBarcodes, List<ScanRecord> scanRecords,
                                 FetchObjectErrorListener<BarcodesResponse> fetchBarcodesInterface) {
        if (fetchBarcodesInterface == null) {
            throw new UnsupportedOperationException("listener should not be null");
        }

        SyncBulkRequest baseRequest = new SyncBulkRequest();
        // Shares the process name with syncBarcodes. The difference is the request type and that
        // every record is sent, not just the first.
        baseRequest.setProcess("sync_barcodes");
        String uid = setSessionInfo(baseRequest, fetchBarcodesInterface);
        if (uid == null) return;
        if (scanRecords != null) {
            if (scanRecords.size() > 0) {
                List<RequestBarcode> requestBarcodes = new ArrayList<>();
                // Each record becomes one RequestBarcode of barcode, event id and scan time, in
                // list order; for example, three buffered scans give three entries.
                for (ScanRecord scanRecord : scanRecords){
                    RequestBarcode requestBarcode = new RequestBarcode(scanRecord.getBarcode(),
                            scanRecord.getEventId(), scanRecord.getScannedAt());
                    requestBarcodes.add(requestBarcode);
                }
                baseRequest.setBarcodes(requestBarcodes);
            }
        }

        baseRequest.setFetch(getLastModifiedBarcodes);

        Object result = mRest.client().apiCall(baseRequest, uid);

        BarcodesResponse barcodesResponse = null;
        if (result != null) {
            try {
                ObjectMapper m = new ObjectMapper();
                barcodesResponse = m.convertValue(result, BarcodesResponse.class);
                fetchBarcodesInterface.done(barcodesResponse);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "syncBarcodes llegalArgumentException", e);
                e.printStackTrace();
                isErrorSecret(result, fetchBarcodesInterface);
            }
        } else {
            Log.e(TAG, "syncBarcodesBulk response = null");
            fetchBarcodesInterface.error(null);
        }
    }

    /**
     * Sends one scanned key together with a remote key and expects a single ScanRecordRemote back.
     */
    @Background
    public void remoteScan(String scannedKey, String remoteKey,
                           FetchObjectErrorListener<ScanRecordRemote> fetchBarcodeInterface) {
        if (fetchBarcodeInterface == null) {
            throw new UnsupportedOperationException("listener should not be null");
        }

        RemoteScanRequest request = new RemoteScanRequest();
        request.setProcess("remote_scan");
        String uid = setSessionInfo(request, fetchBarcodeInterface);
        if (uid == null) return;

        // The scanned key travels in the request's barcode field.
        request.setBarcode(scannedKey);
        request.setRemoteKey(remoteKey);

        Object result = mRest.client().apiCall(request, uid);

        ScanRecordRemote barcodeRemote = null;

        if (result != null) {
            try {
                ObjectMapper m = new ObjectMapper();
                barcodeRemote = m.convertValue(result, ScanRecordRemote.class);
                fetchBarcodeInterface.done(barcodeRemote);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "remoteScan IllegalArgumentException", e);
                isErrorSecret(result, fetchBarcodeInterface);
            }
        } else {
            Log.e(TAG, "remoteScan response = null");
            fetchBarcodeInterface.error(null);
        }
    }

    /**
     * Checks whether the response reports an invalid secret; logs out if so,
     * otherwise reports an error to the listener.
     */
    private boolean isErrorSecret(Object initialResponse, FetchObjectErrorListener iError) {
        Log.d(TAG, "isErrorSecret");
        try {
            ObjectMapper m = new ObjectMapper();
            ErrorSecretResponse errorSecretResponse =
                    m.convertValue(initialResponse, ErrorSecretResponse.class);
            Log.w(TAG, "error secret: "
                    + errorSecretResponse.isError_secret());
            if (errorSecretResponse.isError_secret()) {
                // The new exception is created only so that this log line carries a stack trace.
                Log.e(TAG, "errorSecret", new Exception("testException"));
                iError.logout();
                return true;
            } else {
                iError.error(null);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Response could not be parsed");
            e.printStackTrace();
            iError.error(null);
        }
        return false;
    }

    /**
     * Set User Unique ID and secret in the BaseRequest, in order
     * to authenticate the api calls.
     */
    private String setSessionInfo(BaseRequest baseRequest, FetchObjectErrorListener iError) {
        String uid = null;
        if (mLocalStorage.getScanProgram() != null) {
            baseRequest.setSecret(mLocalStorage.getScanProgram().getSecret());
            uid = mLocalStorage.getScanProgram().getUserId();
        } else {
            iError.logout();
        }
        return uid;
    }
}
