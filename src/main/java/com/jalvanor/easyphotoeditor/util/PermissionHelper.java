package com.jalvanor.easyphotoeditor.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests. Results are delivered to the activity's own
 * onRequestPermissionsResult.
 */
public class PermissionHelper {
    /** The storage permissions the manifest names. */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final int REQUEST_STORAGE_PERMISSIONS = 100;

    /**
     * Called when an activity starts. The helper keeps no state: every request names its activity
     * and the answer goes straight to that activity, so there is nothing to set up.
     */
    public static void register(Activity activity) {
    }

    /**
     * True when every storage permission is granted.
     */
    public static boolean checkPermissions(Activity activity) {
        return getMissingPermissions(activity).isEmpty();
    }

    /**
     * Asks at once for the storage permissions that are not granted yet. Nothing is asked when all
     * are granted.
     */
    public static void requestPermissions(Activity activity) {
        List<String> missing = getMissingPermissions(activity);
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_STORAGE_PERMISSIONS);
        }
    }

    /**
     * Asks for one permission. When the system says the user should be told why (the permission
     * was refused before), the rationale is shown first and the request follows its OK button.
     */
    public static void requestPermission(final Activity activity, final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    private static List<String> getMissingPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : STORAGE_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
