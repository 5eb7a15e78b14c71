/*
 * Reports whether the app holds a given permission. The system uid always counts as allowed, and a
 * permission that is only listed as requested in the package info also counts. Any exception
 * yields false.
 */
package com.android.topwise.mposusdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.topwise.mposusdk.log.LogUtil;

public class CommonUtil {

    private static final String TAG = CommonUtil.class.getSimpleName();

    private final static int SYSTEM_UID = 1000;

    public static boolean checkPermissionSuc(Context context, String permissionStr) {
        try {
            int uid = context.getApplicationInfo().uid;
            LogUtil.d(TAG, "checkPermissionSuc uid: " + uid + "; permission: " + permissionStr);
            // Uid 1000 is Android's system uid, so the check returns true there without asking
            // PackageManager.
            if (uid == SYSTEM_UID) {
                return true;
            }

            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            int result;
            result = pm.checkPermission(permissionStr, packageName);
            LogUtil.d(TAG, "checkPermissionSuc packageName: " + packageName + "; permissionResult: " + result);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Even when checkPermission does not report PERMISSION_GRANTED, the result is true
                // if the package merely requests the permission. So true here does not prove the
                // permission was granted.
                PackageInfo pack;
                pack = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                // requestedPermissions is null when the package requests no permissions. The loop
                // then throws, and the catch below turns that into false.
                String[] permissions = pack.requestedPermissions;
                for (String permission : permissions) {
                    if (permissionStr.equals(permission)) {
                        LogUtil.d(TAG, "checkPermissionSuc success");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no requested permission matches, or after any exception.
        return false;
    }

}
