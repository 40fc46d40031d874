/*
 * Subclasses must supply the granted and denied handlers, while the blocked cases have defaults.
 * Without an override, onNewlyBlocked treats a fresh block as a plain denial and ignores the
 * justBlocked list. onBlocked is static, so it cannot be overridden, and it only logs the list
 * under the PermissionCallback tag.
 */
package com.huawei.ahdp.permission;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * Receives the outcome of DeviceUtils.requestPermission(s) and PermissionsActivity: every
 * permission granted, or some denied.
 */
public abstract class PermissionCallback {

    public abstract void onPermissionGranted();

    public abstract void onPermissionDenied(Context context, ArrayList<String> deniedPermissions);

    /**
     * Some permissions were just blocked ("don't ask again") by this request; that is a denial of
     * all the denied ones.
     */
    public void onNewlyBlocked(Context context, ArrayList<String> justBlocked, ArrayList<String> deniedPermissions) {
        onPermissionDenied(context, deniedPermissions);
    }

    /**
     * The permissions were blocked before this request, so the system will not ask again.
     */
    public static void onBlocked(ArrayList<String> blockedPermissions) {
        Log.i("PermissionCallback", "blocked permissions: " + blockedPermissions);
    }
}
