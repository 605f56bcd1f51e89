/*
 * Supplies the rows of a post's nested comment list, each row a map with "nickname" and "content".
 * Each row is one line of HTML-styled text: a coloured nickname, then the content passed through
 * Global.decodeEmoji.
 */
package com.welvatro.huashiedu.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 功能描述：发现--评论adapter
 */

public class FindCommentListAdapter extends BaseAdapter {
    private ArrayList<Map<String, String>> mList = new ArrayList<>();
    private Context mContext;

    public FindCommentListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the given list without notifying, so the caller must reset the adapter or notify the
     * list view for the new rows to show.
     */
    public void setList(ArrayList<Map<String, String>> list){
        this.mList = list;
    }

    /**
     * Appends the item and redraws. With no list set, the item is dropped but the list view is
     * still notified.
     */
    public void addItem(Map<String, String> item) {
        if(mList!=null){
            mList.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler = null;
        // Reuses a recycled row's TextView through its tag, and inflates and tags a new row only
        // when none is given.
        if (convertView == null) {
            viewHodler = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.a_find_comment_item,null);
            viewHodler.mTxtComment = convertView.findViewById(R.id.tv_find_comment_item_content);
            convertView.setTag(viewHodler);
        }else{
            viewHodler = (ViewHodler) convertView.getTag();
        }
        // The nickname is wrapped in a font tag and followed by a full-width colon. Html.fromHtml
        // then turns the joined string into styled text.
        String nickname = "<font color='#4c5d88'>"+ mList.get(position).get("nickname")+"</font>：";
        String content = Global.decodeEmoji(mList.get(position).get("content"));
        String str = nickname + content;
        viewHodler.mTxtComment.setText(Html.fromHtml(str));
        return convertView;
    }

    private class ViewHodler{
        public TextView mTxtComment;
    }
}
