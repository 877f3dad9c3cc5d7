package com.prisaza.dm.android.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Device checks and browser links used by the SDK.
 */
public class AndroidUtils {

    /**
     * Page of the map vendor opened from the DeepMap logo. Placeholder address.
     */
    private static final String DEEPMAP_TM_URL = "https://mapservice.example/";

    /**
     * True when the device declares OpenGL ES 3.0 or newer.
     */
    public static boolean isSupportGLES30(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower,
        // so 3.0 is 0x30000 and 3.1 is 0x30001.
        return activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }

    public static void tryOpenDeepMapTM(Context context) {
        tryOpenUrl(context, DEEPMAP_TM_URL);
    }

    /**
     * Opens the url in a viewer app; does nothing when no app can show it.
     */
    public static void tryOpenUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context needs a new task, and this method may
        // be given any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no browser installed
        }
    }
}
