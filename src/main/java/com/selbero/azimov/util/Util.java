package com.selbero.azimov.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.selbero.azimov.Controller;

public final class Util {

    private Util() {
    }

    /** Whether the device has a Bluetooth adapter and it is on. */
    public static boolean isBluetoothEnabled() {
        BluetoothManager manager = (BluetoothManager) Controller.getContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** A tablet (smallest width 600dp or more) held in landscape. */
    public static boolean isTabletLandscape() {
        Configuration configuration = Controller.getContext().getResources().getConfiguration();
        // The smallest width does not change with rotation, so orientation is checked on its own.
        return configuration.smallestScreenWidthDp >= 600
                && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Runs the task on the main thread: at once when called there, else posted to it. */
    public static void runOnUiThread(Runnable task) {
        // On the main thread the task runs at once, before the caller goes on. From any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
