/*
 * Tests that an ACTION_LOCALE_CHANGED broadcast makes LocalStorage's texts follow the default
 * Locale. After a login in English opens the scanner screen, the default is switched to Dutch and
 * the broadcast is delivered, and the stored translations are expected to change. With storage
 * cleared, the text is expected to stay empty. The default Locale is shared by the whole JVM, so
 * it is captured when each test instance is created and put back after each test.
 */
package net.welritra.zscanner.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.Locale;

import net.welritra.zscanner.AppTestCase;
import net.welritra.zscanner.LocalStorage;
import net.welritra.zscanner.LocalStorage_;
import net.welritra.zscanner.activities.ScannerActivity_;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocaleChangedBroadcastReceiverTest extends AppTestCase {

    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void localeChangeReloadsTranslationsInTheNewLanguage() throws Exception {
        Locale.setDefault(Locale.ENGLISH);
        // login and next are AppTestCase helpers; the English txt_ready asserted next is what
        // storage holds after they have run.
        next(login("scanner-2", "5678"), ScannerActivity_.class);
        Application app = RuntimeEnvironment.getApplication();
        LocalStorage storage = LocalStorage_.getInstance_(app);
        assertEquals("Ready to scan", storage.getTranslation(LocalStorage.txt_ready));

        Locale.setDefault(new Locale("nl"));
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Robolectric queues broadcast delivery on the main looper, and idling it runs the
        // receiver before the assertions read storage.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Klaar om te scannen", storage.getTranslation(LocalStorage.txt_ready));
        // For event ev1 the test expects result_ok in Dutch after the switch, but result_scanned
        // still in English.
        assertEquals("Geldig ticket", storage.getOverriddenTranslation("ev1", LocalStorage.result_ok));
        assertEquals("Already inside the Main Hall",
                storage.getOverriddenTranslation("ev1", LocalStorage.result_scanned));
    }

    @Test
    public void localeChangeWithNothingStoredLeavesTextsEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        LocalStorage storage = LocalStorage_.getInstance_(app);
        // Clearing first leaves nothing stored for the broadcast to reload, so txt_ready is
        // expected to read as an empty string.
        storage.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", storage.getTranslation(LocalStorage.txt_ready));
    }
}
