package net.welritra.zscanner.models;

import java.util.HashMap;

/**
 * One event of the scanner, as sent by load_events: id, name and the per-event translation
 * overrides. selected and loaded are kept on the client only; Hawk stores them with the rest.
 */
public class Event {
    private String id;
    private String name;
    private boolean selected;
    private boolean loaded;
    private HashMap<String, String> overriddenTranslations;

    /**
     * No-arg constructor for Jackson and for Hawk's reload.
     */
    public Event() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Translation key to text for this event only; null when the server sent none.
     */
    public HashMap<String, String> getOverriddenTranslations() {
        return overriddenTranslations;
    }
}
