package net.welritra.zscanner.rest.response;

import java.util.List;

import net.welritra.zscanner.models.ScanRecord;

/**
 * Reply to register_events and sync_barcodes. Unknown fields are not ignored, so an
 * {"error_secret": true} reply fails to convert and is then read as ErrorSecretResponse.
 */
public class BarcodesResponse {
    /**
     * Records to add or update locally.
     */
    private List<ScanRecord> toAdd;
    /**
     * Barcodes the server has taken from the buffer.
     */
    private List<String> syncedBarcodes;
    private boolean ready;
    private boolean register;

    public List<ScanRecord> getToAdd() {
        return toAdd;
    }

    public List<String> getSyncedBarcodes() {
        return syncedBarcodes;
    }

    public void setSyncedBarcodes(List<String> syncedBarcodes) {
        this.syncedBarcodes = syncedBarcodes;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isRegister() {
        return register;
    }
}
