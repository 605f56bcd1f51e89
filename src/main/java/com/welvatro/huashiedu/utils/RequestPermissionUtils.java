/*
 * Requests one runtime permission from the activity, but only when it is not already granted. The
 * answer arrives in the activity's onRequestPermissionsResult with the given request code.
 */
package com.welvatro.huashiedu.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * 动态权限申请：未授权时申请
 */
public class RequestPermissionUtils {
    private Activity mActivity;

    public RequestPermissionUtils(Activity activity) {
        mActivity = activity;
    }

    public void requestPermission(String permission, int requestCode) {
        if (ActivityCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            // When the permission is already granted no request is made, so no result callback
            // arrives for that case.
            ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
        }
    }
}
