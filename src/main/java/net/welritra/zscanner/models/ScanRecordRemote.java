package net.welritra.zscanner.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Adds "success" and "result" as strings. With no setters, only deserialization fills them.
 * Unknown fields fail here, unlike in ScanRecord, so that an {"error_secret": true} answer fails
 * to convert and APIHandler.remoteScan reads it as ErrorSecretResponse.
 */
@JsonIgnoreProperties(ignoreUnknown = false)
public class ScanRecordRemote extends ScanRecord {
    @JsonProperty("success")
    private String success;

    @JsonProperty("result")
    private String result;

    public String getSuccess() {
        return success;
    }

    public String getResult() {
        return result;
    }
}
