/*
 * Feeds a RecyclerView of posts, each a map holding "user", "content", "thumbs", "pics", "time",
 * "liked", "likes", "comments" and "id", and binds every row from that map. The comment icon opens
 * a FindCommentPopupWindow. Choosing like there sends a request through MyBasePresenter, whose
 * callback edits the row map and asks for a partial rebind. Choosing comment hands the position to
 * the OnAddComment listener, whose owner can pass the new comment to addCommentItem. Likers are
 * wrapped into lines of labels in a header above the nested comment list, and tapping a row opens
 * FindDetailActivity with the whole map.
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
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.activity.FindDetailActivity;
import com.welvatro.huashiedu.utils.BrowseImagesUtils;
import com.welvatro.huashiedu.utils.DateTime;
import com.welvatro.huashiedu.utils.GlideApp;
import com.welvatro.huashiedu.utils.GlideCircleTransform;
import com.welvatro.huashiedu.view.FindCommentPopupWindow;
import com.welvatro.huashiedu.view.LableTextView;
import com.welvatro.huashiedu.view.MultiImageView;
import com.welvatro.huashiedu.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：发现适配器
 */

public class FindAdapter extends RecyclerView.Adapter<FindAdapter.ViewHolder>{
    /**
     * Backing list of post maps. setList keeps the caller's list object itself, so getList and
     * clearList act on that same list.
     */
    private ArrayList<Map<String, Object>> mList = new ArrayList<>();
    private Context mContext;
    protected LayoutInflater inflater;

    /**
     * Square avatar size of one eighth of Global.screenWidth per side, so a 1080 px screen gives
     * 135 x 135. It is built once and set on every holder's avatar.
     */
    private LinearLayout.LayoutParams lpAvatar;
    public FindAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        lpAvatar = new LinearLayout.LayoutParams(Global.screenWidth/8,Global.screenWidth/8);
    }

    /**
     * Replaces the whole list and redraws every row through the full bind.
     */
    public void setList(ArrayList<Map<String, Object>> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    public ArrayList<Map<String, Object>> getList() {
        return mList;
    }

    /**
     * Empties the current list in place, so a list given to setList or taken from getList is
     * emptied too.
     */
    public void clearList(){
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.a_find_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, List<Object> payloads) {
        // An empty payload list means a full bind. A non-empty one comes from notifyItemChanged
        // with the "changed" payload. It rebinds only the nickname, content, time, comments and
        // likers, and leaves the avatar and images as they are.
        if(payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else
         {
             if(holder == null){
                 return;
             }
            final Map<String,Object> itemData = mList.get(position);
            Map<String,Object> user = (Map<String, Object>) itemData.get("user");
            holder.mTxtNickname.setText((CharSequence)user.get("nickname"));

             holder.mTxtContent.setText(""+itemData.get("content"));

             // Same seconds-to-milliseconds conversion as in the full bind below.
             long results = Long.parseLong(""+itemData.get("time"));
             long timeMill = results * 1000l;
             holder.mTxtTime.setText(DateTime.getDateFormated("yyyy-MM-dd HH:mm:ss",timeMill));

             // Same popup wiring and placement as in the full bind below.
             holder.mImageComment.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     boolean liked = (boolean) itemData.get("liked");
                     final FindCommentPopupWindow popup = new FindCommentPopupWindow(mContext);
                     popup.setZan(liked);
                     popup.setOnTextClickListener(new FindCommentPopupWindow.OnTextClickListener() {
                         @Override
                         public void onClick(String type) {
                             if("zan".equals(type)){
                                 like(position,itemData.get("id")+"",popup);
                             }else if("comment".equals(type)){
                                 addComment(position);
                             }
                         }
                     });
                     popup.getView().measure(0,0);
                     int width = popup.getView().getMeasuredWidth();
                     int height = popup.getView().getMeasuredHeight();
                     int companentH = holder.mImageComment.getHeight();
                     popup.showAsDropDown(holder.mImageComment, -width, -(height + companentH) / 2);
                 }
             });
             //评论
             ArrayList<Map<String,String>> commentList = (ArrayList<Map<String, String>>) itemData.get("comments");
             holder.adapter.setList(commentList);
             holder.mListView.setAdapter(holder.adapter);
             ArrayList<String> likes = (ArrayList<String>) itemData.get("likes");
            addLables(likes,holder.mLinearHeaderZan);

            holder.mListView.removeHeaderView(holder.mHeaderView);
            if(likes!=null&&likes.size()>0){
                //有赞
                holder.mListView.addHeaderView(holder.mHeaderView);
            }

             holder.mView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     //详情页
                     Intent intent = new Intent(mContext,FindDetailActivity.class);
                     intent.putExtra("data", (Serializable) itemData);
                     mContext.startActivity(intent);
                 }
             });
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // A null row, or a row without a "user" map, returns before anything is bound.
        final  Map<String,Object> itemData = mList.get(position);
        if(itemData==null){
            return;
        }
        Map<String,Object> user = (Map<String, Object>) itemData.get("user");
        if(user==null){
            return;
        }
        GlideApp.with(mContext).load(user.get("avatar")).error(R.mipmap.pic_default_icon).transform(new GlideCircleTransform(mContext))
                .placeholder(R.mipmap.pic_default_icon).into(holder.mImageAvatar);
        holder.mTxtNickname.setText((CharSequence)user.get("nickname"));
        holder.mTxtContent.setText(""+itemData.get("content"));
        // "thumbs" feeds the image grid and "pics" holds the images to browse. Each pic is wrapped
        // in a one-key map under "thumb", and the tapped grid index is passed as the start
        // position. Thumbs and pics are therefore matched by index.
        ArrayList<Object> thumbs = (ArrayList<Object>) itemData.get("thumbs");
        holder.mMultiImageView.setList(thumbs);
        ArrayList<Object> pics = (ArrayList<Object>) itemData.get("pics");
        final ArrayList<Map<String, Object>> tempList = new ArrayList<>();
        if (null != pics && pics.size() > 0) {
            Map<String,Object> map;
            for (int i = 0; i < pics.size(); i++) {
                map = new HashMap<>();
                map.put("thumb",pics.get(i));
                tempList.add(map);
            }
        }
        holder.mMultiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (null != tempList && tempList.size() > 0) {
                    BrowseImagesUtils.browseImages(mContext, tempList, position);
                }
            }
        });

        // "time" is read as whole seconds, going through a string so either a number or text
        // parses. It is then scaled to milliseconds, for example 1500000000 becomes 1500000000000.
        long results = Long.parseLong(""+itemData.get("time"));
        long timeMill = results * 1000l;
        holder.mTxtTime.setText(DateTime.getDateFormated("yyyy-MM-dd HH:mm:ss",timeMill));

        holder.mImageComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "liked" must be a Boolean in the map. It is read on each tap, so the popup shows
                // any state that like() wrote back.
                boolean liked = (boolean) itemData.get("liked");
                final FindCommentPopupWindow popup = new FindCommentPopupWindow(mContext);
                popup.setZan(liked);
                popup.setOnTextClickListener(new FindCommentPopupWindow.OnTextClickListener() {
                    @Override
                    public void onClick(String type) {
                        if("zan".equals(type)){
                            like(position,itemData.get("id")+"",popup);
                        }else if("comment".equals(type)){
                            addComment(position);
                        }
                    }
                });
                // measure(0, 0) passes UNSPECIFIED specs, which gives the popup content its
                // natural size before it has ever been shown.
                popup.getView().measure(0,0);
                int width = popup.getView().getMeasuredWidth();
                int height = popup.getView().getMeasuredHeight();
                int companentH = holder.mImageComment.getHeight();
                // The x offset of -width puts the popup's right edge at the icon's left edge. The
                // y offset centres it on the icon: for a 120 px popup and a 60 px icon, -(180)/2 =
                // -90 moves its top 30 px above the icon's top.
                popup.showAsDropDown(holder.mImageComment, -width, -(height + companentH) / 2);
            }
        });
        //评论
        ArrayList<Map<String,String>> commentList = (ArrayList<Map<String, String>>) itemData.get("comments");
        // Each holder owns its own comment adapter, and setList does not notify, so setAdapter is
        // called again to make the list view read the new comments.
        holder.adapter.setList(commentList);
        holder.mListView.setAdapter(holder.adapter);
        ArrayList<String> likes = (ArrayList<String>) itemData.get("likes");
        addLables(likes,holder.mLinearHeaderZan);

        // Holders are recycled, so a header left from an earlier post is removed first. It is
        // added back only when this post has likers, which also keeps it from being added twice.
        holder.mListView.removeHeaderView(holder.mHeaderView);
       if(likes!=null&&likes.size()>0){
           //有赞
           holder.mListView.addHeaderView(holder.mHeaderView);
       }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //详情页
                Intent intent = new Intent(mContext,FindDetailActivity.class);
                // The cast requires the map, and every value in it, to be serializable.
                intent.putExtra("data", (Serializable) itemData);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds one post row's views plus a comment adapter and a likers header that belong to this
     * holder alone. As an inner class it reads mContext and lpAvatar from the adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private View mView;
        private ImageView mImageAvatar;//头像
        private TextView mTxtNickname;//昵称
        private TextView mTxtContent;//内容
        private MultiImageView mMultiImageView;//多张图片
        private TextView mTxtTime;//发布时间
        private ImageView mImageComment;//评论
        private FindCommentListAdapter adapter;
        private MyListView mListView;
        private View mHeaderView;
        private LinearLayout mLinearHeaderZan;
        public ViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            adapter = new FindCommentListAdapter(mContext);
            mImageAvatar = itemView.findViewById(R.id.image_find_item_avatar);
            mImageAvatar.setLayoutParams(lpAvatar);
            mTxtNickname = itemView.findViewById(R.id.tv_find_item_nickname);
            mTxtContent = itemView.findViewById(R.id.tv_find_item_content);
            mTxtTime = itemView.findViewById(R.id.tv_find_item_time);
            mMultiImageView = itemView.findViewById(R.id.multi_find_item);
            mImageComment = itemView.findViewById(R.id.image_find_item_comment);
            mListView = itemView.findViewById(R.id.listview_find_item_comment);

            // The header is inflated once per holder with no parent and is attached to the list
            // view only during binding.
            mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.a_find_comment_item_header,null);
            mLinearHeaderZan = mHeaderView.findViewById(R.id.linear_find_item_header_zan_name);
        }
    }

    /**
     * Sends the post id as "dynamic_id". On success, bean.data is taken as the new liked state: it
     * is stored in the row map and in the open popup, and the current user's nickname is added to
     * or removed from "likes". Nothing changes on failure or error.
     */
    public void like(final int position, String id, final FindCommentPopupWindow popup) {

        HashMap<String, String> params = new HashMap<>();
        params.put("dynamic_id", id);
        MyBasePresenter.getInstance(mContext).progressShow(false,"").addRequestParams(params)
                .like(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        boolean status = (boolean) bean.data;
                        // The row is looked up again by position when the callback runs. A missing
                        // "likes" list is created and stored so that the header can appear after
                        // the rebind.
                        Map<String, Object> itemData = mList.get(position);
                        itemData.put("liked", status);
                        popup.setZan(status);
                        ArrayList<String> likes = (ArrayList<String>) itemData.get("likes");
                        if(likes==null){
                            likes = new ArrayList<>();
                            itemData.put("likes", likes);
                        }
                        if(status){
                            likes.add((String) Global.USERINFOMAP.get("nickname"));
                        }else{
                            // remove(Object) drops only the first equal nickname and leaves the
                            // list unchanged if there is none.
                            likes.remove(Global.USERINFOMAP.get("nickname"));
                        }

                        // The non-null payload makes RecyclerView call the three-argument bind
                        // with a non-empty payload list, so only text, time, comments and likers
                        // are refreshed.
                        notifyItemChanged(position+1,"changed");
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {

                    }

                    @Override
                    public void onError(String code) {

                    }
                });
    }
    /**
     * The item is appended to the row's own "comments" list, which the rebind shows.
     */
    public void addCommentItem(int position,Map<String,String> map){
        ((List<Map<String, String>>) mList.get(position).get("comments")).add(map);
        notifyItemChanged(position+1,"changed");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Receives the adapter position when comment is chosen in the popup. With no listener set,
     * that choice does nothing.
     */
    private OnAddComment onaddcomment;

    public interface OnAddComment{
        void add(int position);
    }

    public void setOnAddCommentListener(OnAddComment listener){
        this.onaddcomment = listener;
    }

    private void addComment(int position){
        if(onaddcomment!=null){
            onaddcomment.add(position);
        }
    }
    /**
     * Wraps names into lines. Each label is appended to the current horizontal line, and that line
     * is measured. If it is now wider than the screen width minus Global.dipTopx(mContext, 50),
     * the label moves to a fresh line. For example, with a 930 px limit, a line reaching 950 px
     * sends that label to the next line.
     */
    public void addLables(ArrayList<String> list, LinearLayout linear) {
        // The container is reused across recycled rows, so it is cleared first. A null or empty
        // list leaves it empty.
        linear.removeAllViews();
        if (null == list || list.size() == 0) {
            return;
        }

        // 存多个LinearLayout
        ArrayList<LinearLayout> lineList = new ArrayList<>();
        lineList.add(getLinearInstance());
        int index = 0;

        for (int i = 0; i < list.size(); i++) {
            LableTextView textView = new LableTextView(mContext);
            textView.setText(list.get(i));
            textView.setTag(i);
            textView.setDelVisible(false);
            textView.setTextSize(14);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            lineList.get(index).addView(textView);
            // Measured with unspecified specs, so the width is the sum of the labels' natural
            // widths.
            lineList.get(index).measure(0, 0);
            // 往每一个LinearLayout中填LableTextView，如果当前的LableTextView填满单行，创建新的LinearLayout往里填
            if (lineList.get(index).getMeasuredWidth() > (Global.screenWidth - Global.dipTopx(mContext,50))) {
                lineList.get(index).removeView(textView);
                lineList.add(getLinearInstance());
                index++;
                lineList.get(index).addView(textView);
            }
        }
        for (int i = 0; i < lineList.size(); i++) {
            linear.addView(lineList.get(i));
        }
    }

    /**
     * Each line fills the parent's width and wraps its height. LinearLayout is horizontal by
     * default, so the labels sit side by side.
     */
    private LinearLayout getLinearInstance() {
        LinearLayout linear = new LinearLayout(mContext);
        linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return linear;
    }
}
