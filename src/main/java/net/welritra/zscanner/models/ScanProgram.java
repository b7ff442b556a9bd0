/*
 * Holds a scanner's program settings: maps of theaters, promos, badge types, remote scans and
 * intermediate pages, a config, a user id and a scan flow string. The constructor parses the scan
 * flow into scanFlowMap, an insertion-ordered map from each status to its next status, where the
 * text "null" marks the last step. finalScanStatus, scanStatusExists and incrementScanStatus read
 * only that map, so a ScanRecord advances through the flow one status per call.
 */
package net.welritra.zscanner.models;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScanProgram {
    protected static final String TAG = "ScanProgram";

    private String secret;
    private String userId;

    private HashMap<String, String> theaters;
    private HashMap<String, String> promos;
    private HashMap<String, String> badgeTypes;
    private HashMap<String, String> remoteScans;
    private String scanFlow;
    /**
     * Initialized here because field initializers run before the constructor body, which fills
     * this map through setScanFlow.
     */
    private LinkedHashMap<String, String> scanFlowMap = new LinkedHashMap<>();
    private HashMap<String, IntermediatePage> intermediatePages;
    private Config config;

    public ScanProgram(String secret, HashMap<String, String> theaters, HashMap<String, String> promos,
                       HashMap<String, String> badgeTypes, HashMap<String, String> remoteScans,
                       String scanFlow, HashMap<String, IntermediatePage> intermediatePages, Config config,
                       String userId) {
        this.secret = secret;
        this.theaters = theaters;
        this.promos = promos;
        this.badgeTypes = badgeTypes;
        this.remoteScans = remoteScans;
        // Parsing happens only here; setScanFlowMap later replaces the map without touching
        // scanFlow.
        this.setScanFlow(scanFlow);
        this.intermediatePages = intermediatePages;
        this.config = config;
        this.userId = userId;
    }

    public HashMap<String, String> getTheaters() {
        return theaters;
    }

    public void setTheaters(HashMap<String, String> theaters) {
        this.theaters = theaters;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public HashMap<String, String> getPromos() {
        return promos;
    }

    public void setPromos(HashMap<String, String> promos) {
        this.promos = promos;
    }

    public HashMap<String, String> getBadgeTypes() {
        return badgeTypes;
    }

    public void setBadgeTypes(HashMap<String, String> badgeTypes) {
        this.badgeTypes = badgeTypes;
    }

    public HashMap<String, String> getRemoteScans() {
        return remoteScans;
    }

    public void setRemoteScans(HashMap<String, String> remoteScans) {
        this.remoteScans = remoteScans;
    }

    public String getScanFlow() {
        return scanFlow;
    }

    private void setScanFlow(String scanFlow) {
        this.scanFlow = scanFlow;
        // A null or empty flow leaves the map empty; a flow without "{" gives index -1, which
        // extractKeyValues ignores.
        if (!TextUtils.isEmpty(scanFlow)) {
            extractKeyValues(scanFlow, scanFlow.indexOf("{"));
        }
    }

    public HashMap<String, IntermediatePage> getIntermediatePages() {
        return intermediatePages;
    }

    public void setIntermediatePages(HashMap<String, IntermediatePage> intermediatePages) {
        this.intermediatePages = intermediatePages;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public LinkedHashMap<String, String> getScanFlowMap() {
        return scanFlowMap;
    }

    public void setScanFlowMap(LinkedHashMap<String, String> scanFlowMap) {
        this.scanFlowMap = scanFlowMap;
    }

    // parses the comma separated key:value pairs of the scan flow into scanFlowMap, stripping quotes
    private void extractKeyValues(String scanFlow, int index) {
        // Trace for {"a":"b","b":null}: first pass reads key text 1..4 and value 5..8, stores a=b
        // and recurses at the comma (8); second pass finds no comma, reads up to "}" and stores
        // b=null.
        int endOfFlowIndex = scanFlow.indexOf("}");

        // Whitespace is kept, and quotes are removed anywhere inside keys and values.
        if (index >= 0 && endOfFlowIndex >= 0) {
            int startOfKeyIndex = index + 1;
            int endOfKeyIndex = scanFlow.indexOf(":", startOfKeyIndex);
            int endOfValueIndex = scanFlow.indexOf(",", startOfKeyIndex);

            boolean multipleValues = false;

            // Without a colon nothing is stored and, since multipleValues stays false, parsing
            // stops.
            if (endOfKeyIndex >= 0) {
                if (endOfValueIndex >= 0) {
                    endOfFlowIndex = endOfValueIndex;
                    multipleValues = true;
                }
                String key = scanFlow.substring(startOfKeyIndex, endOfKeyIndex);
                String value = scanFlow.substring(endOfKeyIndex + 1, endOfFlowIndex);

                scanFlowMap.put(key.replace("\"", ""),
                        value.replace("\"", ""));
            }

            if (multipleValues) {
                extractKeyValues(scanFlow, endOfFlowIndex);
            }
        }
    }

    // return final scan status
    public String finalScanStatus() {
        for (Map.Entry<String, String> entry : scanFlowMap.entrySet()) {
            // Returns the first key, in flow order, whose next step is the text "null", or "" when
            // none is.
            if (entry.getValue().equals("null")) {
                return entry.getKey();
            }
        }

        return "";
    }

    // Figure out if this scanflow contains this status
    public boolean scanStatusExists(String status) {
        for (Map.Entry<String, String> entry : scanFlowMap.entrySet()) {
            // Only keys are compared, so a status reachable only as a value counts as absent.
            if (entry.getKey().equals(status)) {
                return true;
            }
        }

        return false;
    }

    public boolean incrementScanStatus(ScanRecord scanRecord) {
        // With {a=b, b=null}: status a becomes b and returns true; status b or an unknown status
        // leaves the record as is and returns false.
        String nextStatus = scanFlowMap.get(scanRecord.getStatus());

        if (nextStatus != null && !nextStatus.equals("null")) {
            scanRecord.setStatus(nextStatus);
            return true;
        }

        return false;
    }
}
