/*
 * Lists schools in a RecyclerView, each row a map giving a cover image, a name, address parts and
 * a grade. Tapping a row opens its "link" in WebActivity. The image options and the thumbnail size
 * are built once in the constructor and shared by every row. mList starts null, so setList must
 * run before the view asks for an item count.
 */
package com.welvatro.huashiedu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.activity.WebActivity;
import com.welvatro.huashiedu.utils.GlideApp;
import com.welvatro.huashiedu.utils.GlideRoundTransform;

import java.util.List;
import java.util.Map;

/**
 * 功能描述：互助学校适配器
 */

public class GoodsSchoolAdapter extends RecyclerView.Adapter<GoodsSchoolAdapter.ViewHolder>{
    /**
     * A centre crop followed by a GlideRoundTransform, shared by every cover load.
     */
    RequestOptions myOptions;
    private List<Map<String, Object>> mList;
    private Context mContext;

    private LinearLayout.LayoutParams lpThumb;
    public GoodsSchoolAdapter(Context context) {
        mContext = context;
        myOptions = new RequestOptions()
                .centerCrop()
                .transform(new GlideRoundTransform(mContext,5));
        // The thumbnail is a third of the screen wide and two-thirds of that high, using integer
        // steps: a 1080 px screen gives 360 x 240.
        lpThumb = new LinearLayout.LayoutParams(Global.screenWidth/3,Global.screenWidth/3*2/3);
    }

    public void setList(List<Map<String, Object>> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place, and does nothing before setList.
     */
    public void clearList(){
        if(mList!=null){
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.a_goods_school_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Map<String, Object> itemData = mList.get(position);
        GlideApp.with(mContext).load(itemData.get("cover")).apply(myOptions).error(R.mipmap.pic_default_icon).placeholder(R.mipmap.pic_default_icon)
                .into(holder.mThumb);
        holder.mTxtName.setText(""+itemData.get("name"));
        // Region and detail are joined with no separator, and a missing value shows as the text
        // null.
        holder.mTxtAddress.setText("地址："+(itemData.get("region"))+(itemData.get("address_detail")));
        // The grade must be a boxed Double. Any other type, or a missing value, throws while
        // unboxing; the exception is caught and printed, and the row goes on binding without
        // setting a rating.
        try{
            double grade = (double) itemData.get("grade");
            float ratingNumber = (float) grade;
            holder.mRatingBar.setRating(ratingNumber);
        }catch (Exception e){
            e.printStackTrace();
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转
                Intent intent = new Intent(mContext, WebActivity.class);
                // A missing link is passed as the string "null".
                intent.putExtra("url",""+itemData.get("link"));
                mContext.startActivity(intent);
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
        private TextView mTxtName;
        private TextView mTxtAddress;
        private RatingBar mRatingBar;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            mThumb = itemView.findViewById(R.id.image_goods_school_item_thumb);
            mThumb.setLayoutParams(lpThumb);
            mTxtName = itemView.findViewById(R.id.tv_goods_school_item_name);
            mTxtAddress = itemView.findViewById(R.id.tv_goods_school_item_address);
            mRatingBar = itemView.findViewById(R.id.rating_goods_school_level);
        }
    }
}
