/*
 * One scanned ticket, mapped three ways: to JSON through Jackson with short keys, to the database
 * through the DBFlow base model, and to an Android Parcel. selected is ignored by JSON, and
 * neither selected nor scanned goes into the parcel or toString, so both return to false after a
 * parcel round trip. Equality and hashing use only barcode and buffer.
 */
package net.welritra.zscanner.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Extra server keys are skipped rather than failing conversion.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScanRecord extends BaseModel implements Parcelable {

    /**
     * Without an annotation, id appears in JSON under its own name.
     */
    private String id;

    @JsonProperty("e")
    private String eventId;

    @JsonProperty("b")
    private String barcode;

    @JsonProperty("d")
    private boolean delete;

    @JsonProperty("i")
    private String invoiceBarcode;

    @JsonProperty("s")
    private String status;

    @JsonProperty("x")
    private String scannedAt;

    @JsonProperty("m")
    private String scanOkMessage;

    @JsonProperty("bp")
    private String inBetweenPage;

    /**
     * Ignored by JSON and left out of the parcel.
     */
    @JsonIgnore
    private boolean selected;

    @JsonProperty("c")
    private String customerName;
    @JsonProperty("bt")
    private String badgeType;
    @JsonProperty("pm")
    private String promo;
    @JsonProperty("sb")
    private String seatBlock;
    @JsonProperty("st")
    private String seatGeography;
    @JsonProperty("th")
    private String theater;
    @JsonProperty("ev")
    private String eventName;

    //****************** INTERNALS ****************//

    @JsonIgnore
    private boolean scanned;

    /**
     * Not ignored, so it appears in JSON as "buffer"; it is also parcelled and takes part in
     * equals and hashCode.
     */
    private boolean buffer;

    /**
     * The no-argument constructor lets Jackson create instances when reading JSON.
     */
    public ScanRecord() {

    }

    @Override
    public String toString() {
        // Lists every field except selected and scanned.
        return "ScanRecord{" +
                "id='" + id + '\'' +
                ", eventId='" + eventId + '\'' +
                ", barcode='" + barcode + '\'' +
                ", delete=" + delete +
                ", invoiceBarcode='" + invoiceBarcode + '\'' +
                ", status='" + status + '\'' +
                ", scannedAt='" + scannedAt + '\'' +
                ", scanOkMessage='" + scanOkMessage + '\'' +
                ", inBetweenPage='" + inBetweenPage + '\'' +
                ", customerName='" + customerName + '\'' +
                ", badgeType='" + badgeType + '\'' +
                ", promo='" + promo + '\'' +
                ", seatBlock='" + seatBlock + '\'' +
                ", seatGeography='" + seatGeography + '\'' +
                ", theater='" + theater + '\'' +
                ", eventName='" + eventName + '\'' +
                ", buffer=" + buffer +
                '}';
    }

    //****************** OVERRIDE CLASS METHODS ******************//

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass, not instanceof, so a ScanRecordRemote never equals a ScanRecord even with the
        // same barcode.
        if (o == null || getClass() != o.getClass()) return false;

        ScanRecord that = (ScanRecord) o;

        // Example: two records with barcode "X" are equal when both are buffered or both are not,
        // whatever their ids or statuses; a buffered and an unbuffered one are not.
        if (buffer != that.buffer) return false;
        return barcode != null ? barcode.equals(that.barcode) : that.barcode == null;

    }

    @Override
    public int hashCode() {
        // Matches equals: barcode hash times 31 plus 1 when buffered, with a null barcode counting
        // as 0, e.g. null and buffered gives 1.
        int result = barcode != null ? barcode.hashCode() : 0;
        result = 31 * result + (buffer ? 1 : 0);
        return result;
    }

    // Getters / Setters
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getInBetweenPage() {
        return inBetweenPage;
    }

    public void setInBetweenPage(String inBetweenPage) {
        this.inBetweenPage = inBetweenPage;
    }

    public String getBadgeType() {
        return badgeType;
    }

    public void setBadgeType(String badgeType) {
        this.badgeType = badgeType;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getSeatBlock() {
        return seatBlock;
    }

    public void setSeatBlock(String seatBlock) {
        this.seatBlock = seatBlock;
    }

    public String getSeatGeography() {
        return seatGeography;
    }

    public void setSeatGeography(String seatGeography) {
        this.seatGeography = seatGeography;
    }

    public String getTheater() {
        return theater;
    }

    public void setTheater(String theater) {
        this.theater = theater;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public boolean isBuffer() {
        return buffer;
    }

    public void setBuffer(boolean buffer) {
        this.buffer = buffer;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isScanned() {
        return scanned;
    }

    public void setScanned(boolean recordInScanDb) {
        this.scanned = recordInScanDb;
    }

    public String getScanOkMessage() {
        return scanOkMessage;
    }

    public void setScanOkMessage(String scanOkMessage) {
        this.scanOkMessage = scanOkMessage;
    }

    public String getInvoiceBarcode() {
        return invoiceBarcode;
    }

    public void setInvoiceBarcode(String invoiceBarcode) {
        this.invoiceBarcode = invoiceBarcode;
    }

    public String getScannedAt() {
        return scannedAt;
    }

    public void setScannedAt(String scannedAt) {
        this.scannedAt = scannedAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Rebuilds records through the protected Parcel constructor, as Parcelable requires.
     */
    public static final Creator<ScanRecord> CREATOR = new Creator<ScanRecord>() {
        @Override
        public ScanRecord createFromParcel(Parcel in) {
            return new ScanRecord(in);
        }

        @Override
        public ScanRecord[] newArray(int size) {
            return new ScanRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 15 strings and 2 bytes; the Parcel constructor must read them in this exact
        // order, so a new field goes at the same spot in both.
        dest.writeString(id);
        dest.writeString(eventId);
        dest.writeString(barcode);
        // Booleans travel as byte 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte((byte) (delete ? 1 : 0));
        dest.writeString(invoiceBarcode);
        dest.writeString(status);
        dest.writeString(scannedAt);
        dest.writeString(scanOkMessage);
        dest.writeString(inBetweenPage);
        dest.writeString(customerName);
        dest.writeString(badgeType);
        dest.writeString(promo);
        dest.writeString(seatBlock);
        dest.writeString(seatGeography);
        dest.writeString(theater);
        dest.writeString(eventName);
        dest.writeByte((byte) (buffer ? 1 : 0));
    }

    /**
     * Reads in writeToParcel's order; selected and scanned keep their default false.
     */
    protected ScanRecord(Parcel in) {
        id = in.readString();
        eventId = in.readString();
        barcode = in.readString();
        delete = in.readByte() != 0;
        invoiceBarcode = in.readString();
        status = in.readString();
        scannedAt = in.readString();
        scanOkMessage = in.readString();
        inBetweenPage = in.readString();
        customerName = in.readString();
        badgeType = in.readString();
        promo = in.readString();
        seatBlock = in.readString();
        seatGeography = in.readString();
        theater = in.readString();
        eventName = in.readString();
        buffer = in.readByte() != 0;
    }
}
