package com.selbero.azimov.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

/** Runtime ("dangerous") permissions: a group of them, any one of which will do. */
public class DangerousPermissionHelper {

    /**
     * The group as given; a request always asks for all of them together.
     */
    private final String[] mPermissions;

    public DangerousPermissionHelper(String... permissions) {
        mPermissions = permissions;
    }

    /** Whether the user granted fine or coarse location, where this helper asks for them. */
    public boolean isLocationPermissionEnabledByUser() {
        for (String permission : mPermissions) {
            // Only the two location permissions count; a group holding neither always gives false.
            if ((Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission))
                    && ContextCompat.checkSelfPermission(Controller.getContext(), permission)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the permissions through the fragment; the result comes to its
     * onRequestPermissionsResult with {@code requestCode}. When the system says a reason is due,
     * {@code message} is shown first and the request follows its OK.
     */
    public void requestPermission(String message, Fragment fragment, int requestCode) {
        // One permission needing a reason is enough to show the message for the whole group.
        boolean rationale = false;
        for (String permission : mPermissions) {
            rationale |= fragment.shouldShowRequestPermissionRationale(permission);
        }
        if (rationale) {
            // The request waits for OK; Cancel only dismisses, so nothing is asked and no result
            // reaches the fragment.
            new AlertDialog.Builder(fragment.requireContext())
                    .setMessage(message)
                    .setPositiveButton(fragment.getString(R.string.ok),
                            (dialog, which) -> fragment.requestPermissions(mPermissions, requestCode))
                    .setNegativeButton(fragment.getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                    .create().show();
        } else {
            fragment.requestPermissions(mPermissions, requestCode);
        }
    }

    /** Whether the user granted at least one of the permissions asked for. */
    public boolean isPermissionRequestGranted(int[] grantResults) {
        // An empty array, as an interrupted request gives, means nothing was granted.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /** Tells the user the feature needs the permission, when none was granted. */
    public void showPermissionWarning(int[] grantResults, Activity activity) {
        // Without an activity, or with any grant, no warning is shown.
        if (activity == null || isPermissionRequestGranted(grantResults)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.permission_denied_warning))
                .setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .create().show();
    }
}
