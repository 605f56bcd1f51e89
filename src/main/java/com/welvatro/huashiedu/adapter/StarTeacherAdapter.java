/*
 * Lists teachers from maps in a RecyclerView, showing a circular avatar, name, gender icon and
 * star rating. Tapping a row starts StarTeacherDetailActivity for a result with request code 110,
 * passing the row position and the whole map. The context given to the constructor must therefore
 * be an Activity.
 */
package com.welvatro.huashiedu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.activity.StarTeacherDetailActivity;
import com.welvatro.huashiedu.utils.GlideApp;
import com.welvatro.huashiedu.utils.GlideCircleTransform;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class StarTeacherAdapter extends RecyclerView.Adapter<StarTeacherAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Null until setList runs, so setList must come before the RecyclerView asks for the item
     * count.
     */
    private List<Map<String,Object>> mList;
    private RelativeLayout.LayoutParams lpAvatar;

    public StarTeacherAdapter(Context mContext) {
        this.mContext = mContext;
        // A square one sixth of the screen width, centered vertically; this single instance is set
        // on every holder's avatar.
        lpAvatar = new RelativeLayout.LayoutParams(Global.screenWidth/6, Global.screenWidth/6);
        lpAvatar.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    }

    public void setList(List<Map<String,Object>> data) {
        mList = data;
        notifyDataSetChanged();
    }

    public void clearList() {
        // Empties the list that setList stored, which is the caller's own list.
        if (mList != null) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    public List<Map<String,Object>> getList() {
        return mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.a_star_teacher_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final Map<String,Object> itemData = mList.get(position);
        GlideApp.with(mContext).load(itemData.get("avatar")).error(R.mipmap.pic_mime_logout_avatar)
                .transform(new GlideCircleTransform(mContext))
                .placeholder(R.mipmap.pic_mime_logout_avatar).into(holder.mThumb);

        holder.mTxtName.setText(""+itemData.get("name"));
        // "gender" is compared as text. The string "1" or the Integer 1 picks the male icon;
        // anything else, including a missing value or a Double 1.0 (which prints as "1.0"), picks
        // the female one.
        if("1".equals(""+itemData.get("gender"))) {
            GlideApp.with(mContext).load(R.mipmap.pic_sex_male).error(R.mipmap.pic_sex_male).placeholder(R.mipmap.pic_sex_male).into(holder.mImageSex);
        } else {
            GlideApp.with(mContext).load(R.mipmap.pic_sex_female).error(R.mipmap.pic_sex_male).placeholder(R.mipmap.pic_sex_male).into(holder.mImageSex);
        }

        // "grade" must read as a number. For example, "4.5" or 4.5 sets four and a half stars.
        double score = Double.parseDouble("" + itemData.get("grade"));
        try {
            holder.mRatingBar.setRating((float) score);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StarTeacherDetailActivity.class);
                // position is the index at bind time. The map must be Serializable, such as a
                // HashMap, for the cast below to succeed.
                intent.putExtra("position", position);
                intent.putExtra("teacher", (Serializable) itemData);
                ((Activity)mContext).startActivityForResult(intent, 110);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View mView;
        private ImageView mThumb;
        private ImageView mImageSex;
        private TextView mTxtName;
        private RatingBar mRatingBar;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageSex = view.findViewById(R.id.image_star_teacher_sex);
            mThumb = view.findViewById(R.id.image_star_teacher_item_avatar);
            mThumb.setLayoutParams(lpAvatar);
            mTxtName = view.findViewById(R.id.tv_star_teacher_item_name);
            mRatingBar = view.findViewById(R.id.rating_star_teacher_level);
        }
    }
}
