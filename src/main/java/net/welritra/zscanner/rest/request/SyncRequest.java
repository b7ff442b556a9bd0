/*
 * Request body extending BaseRequest that holds the barcodes as one string, plus a fetch flag that
 * is false unless set.
 */
package net.welritra.zscanner.rest.request;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * NON_EMPTY drops barcodes from the JSON when it is null or an empty string.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SyncRequest extends BaseRequest {
    private String barcodes;
    private boolean fetch = false;

    public boolean isFetch() {
        return fetch;
    }

    public void setFetch(boolean fetch) {
        this.fetch = fetch;
    }

    public String getBarcodes() {
        return barcodes;
    }

    public void setBarcodes(String barcodes) {
        this.barcodes = barcodes;
    }
}
