/*
 * Request body extending BaseRequest that carries one barcode and a remote key.
 */
package net.welritra.zscanner.rest.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RemoteScanRequest extends BaseRequest{
    String barcode;

    /**
     * Jackson reads and writes this field under the JSON name "type", not "remoteKey".
     */
    @JsonProperty("type")
    String remoteKey;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getRemoteKey() {
        return remoteKey;
    }

    public void setRemoteKey(String remoteKey) {
        this.remoteKey = remoteKey;
    }
}
