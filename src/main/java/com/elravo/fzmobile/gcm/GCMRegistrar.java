/*
 * Reads the app's own declared and requested permissions from PackageManager and compares them
 * with what GCM needs. It throws IllegalStateException naming the first thing missing and returns
 * normally only when every check passes.
 */
package com.elravo.fzmobile.gcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Checks that the app's manifest declares what GCM pushes need.
 */
public final class GCMRegistrar {
    private static final String RECEIVE_PERMISSION = "com.google.android.c2dm.permission.RECEIVE";

    /**
     * Throws IllegalStateException unless the manifest declares and uses the permission
     * "<package>.permission.C2D_MESSAGE" and uses the GCM receive permission.
     */
    public static void checkManifest(Context context) {
        // Built from the package name: for package com.example.game this is
        // "com.example.game.permission.C2D_MESSAGE".
        String messagePermission = context.getPackageName() + ".permission.C2D_MESSAGE";
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup failure becomes the same unchecked exception as a manifest gap.
            throw new IllegalStateException("Package not found: " + context.getPackageName());
        }
        boolean declared = false;
        // The permissions array is null when the manifest declares none; the loop is then skipped
        // and declared stays false.
        if (info.permissions != null) {
            for (PermissionInfo permission : info.permissions) {
                declared |= messagePermission.equals(permission.name);
            }
        }
        // A null requested list becomes an empty one, so contains simply answers false.
        List<String> used = info.requestedPermissions == null ? Arrays.<String>asList() : Arrays.asList(info.requestedPermissions);
        // Declaring the permission is not enough: the app must also request it with
        // uses-permission.
        if (!declared || !used.contains(messagePermission)) {
            throw new IllegalStateException("Manifest must declare and use the permission " + messagePermission);
        }
        if (!used.contains(RECEIVE_PERMISSION)) {
            throw new IllegalStateException("Manifest must use the permission " + RECEIVE_PERMISSION);
        }
    }
}
