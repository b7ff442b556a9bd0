/*
 * Stand-in for BarcodeFormat of the dm7 barcodescanner ZBar library: the symbology of a decoded
 * barcode, with a name. Only a few formats are listed.
 */
package me.dm7.barcodescanner.zbar;

public class BarcodeFormat {

    public static final BarcodeFormat NONE = new BarcodeFormat("NONE");
    public static final BarcodeFormat EAN8 = new BarcodeFormat("EAN8");
    public static final BarcodeFormat EAN13 = new BarcodeFormat("EAN13");
    public static final BarcodeFormat UPCA = new BarcodeFormat("UPCA");
    public static final BarcodeFormat CODE39 = new BarcodeFormat("CODE39");
    public static final BarcodeFormat CODE128 = new BarcodeFormat("CODE128");
    public static final BarcodeFormat QRCODE = new BarcodeFormat("QRCODE");

    private final String name;

    public BarcodeFormat(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
