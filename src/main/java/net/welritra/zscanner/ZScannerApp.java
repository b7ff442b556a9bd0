/*
 * Sets up process-wide libraries once at startup, before any activity: icon fonts, the DBFlow
 * database, Hawk storage, which LocalStorage needs before any read or write, and Stetho debugging.
 */
package net.welritra.zscanner;

import android.app.Application;

import com.facebook.stetho.Stetho;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.orhanobut.hawk.Hawk;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.androidannotations.annotations.EApplication;

@EApplication
public class ZScannerApp extends Application {

    @SuppressWarnings("unused")
    private static final String TAG = "ZScannerApp";

    @Override
    public void onCreate() {
        super.onCreate();
        Iconify.with(new FontAwesomeModule());
        FlowManager.init(this);
        Hawk.init(this).build();
        Stetho.initializeWithDefaults(this);
    }
}
