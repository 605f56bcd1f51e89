/*
 * Subclasses return their layout id; onCreate sets it right after super, so the views exist once a
 * subclass's onCreate continues.
 */
package com.welvatro.huashiedu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 带Fragment的Activity的Base类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();
}
