/*
 * Lists chat groups from ChatItemDataBean items in a RecyclerView. Each row shows a rounded
 * avatar, the group name with its member count, the last message and an unread badge. The group id
 * is stored as the row view's tag, and tapping a row reads it back to open the group chat through
 * RongUtils. setList replaces the list and refreshes, and clearList empties the current list in
 * place.
 */
package com.welvatro.huashiedu.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.bean.ChatItemDataBean;
import com.welvatro.huashiedu.utils.GlideApp;
import com.welvatro.huashiedu.utils.GlideRoundTransform;
import com.welvatro.huashiedu.utils.RongUtils;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private ArrayList<ChatItemDataBean> mList = new ArrayList<>();
    private Context mContext;
    private RelativeLayout.LayoutParams lpAvatar;
    private RequestOptions myOptions;

    public MessageAdapter(Context mContext) {
        this.mContext = mContext;
        myOptions = new RequestOptions()
                .centerCrop()
                .transform(new GlideRoundTransform(mContext, 5));
        // The avatar is a square one sixth of the screen width, centered vertically; this single
        // instance is set on every holder's avatar.
        lpAvatar = new RelativeLayout.LayoutParams(Global.screenWidth/6, Global.screenWidth/6);
        lpAvatar.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    }

    public void setList(ArrayList<ChatItemDataBean> list) {
        // Keeps the caller's list rather than a copy, so a later clearList empties that same list.
        mList = list;
        notifyDataSetChanged();
    }

    public ArrayList<ChatItemDataBean> getList() {
        return mList;
    }

    public void clearList() {
        if (mList != null) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the adapter's context; the parent is passed only so layout params resolve,
        // and the view is not attached.
        View view = LayoutInflater.from(mContext).inflate(R.layout.a_message_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final ChatItemDataBean itemData = mList.get(position);
        holder.mView.setTag(itemData.id);
        GlideApp.with(mContext)
                .load(itemData.avatar)
                .apply(myOptions)
                .error(R.mipmap.pic_default_icon)
                .placeholder(R.mipmap.pic_default_icon)
                .into(holder.mImageAvatar);
        holder.mTxtName.setText(itemData.name+" 共(" + itemData.num + "人)");
        // The last-message text is empty when there is no content; otherwise it is the content,
        // prefixed directly by the sender's nickname when one is set.
        if (TextUtils.isEmpty(itemData.lastcontent)) {
            holder.mTxtLastMsg.setText("");
        } else if (TextUtils.isEmpty(itemData.nickname)) {
            holder.mTxtLastMsg.setText(itemData.lastcontent);
        } else {
            holder.mTxtLastMsg.setText(itemData.nickname + itemData.lastcontent);
        }
        // A value that doesn't parse as an integer, null included, is logged and treated as zero,
        // which hides the badge. For example, "3" shows the badge with the text 3.
        int unreadCount = 0;
        try {
            unreadCount = Integer.parseInt(itemData.unreadcount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (unreadCount == 0) {
            holder.mRelativeUnread.setVisibility(View.GONE);
        } else if (unreadCount > 0) {
            holder.mRelativeUnread.setVisibility(View.VISIBLE);
            holder.mTxtUnread.setText(unreadCount + "");
        }
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set during bind is turned back into text as the group id, so an id of 42
                // reaches startGroupChat as "42". A new RongUtils is created for each tap.
                new RongUtils(mContext).startGroupChat(itemData.name, v.getTag()+"");
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View mView;
        private ImageView mImageAvatar;
        private TextView mTxtName;
        private TextView mTxtLastMsg;
        private TextView mTxtUnread;
        private RelativeLayout mRelativeUnread;
        private ImageView mImageUnread;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageAvatar = view.findViewById(R.id.image_message_item_avatar);
            // Replaces the layout's avatar size with the shared square params.
            mImageAvatar.setLayoutParams(lpAvatar);
            mImageUnread = view.findViewById(R.id.image_message_item_avatar_unread);
            mTxtName = view.findViewById(R.id.tv_message_item_name);
            mTxtLastMsg = view.findViewById(R.id.tv_message_item_last);
            mTxtUnread = view.findViewById(R.id.tv_unread_count);
            mRelativeUnread = view.findViewById(R.id.relative_message_item_unread);
        }
    }
}
