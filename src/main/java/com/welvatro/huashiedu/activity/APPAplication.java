/*
 * Application subclass that puts itself and its context in static fields on creation and
 * initializes the RongIM SDK only in the main process. The main process is found by matching the
 * current pid against the running processes and comparing that process name with the package name.
 * It also keeps a list of activities that finishActivity closes before killing the process, and
 * holds the selected university-area id as shared mutable state.
 */
package com.welvatro.huashiedu.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.message.TextMessage;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

public class APPAplication extends MultiDexApplication {
    public static Context context;
    public static APPAplication app;
    public OkHttpClient mOkHttpClientUpload;
    ArrayList<Activity> list = new ArrayList<>();
    /**
     * 当前选中的大学地区id
     */
    public String mCurrAreaid = "";
    public static Context CONTEXT;

    @Override
    public void onCreate() {
        // context, app and CONTEXT all end up pointing at this same application; the first two are
        // assigned before super.onCreate runs.
        context = getApplicationContext();
        app = this;
        super.onCreate();
        initContext();
        // 只在主进程中初始化融云
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {

            // When getCurProcessName returns null, equals fails and RongIM is skipped, the same as
            // in a secondary process.
            RongIM.init(this);
        }
    }

    public static APPAplication getInstance() {
        return app;
    }

    public void initContext() {
        CONTEXT = this;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClientUpload;
    }

    public String getCurrAreaid() {
        return mCurrAreaid;
    }

    public void setCurrAreaid(String mCurrAreaid) {
        this.mCurrAreaid = mCurrAreaid;
    }

    /**
     * 获取当前进程的名字，
     *
     * @param context
     * @return
     */
    public static String getCurProcessName(Context context) {

        // Walks the running processes for the entry whose pid equals this process's pid and
        // returns its name; returns null when none matches.
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;

            }

        }

        return null;

    }

    public void removeActivity(Activity a) {
        list.remove(a);
    }

    public void addActivity(Activity a) {
        list.add(a);
    }

    /**
     * Finishes every listed activity, skipping null entries, then kills the current process; the
     * list itself is never cleared.
     */
    public void finishActivity() {
        for (Activity activity : list) {
            if (null != activity) {
                activity.finish();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Registers TextMessage rendering with portraits shown and showSummaryWithName enabled; all
     * behavior comes from TextMessageItemProvider.
     */
    @ProviderTag(messageContent = TextMessage.class,
            showPortrait = true,
            showSummaryWithName = true
    )
    public class MyTextMessageItemProvider extends TextMessageItemProvider {

    }

}
