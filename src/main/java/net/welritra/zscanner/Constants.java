/*
 * Compile-time app settings: debug switches, durations in milliseconds (screen stay-awake 10 × 60
 * × 1000 = 600000, ten minutes), the API root address and the polling period.
 */
package net.welritra.zscanner;

public class Constants {

    public static final boolean DEBUG_50K_BARCODES = false;
    public static final boolean DEBUG_TEST_BARCODES = false;
    public static final boolean DEBUG = false;

    public static final int SCREEN_STAY_AWAKE_TIME = 10 * 60 * 1000;
    public static final int SHOW_SPLASH_TIME = 1500;
    public static final int SHOW_SCAN_RESULT_TIME = 1500;

    public static final String API_ROOT_URL = "https://api.scanner.example/z_scanners/";
    public static final int POLLING_INTERVAL = 5 * 1000;

}
