/*
 * One scan as the bulk sync sends it: the constructor sets the three values once, and the getters
 * only read them back and name the JSON fields.
 */
package net.welritra.zscanner.rest.request;

/**
 * One scanned barcode in a SyncBulkRequest, sent as {"barcode", "eventId", "scannedAt"}.
 */
public class RequestBarcode {
    private String barcode;
    private String eventId;
    private String scannedAt;

    public RequestBarcode(String barcode, String eventId, String scannedAt) {
        this.barcode = barcode;
        this.eventId = eventId;
        this.scannedAt = scannedAt;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getEventId() {
        return eventId;
    }

    public String getScannedAt() {
        return scannedAt;
    }
}
