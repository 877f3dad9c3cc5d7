package com.selbero.azimov.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.util.alert.AlertUtil;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    /** Whether the device's active network is connected (ConnectivityManager). */
    public static boolean isInternetConnected() {
        ConnectivityManager manager = (ConnectivityManager) Controller.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the device is online; when it is not, tells the user so (a popup alert). */
    public static boolean internetConnectedOrAlert() {
        boolean connected = isInternetConnected();
        if (!connected) {
            // The popup is shown on the main thread, so this may be called from any thread.
            AlertUtil.getPopupAlert().text(Controller.getContext().getString(R.string.no_internet_connection)).show();
        }
        return connected;
    }
}
