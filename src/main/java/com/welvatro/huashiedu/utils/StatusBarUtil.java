/*
 * Two status bar helpers: one reads the platform's status_bar_height dimension in pixels, the
 * other turns status bar icons dark on API 23 and up.
 */
package com.welvatro.huashiedu.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * 状态栏工具
 */
public class StatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such resource, so the height falls back
        // to 0 rather than throwing.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    //状态栏字体设为深色（Android 6.0及以上）
    public static void StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR-ing keeps every visibility flag already set on the decor view and only adds the
            // light-status-bar one.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
