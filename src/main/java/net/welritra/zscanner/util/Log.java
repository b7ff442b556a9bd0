/*
 * Thin wrapper around android.util.Log in which every method forwards only if LOG is true; with
 * LOG false, each call does nothing.
 */
package net.welritra.zscanner.util;

public class Log {
    /**
     * Single switch for all methods of this class; setting it to true sends messages on to
     * android.util.Log.
     */
    final static boolean LOG = false;

    public static void i(String tag, String string) {
        if (LOG) android.util.Log.i(tag, string);
    }

    public static void e(String tag, String string) {
        if (LOG) android.util.Log.e(tag, string);
    }

    public static void e(String tag, String string, Throwable throwable) {
        if (LOG) android.util.Log.e(tag, string, throwable);
    }

    public static void d(String tag, String string) {
        if (LOG) android.util.Log.d(tag, string);
    }

    public static void v(String tag, String string) {
        if (LOG) android.util.Log.v(tag, string);
    }

    public static void w(String tag, String string) {
        if (LOG) android.util.Log.w(tag, string);
    }

}
