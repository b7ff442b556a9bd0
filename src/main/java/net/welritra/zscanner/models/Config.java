/*
 * Holds the counters and remote flags read from JSON; unknown JSON fields are skipped when
 * converting.
 */
package net.welritra.zscanner.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Config {
    private boolean counters;
    private boolean remote;

    public boolean isCounters() {
        return counters;
    }

    public void setCounters(boolean counters) {
        this.counters = counters;
    }

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }
}
