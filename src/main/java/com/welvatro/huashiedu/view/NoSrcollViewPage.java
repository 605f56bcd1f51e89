/*
 * Returns false from both touch hooks, so the ViewPager never starts a drag and touches pass on to
 * its pages and parents.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁止手势滑动的ViewPager, 只能通过setCurrentItem切换
 */
public class NoSrcollViewPage extends ViewPager {

    public NoSrcollViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
