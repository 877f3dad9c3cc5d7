/*
 * Wraps AndroidX permission checks and requests for fine location, coarse location and external
 * storage writes. Each request carries its own request code, so the activity's result callback can
 * tell them apart. checkPermission sorts one permission into exactly one of four listener
 * callbacks: granted, rationale due, first ask or disabled. A boolean per permission, kept in a
 * private preferences file, starts true and is set false the first time checkPermission takes the
 * first-ask path. Later refusals that get no rationale are then read as disabled.
 */
package com.prisaza.dm.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Static helpers for checking and requesting runtime permissions, plus a first-request flag per
 * permission kept in private shared preferences.
 */
public class PermissionHelper {

    private static final String TAG = "PermissionUtils";

    /**
     * These codes come back in the activity's onRequestPermissionsResult, and each request method
     * below sends one of them, so result handlers must match on these constants.
     */
    public static final int REQUEST_CODE_ACCESS_LOCATION = 489;
    public static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 490;

    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 628;
    public static final String[] WRITE_EXTERNAL_STORAGE = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String PREFS_FILE_NAME = "preference_permission";
    /**
     * The stored key is this prefix with the permission string appended, so each permission gets
     * its own flag inside the one preferences file.
     */
    private static final String PREFS_FIRST_TIME_KEY = "is_app_launched_first_time";


    public static boolean isAccessLocationPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Despite the name, this only starts the system request and checks nothing; the outcome
     * arrives later, tagged with REQUEST_CODE_ACCESS_LOCATION.
     */
    public static void checkAccessLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ACCESS_LOCATION);
    }

    public static boolean isAccessLocationCoarsePermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkAccessLocationCoarsePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_ACCESS_COARSE_LOCATION);
    }

    public static boolean isWriteExternalStoragePermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkWriteExternalStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A missing key yields the default true, so a permission never handled by checkPermission
     * counts as first time.
     */
    private static boolean getApplicationLaunchedFirstTime(Activity activity, String permission) {

        SharedPreferences preferences = activity.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFS_FIRST_TIME_KEY + permission, true);
    }

    private static void setApplicationLaunchedFirstTime(Activity activity, String permission) {

        SharedPreferences preferences = activity.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFS_FIRST_TIME_KEY + permission, false);
        // apply writes to disk in the background, but the in-memory preferences hold false at
        // once, so an immediate second checkPermission already reads the cleared flag.
        editor.apply();
    }

    /**
     * Calls exactly one listener method and never requests the permission itself, so an
     * onPermissionRequest handler must start the request. The tests run in this order: granted
     * state, then whether the system wants a rationale, then the stored first-time flag.
     */
    public static void checkPermission(Activity activity, String permission, PermissionAskListener listener) {
        Log.d(TAG, "checkPermission");
        if (isRuntimePermissionRequired()) {
            /*
              Check permission status
             */
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                /*
                      Permission is not granted
                      Should we show an explanation?
                     */
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        permission)) {
                    /*
                          Show an explanation to the user.
                          After the user sees the explanation, try again to request the permission.
                         */
                    listener.onPermissionPreviouslyDenied();

                } else {
                    //If app is launched for the first time then request the permission
                    if (getApplicationLaunchedFirstTime(activity, permission)) {
                        // The flag is kept per permission, so each never-asked permission is
                        // requested once through this branch.
                        Log.d(TAG, "ApplicationLaunchedFirstTime");
                        // The flag is cleared before notifying. If the user then denies and the
                        // system asks for no rationale, the next call lands in
                        // onPermissionDisabled rather than requesting again.
                        setApplicationLaunchedFirstTime(activity, permission);
                        listener.onPermissionRequest();
                    } else {
                        Log.d(TAG, "onPermissionDisabled");
                        // Reached when the permission is not granted, no rationale is due and the
                        // flag was already cleared, for example after the user chose not to be
                        // asked again.
                        listener.onPermissionDisabled();
                    }
                }
            } else {
                Log.d(TAG, "Permission already granted");
                listener.onPermissionGranted();
            }
        } else {
            listener.onPermissionGranted();
        }
    }

    private static boolean isRuntimePermissionRequired() {
        return true;
    }

    /**
     * Implemented by checkPermission callers; the chosen method runs synchronously inside that
     * call, on the caller's thread.
     */
    public interface PermissionAskListener {

        /*
          Callback to ask permission
         */
        void onPermissionRequest();

        /*
          Callback on permission denied
         */
        void onPermissionPreviouslyDenied();

        /*
          Callback on permission "Never show again" checked and denied
         */
        void onPermissionDisabled();

        /*
          Callback on permission granted
         */
        void onPermissionGranted();
    }

}
