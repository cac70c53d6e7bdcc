/*
 * Checks whether the app holds the permission for reading images from shared storage, choosing it
 * by platform level.
 */
package com.velritia.photoselector.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Whether the gallery may be read.
 */
public class PermissionHelper {
    public static boolean hasPermission(Activity activity) {
        // From Android 13 (TIRAMISU) on, images need READ_MEDIA_IMAGES; older releases use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
