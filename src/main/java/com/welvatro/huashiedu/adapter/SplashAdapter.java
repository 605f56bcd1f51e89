/*
 * Pages through a list of image resource ids for a ViewPager. It inflates a fresh page for each
 * position, loads the image into it with Glide, and returns the page view itself as the page key.
 */
package com.welvatro.huashiedu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.utils.GlideApp;

import java.util.ArrayList;

public class SplashAdapter extends PagerAdapter {

    ArrayList<Integer> mList = new ArrayList<>();
    ViewHolder viewHolder;
    RelativeLayout.LayoutParams lp = null;
    Context mContext;

    /**
     * All pages share one set of layout params: full screen width and parent height.
     */
    public SplashAdapter(Context mContext) {
        this.mContext = mContext;
        // Full screen width.
        lp = new RelativeLayout.LayoutParams(Global.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Does not notify the pager, so the list should be set before the pager reads getCount.
     */
    public void setList(ArrayList<Integer> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the inflated view itself as the key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The holder is rebuilt for each page and only used within this call.
        viewHolder = new ViewHolder();
        // Inflated without a parent, so the page is sized by the addView call below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.a_splash_item, null);
        viewHolder.mImagePic = view.findViewById(R.id.image_splash_info);
        viewHolder.mImagePic.setLayoutParams(lp);
        GlideApp.with(mContext).load(mList.get(position)).error(R.mipmap.pic_default_icon).placeholder(R.mipmap.pic_default_icon).into(viewHolder.mImagePic);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    private class ViewHolder {
        public ImageView mImagePic;
    }
}
