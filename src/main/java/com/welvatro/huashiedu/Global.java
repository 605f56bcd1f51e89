/*
 * Holds process-wide static state (the logged-in user map, location, screen metrics and counters)
 * plus helpers around it. The fields are plain statics with no locking and last only as long as
 * the process. The exception is the login name and password, which updateLoginUserInfo also writes
 * to a file through SerializeUtil and clearLoginUserInfo deletes. Login checks read only the
 * in-memory map. encodeEmoji and decodeEmoji are inverses for supplementary characters, which
 * travel as [e]hex[/e] tags.
 */
package com.welvatro.huashiedu;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dalnoren.jasonnetlibs.utils.SerializeUtil;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.welvatro.huashiedu.activity.LoginActivity;
import com.welvatro.huashiedu.bean.ChooseCityBean;
import com.welvatro.huashiedu.bean.CourseCategoryItemBean;
import com.welvatro.huashiedu.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全局数据与工具方法
 */
public class Global {
    private static final String LOGIN_INFO_KEY = "com_welvatro_huashiedu_login_info_dir";
    /**
     * Matches tags holding either 5 hex digits starting 1-f or 6 digits starting 10, that is code
     * points 0x10000 to 0x10FFFF. Only lowercase digits match, which is what Integer.toHexString
     * produces.
     */
    private static final Pattern EMOJI_CODE = Pattern.compile("\\[e\\](10[0-9a-f]{4}|[1-9a-f][0-9a-f]{4})\\[/e\\]");

    /**
     * Null or empty means logged out (see verifyLogin); loggedIn replaces this map with the
     * response data.
     */
    public static Map<String, Object> USERINFOMAP;
    public static ArrayList<CourseCategoryItemBean> AllCourseCategoryList;
    public static Map<String, Object> H5Map;
    public static HashMap<String, ArrayList<String>> SEARCH_HISTORY_MAP;
    public static List<ChooseCityBean> mAllCitiesList;
    public static LatLng LATLNG;
    public static String locationAddress, locationCityAdcode;
    public static int screenWidth, screenHeight, statusBarHeight, bottomNavigationBarHeight, mStatusBarHeight;
    public static int SDK_VERSION, mUnreadMsgCount, mSystemMsgNum;
    public static String IMEI, MODEL;
    public static boolean mAppIsForeground;

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static void getScreenWH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        // Looks up the platform's own dimension; a device without it gives id 0 and a height of 0.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return bottomNavigationBarHeight = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dipTopx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values: 3dp at density 1.5 is 4.5, which
        // gives 5 instead of 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isForeground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (list != null) {
            // Only the process named after the package counts. The first match decides, and no
            // match or a null list gives false.
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.processName.equals(context.getPackageName()))
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Returns null if the lookup fails, so getAppVersion then yields "" and getAppVersionCode
     * yields 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    //保存登录账号，下次启动自动登录
    public static void updateLoginUserInfo(Context context, String username, String password) {
        // Writes two maps. The in-memory map keeps any other keys it already holds, while a
        // separate two-key map goes to the file, so only the credentials persist.
        if (USERINFOMAP == null) USERINFOMAP = new HashMap<>();
        USERINFOMAP.put("username", username);
        USERINFOMAP.put("password", password);
        HashMap<String, Object> login = new HashMap<>();
        login.put("username", username);
        login.put("password", password);
        SerializeUtil.serializeData(context, login, LOGIN_INFO_KEY);
    }

    public static void clearLoginUserInfo(Context context) {
        USERINFOMAP = null;
        // Passing null to serializeData deletes the stored file.
        SerializeUtil.serializeData(context, null, LOGIN_INFO_KEY);
    }

    //退出登录：清除用户数据，授权码保留
    public static void clearAllData(Context context) {
        clearLoginUserInfo(context);
        mUnreadMsgCount = 0;
    }

    public static boolean verifyLogin() {
        return USERINFOMAP != null && !USERINFOMAP.isEmpty();
    }

    public static boolean checkoutLogin(Context context) {
        if (verifyLogin()) return true;
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }

    //表情（4字节字符）转为 [e]十六进制码[/e]
    public static String encodeEmoji(String str) {
        StringBuilder sb = new StringBuilder();
        // Walks the string by code point: supplementary characters become tags, so U+1F600 becomes
        // [e]1f600[/e]. Every other character, including a lone surrogate, is copied unchanged.
        for (int i = 0; i < str.length(); ) {
            int cp = str.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp)) sb.append("[e]").append(Integer.toHexString(cp)).append("[/e]");
            else sb.appendCodePoint(cp);
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    public static String decodeEmoji(String str) {
        Matcher m = EMOJI_CODE.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Each tag is replaced by its character; text outside tags and malformed tags stay as
            // they are.
            m.appendReplacement(sb, new String(Character.toChars(Integer.parseInt(m.group(1), 16))));
        }
        return m.appendTail(sb).toString();
    }
}
