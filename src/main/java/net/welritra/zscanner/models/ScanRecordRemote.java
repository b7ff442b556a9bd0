package net.welritra.zscanner.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Adds "success" and "result" as strings. With no setters, only deserialization fills them.
 */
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
