/*
 * Holds the data of a login response: success flag, error text, user id, secret, locale, name maps
 * for theatres, promos, badge types and remote scans, translation tables, scan flow, intermediate
 * pages and a Config. It has no logic beyond getters and setters, so callers read the fields once
 * the object has been filled.
 */
package net.welritra.zscanner.rest.response;

import java.util.HashMap;
import java.util.Locale;

import net.welritra.zscanner.models.Config;
import net.welritra.zscanner.models.IntermediatePage;

public class LoginResponse {
    private String error;
    private String user_id;
    /**
     * Starts as the device's default language code, for example "en", and keeps it unless
     * setLocale or deserialization writes another value.
     */
    private String locale = Locale.getDefault().getLanguage();
    /**
     * This map and the other map and object fields are null until set, so check them before
     * reading entries.
     */
    private HashMap<String, String> theatres;
    private String secret;
    private HashMap<String, String> promos;
    /**
     * A primitive, so isSuccess returns false whenever nothing has set it.
     */
    private boolean success;
    /**
     * Two levels: an outer key picks an inner map of string keys to string values.
     */
    private HashMap<String, HashMap<String, String>> translations;
    private HashMap<String, String> badge_types;
    private HashMap<String, String> remote_scans;
    /**
     * A single string, unlike the map fields beside it, and null when not set.
     */
    private String scan_flow;
    /**
     * Keyed by string, with IntermediatePage objects as values.
     */
    private HashMap<String, IntermediatePage> intermediate_pages;
    private Config config;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public HashMap<String, String> getTheatres() {
        return theatres;
    }

    public void setTheatres(HashMap<String, String> theatres) {
        this.theatres = theatres;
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


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public HashMap<String, HashMap<String, String>> getTranslations() {
        return translations;
    }

    public void setTranslations(HashMap<String, HashMap<String, String>> translations) {
        this.translations = translations;
    }

    public HashMap<String, String> getBadge_types() {
        return badge_types;
    }

    public void setBadge_types(HashMap<String, String> badge_types) {
        this.badge_types = badge_types;
    }

    public HashMap<String, String> getRemote_scans() {
        return remote_scans;
    }

    public void setRemote_scans(HashMap<String, String> remote_scans) {
        this.remote_scans = remote_scans;
    }

    public String getScan_flow() {
        return scan_flow;
    }

    public void setScan_flow(String scan_flow) {
        this.scan_flow = scan_flow;
    }

    public HashMap<String, IntermediatePage> getIntermediate_pages() {
        return intermediate_pages;
    }

    public void setIntermediate_pages(HashMap<String, IntermediatePage> intermediate_pages) {
        this.intermediate_pages = intermediate_pages;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
