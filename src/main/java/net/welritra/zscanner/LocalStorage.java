/*
 * Keeps the event list, the scan program and UI translation tables in Hawk's persistent store,
 * with an in-memory copy of each held in a field. Setters write Hawk and the field together, and
 * getters read Hawk only while the field is null, so each field works as a cache that clear()
 * empties along with the store. Lookup helpers turn barcodes, badge types, theaters, promos and
 * event ids into names, using the scan program's maps or the event list. Text lookup tries an
 * event's overrides, then the device-language table, then the "en" table. Hawk must be built, as
 * ZScannerApp.onCreate does, before any call here.
 */
package net.welritra.zscanner;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.welritra.zscanner.models.Event;
import net.welritra.zscanner.models.ScanProgram;
import net.welritra.zscanner.util.Log;

import org.androidannotations.annotations.EBean;
import org.springframework.util.CollectionUtils;

/**
 * Singleton scope means one instance per process, reached through LocalStorage_.getInstance_, so
 * these cached fields are shared by every caller.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LocalStorage {

    protected static final String TAG = "LocalStorage";

    /**
     * A null field means "not loaded yet"; the matching getter then reads Hawk again.
     */
    private List<Event> mEvents;
    private ScanProgram mScanProgram;
    private HashMap<String, String> mTranslations, mDefaultTranslations;
    /**
     * Derived from the scan program, so setScanProgram and clear() reset it.
     */
    private String mFinalScanStatus;

    /**
     * Translation keys for getTranslation and getOverriddenTranslation; each value equals its
     * name, so it must match a key in the stored translation maps.
     */
    public static final String btn_back = "btn_back";
    public static final String btn_cancel = "btn_cancel";
    public static final String btn_close = "btn_close";
    public static final String btn_retry = "btn_retry";
    public static final String btn_list_events = "btn_list_events";
    public static final String btn_choose_events = "btn_choose_events";
    public static final String btn_scan = "btn_scan";
    public static final String btn_start_scanning = "btn_start_scanning";
    public static final String btn_stop_scanning = "btn_stop_scanning";
    public static final String txt_confirm_scan = "txt_confirm_scan";
    public static final String txt_initialising = "txt_initialising";
    public static final String txt_loading = "txt_loading";
    public static final String txt_loaded = "txt_loaded";
    public static final String txt_no_results = "txt_no_results";
    public static final String txt_ready = "txt_ready";
    public static final String txt_scanning = "txt_scanning";
    public static final String txt_no_events_found = "txt_no_events_found";
    public static final String txt_select_events = "txt_select_events";
    public static final String txt_nr_of_barcodes = "txt_nr_of_barcodes";
    public static final String txt_non_synched_barcodes = "txt_non_synched_barcodes";
    public static final String fld_barcode = "fld_barcode";
    public static final String fld_ticket_nr = "fld_ticket_nr";
    public static final String fld_customer_name = "fld_customer_name";
    public static final String scn_not_scanned = "scn_not_scanned";
    public static final String scn_scanned = "scn_scanned";
    public static final String result_ok = "result_ok";
    public static final String result_scanned = "result_scanned";
    public static final String result_notvalid = "result_notvalid";
    public static final String result_not_found = "result_not_found";
    public static final String result_removed = "result_removed";
    public static final String result_wrong_format = "result_wrong_format";
    public static final String err_pin_wrong = "err_pin_wrong";
    public static final String err_scanner_not_found = "err_scanner_not_found";

    /**
     * ALL_TRANSLATIONS holds every language, TRANSLATIONS the device-language table picked from
     * it, and DEFAULT_TRANSLATIONS the "en" table.
     */
    private class HawkKeys {
        private static final String EVENTS = "events";
        private static final String SCAN_PROGRAM = "scanProgram";
        private static final String TRANSLATIONS = "languageTranslations";
        private static final String ALL_TRANSLATIONS = "translations";
        private static final String DEFAULT_TRANSLATIONS = "defaultTranslations";
    }

    public void clear() {
        // Hawk.deleteAll wipes the whole store, so the fields are nulled too; otherwise getters
        // would keep serving the old cached values.
        Hawk.deleteAll();
        mEvents = null;
        mScanProgram = null;
        mTranslations = null;
        mDefaultTranslations = null;
        mFinalScanStatus = null;
    }

    /**
     * Local Storage requests
     */

    @Nullable
    public List<Event> getEvents() {
        // If Hawk holds nothing, the field stays null and the next call reads Hawk again.
        if (mEvents == null)
            mEvents = Hawk.get(HawkKeys.EVENTS);
        return mEvents;
    }

    @NonNull
    public List<Event> getSelectedEvents() {
        // Always returns a new list, never null; with no stored events it is empty.
        List<Event> events = new ArrayList<>();
        List<Event> allevents = getEvents();
        if (allevents != null) {
            for (Event event : allevents) {
                if (event.isSelected()) {
                    events.add(event);
                }
            }
        }
        return events;
    }

    /**
     * Local Storage setters
     */

    public void setEvents(List<Event> events) {
        // Store and cache are written together so a later cold start reads the same list.
        Hawk.put(HawkKeys.EVENTS, events);
        mEvents = events;
    }

    /**
     * The first event with this id whose override map has the key supplies the text; otherwise it
     * falls back to getTranslation. Example: event "e1" overriding btn_scan gives the override,
     * and event "e1" without it gives the global text.
     */
    public String getOverriddenTranslation(String eventId, String translationKey) {
        List<Event> events = getEvents();
        if (events != null) {
            for (Event event : events) {
                if (event.getId().equals(eventId)) {
                    if ((event.getOverriddenTranslations() != null) && !CollectionUtils.isEmpty(event.getOverriddenTranslations()) && event.getOverriddenTranslations().containsKey(translationKey))
                        return event.getOverriddenTranslations().get(translationKey);
                }
            }
        }
        return getTranslation(translationKey);
    }

    /**
     * Prefix match: the first key the barcode starts with wins. HashMap order is unspecified, so
     * with keys "12" and "123", barcode "12345" may match either.
     */
    public String getRemoteKey(String barcode) {
        if (!TextUtils.isEmpty(barcode)) {
            HashMap<String, String> remoteScans = getScanProgram().getRemoteScans();
            if (!CollectionUtils.isEmpty(remoteScans)) {
                Set<String> keys = remoteScans.keySet();
                for (String prefix : keys) {
                    if (barcode.startsWith(prefix)) {
                        return remoteScans.get(prefix);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Exact lookup, unlike the prefix match in getRemoteKey; an empty id or empty map gives null.
     */
    public String getBadgeName(String badgeType) {
        if (!TextUtils.isEmpty(badgeType)) {
            HashMap<String, String> badges = getScanProgram().getBadgeTypes();
            if (!CollectionUtils.isEmpty(badges)) {
                return badges.get(badgeType);
            }
        }
        return null;
    }

    public String getTheaterName(String theater) {
        if (!TextUtils.isEmpty(theater)) {
            HashMap<String, String> theaters = getScanProgram().getTheaters();
            if (!CollectionUtils.isEmpty(theaters)) {
                return theaters.get(theater);
            }
        }
        return null;
    }

    /**
     * Matches eventId against the event ids and returns the first match's name, or null.
     */
    public String getEventName(String eventId) {
        // eventId.equals(event.getId()) is called on the checked argument, so an event with a null
        // id is simply skipped.
        if (!TextUtils.isEmpty(eventId)) {
            List<Event> events = getEvents();
            if (!CollectionUtils.isEmpty(events)) {
                for (Event event : events) {
                    if (eventId.equals(event.getId()))
                        return event.getName();
                }
            }
        }
        return null;
    }

    public String getPromoName(String promo) {
        if (!TextUtils.isEmpty(promo)) {
            HashMap<String, String> promos = getScanProgram().getPromos();
            if (!CollectionUtils.isEmpty(promos)) {
                return promos.get(promo);
            }
        }
        return null;
    }

    /**
     * Loaded lazily like getEvents; the lookup helpers above call it on every use.
     */
    public ScanProgram getScanProgram() {
        if (mScanProgram == null)
            mScanProgram = Hawk.get(HawkKeys.SCAN_PROGRAM);

        return mScanProgram;
    }

    public void setScanProgram(ScanProgram scanProgram) {
        Hawk.put(HawkKeys.SCAN_PROGRAM, scanProgram);
        mScanProgram = scanProgram;
        // The final status is read again from the new program on the next call.
        mFinalScanStatus = null;
    }

    public String getFinalScanStatus() {
        // Uses isEmpty rather than a null check, so an empty status is read from the program again
        // on each call instead of being cached.
        if (TextUtils.isEmpty(mFinalScanStatus))
            mFinalScanStatus = getScanProgram().finalScanStatus();
        return mFinalScanStatus;
    }

    /**
     * All three keys are deleted first, so no table from an earlier call is left behind. With a
     * null or empty map, only the full map is stored and both fields become null.
     */
    public void setTranslations(HashMap<String, HashMap<String, String>> translations) {
        Hawk.delete(HawkKeys.ALL_TRANSLATIONS);
        Hawk.delete(HawkKeys.TRANSLATIONS);
        Hawk.delete(HawkKeys.DEFAULT_TRANSLATIONS);
        Hawk.put(HawkKeys.ALL_TRANSLATIONS, translations);
        if (!CollectionUtils.isEmpty(translations)) {
            // Picks the table for the device language code, e.g. "nl". If it is missing, the "en"
            // table is still stored, so getTranslation can fall back to it.
            mTranslations = translations.get(Locale.getDefault().getLanguage());
            mDefaultTranslations = translations.get("en"); //Default language, if we cannot find keys
            if (CollectionUtils.isEmpty(mTranslations))
                Log.e(TAG, "no translations found for language: " + Locale.getDefault().getLanguage());
            Hawk.put(HawkKeys.TRANSLATIONS, mTranslations);
            Hawk.put(HawkKeys.DEFAULT_TRANSLATIONS, mDefaultTranslations);
        } else {
            Log.e(TAG, "no translations");
            mTranslations = null;
            mDefaultTranslations = null;
        }
    }


    /**
     * Local Storage getters
     */

    private HashMap<String, String> getTranslations() {
        if (mTranslations == null) {
            mTranslations = Hawk.get(HawkKeys.TRANSLATIONS);
        }
        return mTranslations;
    }

    private HashMap<String, String> getDefaultTranslations() {
        if (mDefaultTranslations == null) {
            mDefaultTranslations = Hawk.get(HawkKeys.DEFAULT_TRANSLATIONS);
        }
        return mDefaultTranslations;
    }

    /**
     * Resolution order: device-language value, then the "en" value when the first is null or
     * empty, then "" when both are null. Example: btn_scan mapped to "" in the device table and
     * "Scan" in "en" gives "Scan"; a key in neither gives "". Never returns null.
     */
    public String getTranslation(String key) {
        String value;
        HashMap<String, String> translations = getTranslations();

        if (translations != null)
            value = translations.get(key);
        else
            value = "";

        if (TextUtils.isEmpty(value)) {
            HashMap<String, String> defaultTranslations = getDefaultTranslations();
            if (defaultTranslations != null)
                value = defaultTranslations.get(key);
        }

        if (value == null)
            return "";

        return value;
    }

    /**
     * Re-selects the device-language table after a locale change, from the full map stored by
     * setTranslations. The "en" default table is left as it is.
     */
    public void changeLanguage() {
        Hawk.delete(HawkKeys.TRANSLATIONS);
        HashMap<String, HashMap<String, String>> allTranslations = Hawk.get(HawkKeys.ALL_TRANSLATIONS);
        // Nothing is stored after clear() or before the first login.
        HashMap<String, String> translations = allTranslations == null ? null : allTranslations.get(Locale.getDefault().getLanguage());
        Hawk.put(HawkKeys.TRANSLATIONS, translations);
        mTranslations = translations;
    }

}
