/*
 * Checks that a ScanRecord written to an Android Parcel and read back through its CREATOR matches
 * the original in its toString text and in the delete, buffer, seat geography and event name
 * values, while the selected and scanned flags come back false. Robolectric's runner supplies the
 * Parcel implementation, so the test runs on the JVM.
 */
package net.welritra.zscanner.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanRecordTest {

    @Test
    public void parcelRoundTripKeepsEveryParcelledFieldButNotSelectedOrScanned() {
        ScanRecord record = new ScanRecord();
        record.setId("t1");
        record.setEventId("ev1");
        record.setBarcode("T1001");
        record.setDelete(true);
        record.setInvoiceBarcode("INV-1");
        record.setStatus("new");
        record.setScannedAt("za 14 dec. 2024, 19:30");
        record.setScanOkMessage("Welcome");
        record.setInBetweenPage("id_check");
        record.setCustomerName("Anna");
        record.setBadgeType("bt1");
        record.setPromo("pm1");
        record.setSeatBlock("Balcony");
        record.setSeatGeography("Row 3");
        record.setTheater("th1");
        record.setEventName("Concert");
        record.setBuffer(true);
        // Both flags are set true so that the false values asserted at the end show they are not
        // restored from the parcel.
        record.setSelected(true);
        record.setScanned(true);

        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so without rewinding,
        // createFromParcel would start reading past what was written.
        parcel.setDataPosition(0);
        ScanRecord copy = ScanRecord.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Only fields that ScanRecord.toString prints take part in this comparison, so the
        // assertions below also check some values directly on the copy.
        assertEquals(record.toString(), copy.toString());
        assertTrue(copy.isDelete());
        assertTrue(copy.isBuffer());
        assertEquals("Row 3", copy.getSeatGeography());
        assertEquals("Concert", copy.getEventName());
        assertFalse(copy.isSelected());
        assertFalse(copy.isScanned());
    }
}
