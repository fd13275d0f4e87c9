// Stand-in for com.zhy.m.permission's MPermissions: routes a permission result to @PermissionGrant/@PermissionDenied methods; this app declares none, so there is nothing to call.
package com.zhy.m.permission;

import android.app.Activity;

public class MPermissions {
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
