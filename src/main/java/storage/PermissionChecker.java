/*
 * Each check builds a list of permission names and hands it to allGranted, which is true only when
 * every one is granted in the given context. The storage checks take their list from
 * StoragePermissionPaths by type: 0 falls into its default case, 1 is images, 2 video and 3 audio,
 * so the answer depends on the API level.
 */
package storage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether permissions are granted, for the permission settings screen and the storage checks.
 */
public class PermissionChecker {

    /** All storage permissions of this API level granted (checked against appContext). */
    public static boolean isGranted(Context appContext, Context context) {
        // The list is chosen with context but checked against appContext.
        return allGranted(appContext, StoragePermissionPaths.getPermissions(context, 0));
    }

    public static boolean hasMemoryPermission(Context context) {
        return allGranted(context, StoragePermissionPaths.getPermissions(context, 0));
    }

    public static boolean hasImagePermission(Context context) {
        return allGranted(context, StoragePermissionPaths.getPermissions(context, 1));
    }

    public static boolean hasVideoPermission(Context context) {
        return allGranted(context, StoragePermissionPaths.getPermissions(context, 2));
    }

    public static boolean hasAudioPermission(Context context) {
        return allGranted(context, StoragePermissionPaths.getPermissions(context, 3));
    }

    public static boolean hasLocationPermission(Context context) {
        // Both must be granted: a user who allows only approximate location gets false.
        return allGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasCameraPermission(Context context) {
        return allGranted(context, Manifest.permission.CAMERA);
    }

    public static boolean hasMicrophonePermission(Context context) {
        return allGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasPhonePermission(Context context) {
        return allGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Stops at the first permission that is not granted; an empty list gives true.
     */
    private static boolean allGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
