/*
 * Serves a fixed list of pre-built Views as ViewPager pages, adding and removing the same view
 * objects as the pager asks. Page titles come from the String array when it is non-empty.
 * Otherwise they come from the title list, which a constructor without titles leaves empty.
 */
package com.welvatro.huashiedu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 使用View填充的ViewPager
 */
public class ViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> mList = new ArrayList<>();
    private ArrayList<String> mTitleList = new ArrayList<>();
    private String[] mVPTitles;

    public ViewPagerAdapter(ArrayList<View> list) {
        this.mList = list;
    }

    public ViewPagerAdapter(ArrayList<View> list, ArrayList<String> titleList) {
        this.mList = list;
        this.mTitleList = titleList;
    }

    public ViewPagerAdapter(ArrayList<View> list, String[] vpTitles) {
        this.mList = list;
        this.mVPTitles = vpTitles;
    }

    public void setList(ArrayList<View> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Clears the view list and drops the array titles without notifying the pager.
     */
    public void clearList() {
        if (mList != null) {
            mList.clear();
        }
        if (mVPTitles != null) {
            mVPTitles = null;
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View object is both added and returned as the page key, which isViewFromObject
        // relies on.
        container.addView(mList.get(position));
        return mList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The guard stops removal from indexing past a list that has shrunk, for example after
        // clearList.
        if (position < mList.size())
            container.removeView(mList.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mVPTitles != null && mVPTitles.length > 0) {
            if (mVPTitles != null && mVPTitles.length > 0) {
                return mVPTitles[position];
            } else {
                return "";
            }
        } else {
            // Throws when the title list has no entry for the position, as happens with the
            // single-argument constructor.
            return mTitleList.get(position);
        }
    }
}
