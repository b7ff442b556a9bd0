/*
 * Tests the event choice screen reached by logging in as scanner-1. Taps toggle the row colours
 * and the button label, and submit opens the scanner with the ids to load. Going home and
 * deselecting a loaded event removes its records. Each test logs in afresh against the test
 * backend of AppTestCase.
 */
package net.welritra.zscanner.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.time.Duration;
import java.util.List;

import net.welritra.zscanner.AppTestCase;
import net.welritra.zscanner.LocalStorage;
import net.welritra.zscanner.R;
import net.welritra.zscanner.models.Event;

import org.junit.Test;

public class EventSelectionActivityTest extends AppTestCase {

    private static EventSelectionActivity_ selection() throws InterruptedException {
        return next(login("scanner-1", "1234"), EventSelectionActivity_.class);
    }

    /**
     * Clicks the row at position and gives the looper 100 ms so the adapter can redraw the
     * colours.
     */
    private static void tap(EventSelectionActivity_ activity, int position) {
        shadowOf((ListView) activity.findViewById(R.id.listVEvents)).performItemClick(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Reads the row's background colour, and fails with a ClassCastException if that background is
     * not a plain ColorDrawable.
     */
    private static int colour(EventSelectionActivity_ activity, int position) {
        ListView list = activity.findViewById(R.id.listVEvents);
        return ((ColorDrawable) list.getChildAt(position).findViewById(R.id.vgBackground).getBackground()).getColor();
    }

    private static String button(EventSelectionActivity_ activity) {
        return ((Button) activity.findViewById(R.id.btnChooseEvents)).getText().toString();
    }

    @Test
    public void tapsToggleEventsAndSubmitOpensTheScannerWithTheChoice() throws Exception {
        EventSelectionActivity_ selection = selection();
        int green = ContextCompat.getColor(selection, R.color.green);
        int blue = ContextCompat.getColor(selection, R.color.btnBlue);
        ListView list = selection.findViewById(R.id.listVEvents);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Two rows, one for each of scanner-1's two events.
        assertEquals(2, list.getChildCount());
        assertEquals("Theatre Night @ Small Hall", ((TextView) list.getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());

        // Tapping the same row twice selects and then deselects it: first green with the submit
        // label, then blue with the make-a-choice label again.
        tap(selection, 0);
        assertEquals(green, colour(selection, 0));
        assertEquals(blue, colour(selection, 1));
        assertEquals(string(R.string.btn_submit), button(selection));
        tap(selection, 0);
        assertEquals(blue, colour(selection, 0));
        assertEquals(string(R.string.btn_make_a_choice), button(selection));

        tap(selection, 1);
        selection.findViewById(R.id.btnChooseEvents).performClick();
        Intent scanner = shadowOf(selection).getNextStartedActivity();
        assertEquals(ScannerActivity_.class.getName(), scanner.getComponent().getClassName());
        // Only ev2 was tapped, so the extra holds just its id and extraDirect is false. A new
        // LocalStorage already sees the stored choice.
        assertEquals("ev2", scanner.getStringExtra("extraSelectedEvents"));
        assertFalse(scanner.getBooleanExtra("extraDirect", true));
        List<Event> chosen = new LocalStorage().getSelectedEvents();
        assertEquals(1, chosen.size());
        assertEquals("ev2", chosen.get(0).getId());
    }

    /**
     * Submits, follows on to the scanner, and waits until the event at index loaded is marked
     * loaded before the test goes on.
     */
    private static ScannerActivity_ submit(EventSelectionActivity_ selection, int loaded) throws InterruptedException {
        selection.findViewById(R.id.btnChooseEvents).performClick();
        ScannerActivity_ scanner = next(selection, ScannerActivity_.class);
        await(() -> scanner.mLocalStorage.getEvents().get(loaded).isLoaded());
        return scanner;
    }

    /**
     * Leaves the scanner by the home icon and returns the event screen that this starts.
     */
    private static EventSelectionActivity_ home(ScannerActivity_ scanner) throws InterruptedException {
        scanner.findViewById(R.id.ivHome).performClick();
        EventSelectionActivity_ selection = next(scanner, EventSelectionActivity_.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return selection;
    }

    /**
     * First ev1 is loaded. Back home it is still green, and adding ev2 passes only "ev2", since
     * ev1 is already loaded. Then deselecting ev1 and submitting removes its record T1001 at once,
     * keeps T2001, clears ev1's loaded flag and passes an empty id list.
     */
    @Test
    public void submitPassesOnlyNewIdsAndDropsRecordsOfDeselectedLoadedEvents() throws Exception {
        EventSelectionActivity_ selection = selection();
        tap(selection, 0);
        ScannerActivity_ scanner = submit(selection, 0);
        selection = home(scanner);
        assertEquals(ContextCompat.getColor(selection, R.color.green), colour(selection, 0));
        tap(selection, 1);
        scanner = submit(selection, 1);
        assertEquals("ev2", scanner.extraSelectedEvents);
        assertNotNull(scanner.mScanRecordManager.findScanRecord("T1001"));

        selection = home(scanner);
        tap(selection, 0);
        selection.findViewById(R.id.btnChooseEvents).performClick();
        assertNull(selection.mScanRecordManager.findScanRecord("T1001"));
        assertNotNull(selection.mScanRecordManager.findScanRecord("T2001"));
        assertFalse(selection.mLocalStorage.getEvents().get(0).isLoaded());
        assertEquals("", shadowOf(selection).getNextStartedActivity().getStringExtra("extraSelectedEvents"));
    }

    /**
     * With no event chosen, the click starts an animation on the button and starts no activity.
     */
    @Test
    public void submitWithNothingSelectedShakesTheButton() throws Exception {
        EventSelectionActivity_ selection = selection();
        Button button = selection.findViewById(R.id.btnChooseEvents);
        button.performClick();
        assertNotNull(button.getAnimation());
        assertNull(shadowOf(selection).getNextStartedActivity());
    }

    /**
     * Back on this screen asks to log out instead of closing it, and keeps both the activity and
     * the scan program.
     */
    @Test
    public void backAsksToLogOut() throws Exception {
        EventSelectionActivity_ selection = selection();
        selection.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(string(R.string.txt_logout_message), dialogMessage());
        assertFalse(selection.isFinishing());
        assertNotNull(selection.mLocalStorage.getScanProgram());
    }
}
