/*
 * Asks the system only for permissions not yet held, and reduces a permission result to the ones
 * still denied. requestPermissions filters out granted entries and asks for the rest with request
 * code 101. getDeniedPermissions takes the permission and grant-result arrays of a result and
 * returns the denied names, or null if there are none.
 */
package com.selmevan.geolocationmodifierfree.helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

// 权限工具
public final class PermissionUtils {
    // 读写外部存储空间的权限
    public static final String[] storagePermissions = {
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    
    // 请求权限
    public static boolean requestPermissions(Activity ownerActivity, String[] permissions) {
        if (permissions == null) {
            return false;
        }
        // Granted entries are cleared in a copy, so the caller's array stays whole.
        permissions = permissions.clone();
        int length = 0;
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i] != null) {
                // Null entries are skipped. Granted ones are cleared, so only missing ones are
                // counted and copied.
                if (ContextCompat.checkSelfPermission(ownerActivity, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                    permissions[i] = null;
                } else {
                    length++;
                }
            }
        }
        // Returns false when permissions are null, or when every entry is null or already granted,
        // so no dialog is shown.
        if (length <= 0) {
            return false;
        }
        String[] permissionsToAsk = new String[length];
        int newIndex = 0;
        for (int j = 0; j < permissions.length; j++) {
            if (permissions[j] != null) {
                permissionsToAsk[newIndex] = permissions[j];
                newIndex++;
            }
        }
        // For example, with READ granted and WRITE not, only WRITE is requested. True means a
        // request was made.
        ActivityCompat.requestPermissions(ownerActivity, permissionsToAsk, 101);
        return true;
    }

    // 获取未赋予的权限
    public static String[] getDeniedPermissions(String[] permissions, int[] grantResults) {
        // Unlike requestPermissions, this one clears granted entries in the array passed in.
        if (permissions == null || grantResults == null) {
            return null;
        }
        int length = 0;
        // Entries past the end of the shorter array have no result and count as denied. For
        // example, 3 permissions and 2 results make the third one denied.
        int count = permissions.length > grantResults.length ? grantResults.length : permissions.length;
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i] == null) {
                continue;
            }
            if (i < count && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permissions[i] = null;
            } else {
                length++;
            }
        }
        // Returns null, not an empty array, when nothing is denied.
        if (length <= 0) {
            return null;
        }
        String[] deniedPermissions = new String[length];
        int newIndex = 0;
        for (int j = 0; j < permissions.length; j++) {
            if (permissions[j] != null) {
                deniedPermissions[newIndex] = permissions[j];
                newIndex++;
            }
        }
        return deniedPermissions;
    }
}
