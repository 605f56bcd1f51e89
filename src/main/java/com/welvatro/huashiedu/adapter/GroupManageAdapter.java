/*
 * Shows a group's members as avatar tiles with nicknames in a RecyclerView, each row a string map
 * with "avatar" and "nickname". Tile sizes are computed once from the screen width in the
 * constructor. The same LayoutParams objects are set on every holder's views.
 */
package com.welvatro.huashiedu.adapter;

import android.content.Context;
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
import com.welvatro.huashiedu.utils.GlideApp;
import com.welvatro.huashiedu.utils.GlideRoundTransform;

import java.util.List;
import java.util.Map;

/**
 * 功能描述：群成员管理adapter
 */

public class GroupManageAdapter extends RecyclerView.Adapter<GroupManageAdapter.ViewHolder>{
    private List<Map<String, String>> mList;
    private Context mContext;
    private RequestOptions myOptions;
    private RelativeLayout.LayoutParams lpAvatar;
    private RelativeLayout.LayoutParams lpMain;
    public GroupManageAdapter(Context context) {
        this.mContext = context;
        myOptions = new RequestOptions().centerCrop().transform(new GlideRoundTransform(mContext,3));
        // The tile width leaves room for five tiles and six gaps of this padding. If padding is 45
        // px on a 1080 px screen, (1080 - 270) / 5 = 162 px.
        int padding = Global.dipTopx(mContext,15);
        int avatar = (Global.screenWidth - padding*6)/5;
        // The tile container is one avatar wide and wraps its height.
        lpMain = new RelativeLayout.LayoutParams(avatar, ViewGroup.LayoutParams.WRAP_CONTENT);
        //”可以设置margin属性“
        lpAvatar = new RelativeLayout.LayoutParams(avatar,avatar);
        // The square avatar is pushed down by one padding from the top of its tile.
        lpAvatar.topMargin=padding;
    }

    public void setList(List<Map<String, String>> list) {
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.a_group_manage_item,parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
          Map<String, String> itemData = mList.get(position);
        GlideApp.with(mContext).load(itemData.get("avatar")).apply(myOptions).error(R.mipmap.pic_default_icon)
                .placeholder(R.mipmap.pic_default_icon).into(holder.mAvatar);
        // Prefixing "" turns a missing nickname into the text null instead of passing null to
        // setText.
        holder.mTxtName.setText(""+itemData.get("nickname"));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private RelativeLayout mRelativeMain;
        private ImageView mAvatar;
        private TextView mTxtName;
        public ViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            mRelativeMain = itemView.findViewById(R.id.relative_group_manage_item);
            mRelativeMain.setLayoutParams(lpMain);
            mAvatar = itemView.findViewById(R.id.image_group_manage_item_avatar);
            mAvatar.setLayoutParams(lpAvatar);
            mTxtName = itemView.findViewById(R.id.tv_group_manage_item_name);
        }
    }
}
