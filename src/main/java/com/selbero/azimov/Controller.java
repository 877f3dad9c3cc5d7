package com.selbero.azimov;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application (the manifest's android:name). It only keeps itself as the instance the
 * base app reaches through {@link #getInstance()} and {@link #getContext()}; the product and its
 * modules are set up elsewhere.
 */
public class Controller extends Application {

    private static Controller sInstance;

    public static Controller getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
