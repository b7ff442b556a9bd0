/*
 * Checks LocalStorage through its shared instance: translation lookup with language fallback,
 * per-event overrides, remote keys by code prefix, the final scan status, and the round trip of
 * events and scan program through Hawk. A new LocalStorage() stands for the state that a restarted
 * app reads back.
 */
package net.welritra.zscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.welritra.zscanner.models.Config;
import net.welritra.zscanner.models.Event;
import net.welritra.zscanner.models.IntermediatePage;
import net.welritra.zscanner.models.ScanProgram;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocalStorageTest extends AppTestCase {

    /**
     * Taken when the test instance is built, before the test changes the default locale, so
     * restoreLocale can put it back.
     */
    private final Locale deviceLocale = Locale.getDefault();
    private final ObjectMapper json = new ObjectMapper();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    private static LocalStorage storage() {
        return LocalStorage_.getInstance_(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the arguments as key, value pairs: map("a", "A") gives {a=A}, and an odd count throws
     * at keysAndValues[i + 1].
     */
    private static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Three cases for overrides: ev1 has one for result_scanned, ev2 has an empty map, and ev3 has
     * none, so its getter returns null.
     */
    private List<Event> events() throws Exception {
        return Arrays.asList(json.readValue("[{\"id\":\"ev1\",\"name\":\"Concert @ Hall\","
                + "\"overriddenTranslations\":{\"result_scanned\":\"Inside\"}},"
                + "{\"id\":\"ev2\",\"name\":\"Night\",\"overriddenTranslations\":{}},"
                + "{\"id\":\"ev3\",\"name\":\"Bare\"}]", Event[].class));
    }

    /**
     * The status chain runs new, checked, scanned, then "null", which makes scanned the final
     * status in the tests below.
     */
    private ScanProgram program(HashMap<String, String> remoteScans) throws Exception {
        HashMap<String, IntermediatePage> pages = new HashMap<>();
        pages.put("id_check", json.readValue("{\"header\":\"Check ID\"}", IntermediatePage.class));
        Config config = new Config();
        config.setCounters(true);
        return new ScanProgram("secret", map("th1", "Main Hall"), null, null, remoteScans,
                "{\"new\":\"checked\",\"checked\":\"scanned\",\"scanned\":\"null\"}", pages, config, "u1");
    }

    /**
     * With nl as the device language, a comes from nl, while b is empty in nl and c is absent, so
     * both fall back to en, and a key found in no table gives "". After the switch to French,
     * which has no table, both changeLanguage and a new setTranslations give the en text.
     */
    @Test
    public void translationFallsBackFromDeviceLanguageToEnglishThenEmpty() {
        HashMap<String, HashMap<String, String>> all = new HashMap<>();
        all.put("en", map("a", "A", "b", "B", "c", "C"));
        all.put("nl", map("a", "A-nl", "b", ""));
        Locale.setDefault(new Locale("nl"));
        storage().setTranslations(all);
        assertEquals("A-nl", storage().getTranslation("a"));
        assertEquals("B", storage().getTranslation("b"));
        assertEquals("C", storage().getTranslation("c"));
        assertEquals("", storage().getTranslation("missing"));
        assertEquals("A-nl", new LocalStorage().getTranslation("a"));

        Locale.setDefault(Locale.FRENCH);
        storage().changeLanguage();
        assertEquals("A", storage().getTranslation("a"));
        storage().setTranslations(all);
        assertEquals("A", storage().getTranslation("a"));
        assertEquals("A", new LocalStorage().getTranslation("a"));
    }

    /**
     * Before any events are stored, the plain translation comes back. Afterwards only ev1's
     * result_scanned is replaced; ev1's other key, ev2's empty map, ev3's missing map and the
     * unknown ev9 all fall back.
     */
    @Test
    public void eventOverrideWinsOnlyForItsOwnEventAndKey() throws Exception {
        HashMap<String, HashMap<String, String>> all = new HashMap<>();
        all.put("en", map("result_scanned", "Already scanned", "result_ok", "Valid"));
        storage().setTranslations(all);
        assertEquals("Already scanned", storage().getOverriddenTranslation("ev1", "result_scanned"));

        storage().setEvents(events());
        assertEquals("Inside", storage().getOverriddenTranslation("ev1", "result_scanned"));
        assertEquals("Valid", storage().getOverriddenTranslation("ev1", "result_ok"));
        assertEquals("Already scanned", storage().getOverriddenTranslation("ev2", "result_scanned"));
        assertEquals("Already scanned", storage().getOverriddenTranslation("ev3", "result_scanned"));
        assertEquals("Already scanned", storage().getOverriddenTranslation("ev9", "result_scanned"));
    }

    /**
     * A code matches only if it starts with a key: X-RMT-0001 contains RMT but gets null, an empty
     * code gets null, and a program with no remote map gives null instead of failing.
     */
    @Test
    public void remoteKeyIsFoundByCodePrefix() throws Exception {
        storage().setScanProgram(program(map("RMT", "partner", "GST", "guestlist")));
        assertEquals("partner", storage().getRemoteKey("RMT-0001"));
        assertEquals("guestlist", storage().getRemoteKey("GST-0001"));
        assertNull(storage().getRemoteKey("X-RMT-0001"));
        assertNull(storage().getRemoteKey(""));
        storage().setScanProgram(program(null));
        assertNull(storage().getRemoteKey("RMT-0001"));
    }

    /**
     * Storing a second program with the shorter chain new, checked, "null" must change the final
     * status to checked, so no earlier result may be kept.
     */
    @Test
    public void finalStatusFollowsTheNewlyStoredProgram() throws Exception {
        storage().setScanProgram(program(null));
        assertEquals("scanned", storage().getFinalScanStatus());
        storage().setScanProgram(new ScanProgram("secret", null, null, null, null,
                "{\"new\":\"checked\",\"checked\":\"null\"}", null, null, "u2"));
        assertEquals("checked", storage().getFinalScanStatus());
    }

    /**
     * ev2 is marked selected before storing, so the reload must keep that client-only flag along
     * with names, overrides and every part of the program.
     */
    @Test
    public void eventsAndScanProgramSurviveHawkAndReload() throws Exception {
        List<Event> events = events();
        events.get(1).setSelected(true);
        storage().setEvents(events);
        storage().setScanProgram(program(map("RMT", "partner")));

        LocalStorage reloaded = new LocalStorage();
        assertEquals(3, reloaded.getEvents().size());
        assertEquals("Night", reloaded.getEventName("ev2"));
        assertNull(reloaded.getEventName("ev9"));
        assertEquals(1, reloaded.getSelectedEvents().size());
        assertEquals("ev2", reloaded.getSelectedEvents().get(0).getId());
        assertEquals("Inside", reloaded.getOverriddenTranslation("ev1", "result_scanned"));

        assertEquals("scanned", reloaded.getFinalScanStatus());
        assertTrue(reloaded.getScanProgram().scanStatusExists("checked"));
        assertEquals("partner", reloaded.getRemoteKey("RMT-1"));
        assertEquals("Main Hall", reloaded.getTheaterName("th1"));
        assertEquals("Check ID", reloaded.getScanProgram().getIntermediatePages().get("id_check").getHeader());
        assertTrue(reloaded.getScanProgram().getConfig().isCounters());
        assertEquals("secret", reloaded.getScanProgram().getSecret());
    }
}
