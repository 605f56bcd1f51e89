/*
 * Lays out certificate images from a list of URLs. Each image is loaded with a placeholder and an
 * error image, and tapping it opens an image browser at its own position. setList rebuilds the
 * images, and the same URLs are wrapped as "thumb" maps for the browser.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.utils.BrowseImagesUtils;
import com.welvatro.huashiedu.utils.GlideApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Description:认证
 */
public class StarTeacherDetailCertView extends RelativeLayout{

    private Context mContext;
    private View mView;
    private LinearLayout mLinearCert;
    private ArrayList<String> mList = new ArrayList<>();

    public StarTeacherDetailCertView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    public StarTeacherDetailCertView(Context context, AttributeSet attrs){
        super(context,attrs);
        mContext = context;
        initView();
    }
    public StarTeacherDetailCertView(Context context, AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_star_teacher_detail_cert,this);
        mLinearCert = mView.findViewById(R.id.linear_star_teacher_detail_cert);
    }

    public void setList(ArrayList<String> list){
        mList = list;

        // Each URL is wrapped as a map under "thumb", the shape handed to BrowseImagesUtils; every
        // click listener shares this one list.
        final ArrayList tempList = new ArrayList<>();
        if(mList!=null && mList.size()>0){
            for(int i=0;i<mList.size();i++){
                Map<String,String> map = new HashMap<>();
                map.put("thumb",mList.get(i));
                tempList.add(map);
            }
        }

        // A null or empty list leaves the previous images in place, since removal happens only
        // inside this check.
        if(mList!=null && mList.size()>0) {
            mLinearCert.removeAllViews();
            // One params object is shared by all images: Global.screenWidth wide and two thirds as
            // tall, e.g. 1080 gives 720 with integer division.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Global.screenWidth, Global.screenWidth * 2 / 3);
            for (int i = 0; i < mList.size(); i++) {
                // Copied to a final local so each listener keeps its own position.
                final int index = i;
                ImageView image = new ImageView(mContext);
                image.setLayoutParams(params);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int padding = Global.dipTopx(mContext, 10);
                image.setPadding(padding, padding, padding, padding);

                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrowseImagesUtils.browseImages(mContext, tempList, index);
                    }
                });

                // Passing this view to GlideApp ties the request to it; the default icon shows
                // while loading and on failure.
                GlideApp.with(this)
                        .load(mList.get(i))
                        .error(R.mipmap.pic_default_icon)
                        .placeholder(R.mipmap.pic_default_icon)
                        .into(image);

                mLinearCert.addView(image);
            }
        }
    }
}
