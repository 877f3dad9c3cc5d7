package com.selbero.azimov.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selbero.azimov.Controller;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    /** Whether the device's active network is connected (ConnectivityManager). */
    public static boolean isInternetConnected() {
        ConnectivityManager manager = (ConnectivityManager) Controller.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
