/*
 * Tracks every live instance of its subclasses in a static list, adding each in onCreate and
 * removing it in onDestroy, so popAllActivity can finish them all at once.
 */
package com.welvatro.huashiedu.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * 普通Activity的Base类
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * 全局Context的list
     */
    public static ArrayList<Context> CONTEXTLIST;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CONTEXTLIST == null)
            CONTEXTLIST = new ArrayList<Context>();
        CONTEXTLIST.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CONTEXTLIST != null)
            CONTEXTLIST.remove(this);
    }

    /**
     * 关闭list中所有的Activity
     */
    public void popAllActivity() {
        if (CONTEXTLIST == null)
            return;
        // Entries added by onCreate are activities, so the cast holds for them. Clearing the list
        // afterwards turns the later onDestroy removals into no-ops.
        for (Context context : CONTEXTLIST) {
            ((Activity) context).finish();
        }
        CONTEXTLIST.clear();
    }
}
