/*
 * Robolectric tests of ScanProgram's scan flow: a JSON object that maps each status to the next
 * one, where the string "null" marks the last step. The tests check that the parsed order is kept,
 * how the final status is found, that a record steps forward by exactly one status, and which
 * statuses count as part of the flow. A flow with no "null" step, an empty or null flow, and an
 * unknown or null status each give an empty answer or leave the record unchanged.
 */
package net.welritra.zscanner.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanProgramTest {

    /**
     * Only the flow argument varies; the other arguments are fixed or null.
     */
    private static ScanProgram program(String flow) {
        return new ScanProgram("s", null, null, null, null, flow, null, null, "u");
    }

    private static ScanRecord record(String status) {
        ScanRecord record = new ScanRecord();
        record.setStatus(status);
        return record;
    }

    @Test
    public void scanFlowIsParsedInOrderAndEndsAtTheNullStep() {
        ScanProgram two = program("{\"new\":\"scanned\",\"scanned\":\"null\"}");
        // The map's toString keeps the JSON key order, so the steps can be read in flow order.
        assertEquals("{new=scanned, scanned=null}", two.getScanFlowMap().toString());
        // The final status is the key whose value is "null": in both flows that is "scanned".
        assertEquals("scanned", two.finalScanStatus());

        ScanProgram three = program("{\"new\":\"checked\",\"checked\":\"scanned\",\"scanned\":\"null\"}");
        assertEquals("{new=checked, checked=scanned, scanned=null}", three.getScanFlowMap().toString());
        assertEquals("scanned", three.finalScanStatus());

        // Without a "null" step, and for a null flow, the final status is an empty string rather
        // than null.
        assertEquals("", program("{\"new\":\"scanned\"}").finalScanStatus());
        assertEquals("", program(null).finalScanStatus());
        // An empty flow string yields an empty map.
        assertTrue(program("").getScanFlowMap().isEmpty());
    }

    @Test
    public void incrementAdvancesOneStepAndLeavesFinalUnknownAndNullAlone() {
        ScanProgram three = program("{\"new\":\"checked\",\"checked\":\"scanned\",\"scanned\":\"null\"}");
        ScanRecord record = record("new");
        // Returns true only when it changes the status: new to checked, then to scanned. From
        // scanned the next step is "null", so it returns false and the status stays.
        assertTrue(three.incrementScanStatus(record));
        assertEquals("checked", record.getStatus());
        assertTrue(three.incrementScanStatus(record));
        assertEquals("scanned", record.getStatus());
        assertFalse(three.incrementScanStatus(record));
        assertEquals("scanned", record.getStatus());

        ScanRecord unknown = record("blocked");
        // A status that is not in the map, or a null status, returns false and is left as it was.
        assertFalse(three.incrementScanStatus(unknown));
        assertEquals("blocked", unknown.getStatus());
        ScanRecord none = record(null);
        assertFalse(three.incrementScanStatus(none));
        assertNull(none.getStatus());
    }

    @Test
    public void scanStatusExistsOnlyForStepsOfTheFlow() {
        ScanProgram two = program("{\"new\":\"scanned\",\"scanned\":\"null\"}");
        assertTrue(two.scanStatusExists("new"));
        assertTrue(two.scanStatusExists("scanned"));
        assertFalse(two.scanStatusExists("blocked"));
        // "null" appears only as a value marking the end, so it is not itself a status.
        assertFalse(two.scanStatusExists("null"));
        assertFalse(two.scanStatusExists(null));
    }
}
