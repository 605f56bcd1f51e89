/*
 * Shows course records, each a map from string keys to values, in a RecyclerView. Each row has a
 * thumbnail, a finished badge, name, teacher, start time and a price whose paid or unpaid mark
 * comes from the nested order map. setList stores the caller's list and redraws, clearList empties
 * that same list in place, and tapping a row opens WebActivity with the record's link as the url
 * extra.
 */
package com.welvatro.huashiedu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.activity.WebActivity;
import com.welvatro.huashiedu.utils.GlideApp;
import com.welvatro.huashiedu.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.Map;

/**
 * 课程类别查询列表
 */
public class CourseCategoryAdapter extends RecyclerView.Adapter<CourseCategoryAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<Map<String, Object>> mList;
    private RelativeLayout.LayoutParams lpThumb;
    /**
     * Shared Glide options for every thumbnail: center crop plus a GlideRoundTransform built with
     * 5.
     */
    private RequestOptions myOptions;
    public CourseCategoryAdapter(Context context){

        mContext = context;
        myOptions = new RequestOptions()
                .centerCrop()
                .transform(new GlideRoundTransform(mContext, 5));
        // Sized with integer steps, a third of the screen width wide and two thirds of that high;
        // a 1080 pixel width gives 360 by 240.
        lpThumb = new RelativeLayout.LayoutParams(Global.screenWidth/3,Global.screenWidth/3*2/3);
    }

    public void setList(ArrayList<Map<String, Object>> list){
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Empties the list held since setList, which is also the caller's list and what getList
     * returns.
     */
    public void clearList(){
        if (mList != null) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    public ArrayList<Map<String, Object>> getList(){
        return mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.a_course_category_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Map<String,Object> itemData = mList.get(position);
        // A missing or non-boolean finished value throws here, is printed, and leaves the badge as
        // the recycled holder had it.
        try{
            if ((boolean)itemData.get("finished")){
                holder.mThumbFinish.setVisibility(View.VISIBLE);
            }else{
                holder.mThumbFinish.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        GlideApp.with(mContext).load(itemData.get("thumb")).apply(myOptions).error(R.mipmap.pic_default_icon).placeholder(R.mipmap.pic_default_icon).into(holder.mThumb);
        // Optional; when absent or empty the price has no payment mark. When present, its ispay
        // value must be a Boolean, since this cast is outside the try.
        Map<String,Object> order = (Map<String, Object>) itemData.get("order");
        // A missing name, teacher, time or price prints as "null" because each is joined to a
        // string.
        holder.mTxtName.setText(itemData.get("name") + "");
        holder.mTxtTeacher.setText("主讲师：" + itemData.get("teacher"));
        holder.mTxtTime.setText("开课时间：" + itemData.get("begintime"));

        if (order != null && order.size() != 0){
            if ((boolean)order.get("ispay")){
                holder.mTxtPrice.setText("￥" + itemData.get("price") + "(已支付)");
            }else{
                holder.mTxtPrice.setText("￥" + itemData.get("price") + "(未支付)");
            }
        }else{
            holder.mTxtPrice.setText("￥" + itemData.get("price"));
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,WebActivity.class);
                // A missing link gives the url extra the text "null".
                intent.putExtra("url",itemData.get("link") + "");
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads mList without a null check, so setList needs to run before the RecyclerView asks
        // for the count.
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private View mView;
        private ImageView mThumb;
        private ImageView mThumbFinish;
        private TextView mTxtName;
        private TextView mTxtTeacher;
        private TextView mTxtTime;
        private TextView mTxtPrice;
        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mThumbFinish = itemView.findViewById(R.id.image_course_category_finish);
            mThumb = itemView.findViewById(R.id.image_course_category_item_thumb);
            // Every holder gets the same LayoutParams object, so all thumbnails share one size.
            mThumb.setLayoutParams(lpThumb);
            mTxtName = itemView.findViewById(R.id.tv_course_category_item_name);
            mTxtTeacher = itemView.findViewById(R.id.tv_course_category_item_teacher);
            mTxtTime = itemView.findViewById(R.id.tv_course_category_item_time);
            mTxtPrice = itemView.findViewById(R.id.tv_course_category_item_price);
        }
    }
}
