/*
 * Request body extending BaseRequest that carries a list of RequestBarcode items and a fetch flag,
 * which is false unless set.
 */
package net.welritra.zscanner.rest.request;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * NON_EMPTY drops barcodes from the JSON when the list is null or empty.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SyncBulkRequest extends BaseRequest {
    private List<RequestBarcode> barcodes;
    private boolean fetch = false;

    public boolean isFetch() {
        return fetch;
    }

    public void setFetch(boolean fetch) {
        this.fetch = fetch;
    }

    public List<RequestBarcode> getBarcodes() {
        return barcodes;
    }

    public void setBarcodes(List<RequestBarcode> barcodes) {
        this.barcodes = barcodes;
    }
}
