package com.selbero.azimov;

import android.app.Application;
import android.content.Context;

import com.meldalio.digitalx.ProductCustom;

/**
 * The app's Application (the manifest's android:name). It keeps itself as the instance the base
 * app reaches through {@link #getInstance()} and {@link #getContext()}, and starts the app's
 * product with its modules.
 */
public class Controller extends Application {

    /**
     * Null until onCreate runs.
     */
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
        // Set before registerAll, so modules started there can already reach getInstance and
        // getContext.
        sInstance = this;
        new ProductCustom(this).registerAll();
    }
}
