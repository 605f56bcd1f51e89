/*
 * Opens a full-screen dialog that holds a ViewPager with one page per list entry, starting at the
 * given index. Each page is an ImageView created on demand and loaded by Glide from the entry's
 * "thumb" value. Tapping any page closes the dialog.
 */
package com.welvatro.huashiedu.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvatro.huashiedu.R;

import java.util.List;
import java.util.Map;

/**
 * 全屏浏览图片：list中每项为含"thumb"（图片地址）的Map，从position开始，点击图片关闭
 */
public class BrowseImagesUtils {

    /**
     * Every list entry must be a Map, or a ClassCastException is thrown when its page is created.
     */
    public static void browseImages(final Context context, final List<?> list, int position) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(context);
                // If "thumb" is missing, Glide loads null and the default icon is shown instead.
                GlideApp.with(context).load(((Map) list.get(position)).get("thumb"))
                        .placeholder(R.mipmap.pic_default_icon).error(R.mipmap.pic_default_icon).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The pager calls this for pages it drops, so only pages near the current one stay
                // attached.
                container.removeView((View) object);
            }
        });
        // This runs after setAdapter so the index applies to a populated pager. ViewPager clamps
        // indexes that fall outside the list.
        viewPager.setCurrentItem(position);
        dialog.setContentView(viewPager);
        dialog.show();
    }
}
