/*
 * Shows one feed post handed in through the launching intent as a map under "data": the author's
 * avatar and nickname, the text, an image grid, the post time, its comment list, and a header
 * naming who liked it. That map is state shared with the later callbacks. like() writes the new
 * "liked" flag and edits the "likes" list inside the map, so the next popup opening and the next
 * header rebuild both see the change. The comment button opens a popup that offers either liking
 * or commenting. Commenting reveals the bottom input bar; sending posts the text, appends the
 * returned comment to the adapter and hides the bar again.
 */
package com.welvatro.huashiedu.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.dalnoren.jasonnetlibs.utils.MyToast;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.adapter.FindCommentListAdapter;
import com.welvatro.huashiedu.utils.BrowseImagesUtils;
import com.welvatro.huashiedu.utils.DateTime;
import com.welvatro.huashiedu.utils.GlideApp;
import com.welvatro.huashiedu.utils.GlideCircleTransform;
import com.welvatro.huashiedu.view.FindCommentPopupWindow;
import com.welvatro.huashiedu.view.LableTextView;
import com.welvatro.huashiedu.view.MultiImageView;
import com.welvatro.huashiedu.view.MyListView;
import com.welvatro.huashiedu.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FindDetailActivity extends BaseActivity {

    /**
     * The post map from the intent. Keys read are user, content, thumbs, pics, time, liked, id,
     * comments and likes; like() rewrites liked and likes in place.
     */
    private Map<String, Object> itemData;
    private TopBarView mTopBarView;

    private ImageView mImageAvatar;
    private TextView mTxtNickname;
    private TextView mTxtContent;
    private MultiImageView mMultiImageView;
    private TextView mTxtTime;
    private MyListView mListView;
    private EditText mEditComment;
    private TextView mTxtCommentSend;
    private ImageView mImageComment;
    private RelativeLayout mRelativeBottom;

    /**
     * Header row listing the likers. It is attached to the list only while the likes list is
     * non-empty.
     */
    private View mHeaderView;
    private LinearLayout mLinearHeaderZan;
    /**
     * Square avatar size of one eighth of the screen width, e.g. 1080 px wide gives 135 x 135 px.
     */
    private LinearLayout.LayoutParams lpAvatar;
    private FindCommentListAdapter mAdapter;
    private InputMethodManager imm = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_detail);
        imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        // Built before initView because initView applies it to the avatar right away.
        lpAvatar = new LinearLayout.LayoutParams(Global.screenWidth / 8, Global.screenWidth / 8);
        mAdapter = new FindCommentListAdapter(this);
        // The launching intent must carry the post map under "data"; fillData dereferences it with
        // no null check.
        itemData = (Map<String, Object>) getIntent().getSerializableExtra("data");
        initView();
    }

    private void initView() {
        mTopBarView = findViewById(R.id.topbar_find_detail);
        mTopBarView.setTitle("详情");

        mImageAvatar = findViewById(R.id.tv_find_detail_avatar);
        mImageAvatar.setLayoutParams(lpAvatar);
        mImageComment = findViewById(R.id.image_find_detail_comment);
        mTxtNickname = findViewById(R.id.tv_find_item_nickname);
        mTxtContent = findViewById(R.id.tv_find_detail_content);
        mMultiImageView = findViewById(R.id.multi_find_detail);
        mTxtTime = findViewById(R.id.tv_find_detail_time);
        mListView = findViewById(R.id.listview_find_detail_comment);
        // Inflated without a parent, so it only gets layout params once the list adds it as a
        // header.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.a_find_comment_item_header, null);
        mLinearHeaderZan = mHeaderView.findViewById(R.id.linear_find_item_header_zan_name);
        mRelativeBottom = findViewById(R.id.relative_find_bottom);
        mEditComment = findViewById(R.id.edit_find_comment_input);
        mTxtCommentSend = findViewById(R.id.tv_find_bottom_comment_send);
        mTxtCommentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so it shows the toast
                // instead of sending.
                String comment = mEditComment.getText().toString().trim();
                if (TextUtils.isEmpty(comment)) {
                    MyToast.showToast("评论内容不能为空", FindDetailActivity.this);
                    return;
                }
                // The text passes through Global.encodeEmoji before it reaches sendComment, so the
                // server receives the encoded form.
                sendComment(Global.encodeEmoji(comment));
            }
        });

        fillData();
    }

    /**
     * Binds every part of the post from itemData. It runs once from initView after all views are
     * looked up.
     */
    private void fillData() {
        Map<String, Object> userMap = (Map<String, Object>) itemData.get("user");
        GlideApp.with(this).load(userMap.get("avatar")).error(R.mipmap.pic_default_icon).transform(new GlideCircleTransform(this)).placeholder(R.mipmap.pic_default_icon).into(mImageAvatar);
        mTxtNickname.setText((CharSequence) userMap.get("nickname"));

        // Concatenating with "" turns whatever type the map holds into display text.
        mTxtContent.setText("" + itemData.get("content"));
        // The grid shows the "thumbs" list, but a tap opens the "pics" list at the same position,
        // so the two lists are expected to share an order.
        final ArrayList<Object> thumbs = (ArrayList<Object>) itemData.get("thumbs");
        mMultiImageView.setList(thumbs);
        final ArrayList<Object> pics = (ArrayList<Object>) itemData.get("pics");
        // Each full picture is wrapped in a map under "thumb", the element shape passed to
        // BrowseImagesUtils.
        final ArrayList<Object> tempList = new ArrayList<>();
        if (pics != null && pics.size() > 0) {
            for (int i = 0; i < pics.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("thumb", pics.get(i));
                tempList.add(map);
            }
        }
        mMultiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (tempList != null && tempList.size() > 0) {
                    BrowseImagesUtils.browseImages(FindDetailActivity.this, tempList, position);
                }
            }
        });

        // The stored time is in seconds and is scaled to milliseconds for formatting, e.g.
        // 1500000000 becomes 1500000000000. A non-numeric value makes parseLong throw.
        long time = Long.parseLong("" + itemData.get("time")) * 1000;
        mTxtTime.setText(DateTime.getDateFormated("yyyy-MM-dd HH:mm:ss", time));

        mImageComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than once at bind time, so it reflects any change
                // like() made earlier.
                boolean isZan = (boolean) itemData.get("liked");
                final FindCommentPopupWindow popup = new FindCommentPopupWindow(FindDetailActivity.this);
                popup.setZan(isZan);
                popup.setOnTextClickListener(new FindCommentPopupWindow.OnTextClickListener() {
                    @Override
                    public void onClick(String action) {
                        if ("zan".equals(action)) {
                            like("" + itemData.get("id"), popup);
                        } else if ("comment".equals(action)) {
                            showCommentView();
                        }
                    }
                });
                // Measured with UNSPECIFIED to get the popup's natural size before it is shown.
                // With popup height 100 and button height 40, yOff is -70, so the popup spans from
                // 30 above the button's top to 70 below it and is centred on the button. The x
                // offset of minus the popup width places its right edge at the button's left edge.
                popup.getView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int xOff = popup.getView().getMeasuredWidth();
                int yOff = popup.getView().getMeasuredHeight();
                yOff += mImageComment.getHeight();
                popup.showAsDropDown(mImageComment, -xOff, -yOff / 2);
            }
        });

        ArrayList<Map<String, String>> comments = (ArrayList<Map<String, String>>) itemData.get("comments");
        mAdapter.setList(comments);
        mListView.setAdapter(mAdapter);

        ArrayList<String> zanList = (ArrayList<String>) itemData.get("likes");
        addLables(zanList, mLinearHeaderZan);

        // Removing first keeps repeated rebuilds from stacking the header; the call returns false
        // when the header is not attached.
        mListView.removeHeaderView(mHeaderView);
        if (zanList != null && zanList.size() > 0) {
            mListView.addHeaderView(mHeaderView);
        }
    }


    /**
     * The server replies with the post's new liked state as a boolean. That value updates the map,
     * the open popup and the likes list, using the current user's nickname, before the header is
     * rebuilt. On failure or error nothing is changed.
     */
    public void like(String dynamicId, final FindCommentPopupWindow popup) {
        HashMap<String, String> params = new HashMap<>();
        params.put("dynamic_id", dynamicId);
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(params).like(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                boolean isZan = (boolean) data.data;
                itemData.put("liked", isZan);
                popup.setZan(isZan);
                ArrayList<String> zanList = (ArrayList<String>) itemData.get("likes");
                if (zanList == null) {
                    // Stored back into the map so later reads see the same list object.
                    zanList = new ArrayList<>();
                    itemData.put("likes", zanList);
                }
                if (isZan) {
                    zanList.add((String) Global.USERINFOMAP.get("nickname"));
                } else {
                    // List.remove drops only the first matching nickname.
                    zanList.remove(Global.USERINFOMAP.get("nickname"));
                }
                addLables(zanList, mLinearHeaderZan);
                mListView.removeHeaderView(mHeaderView);
                if (zanList != null && zanList.size() > 0) {
                    mListView.addHeaderView(mHeaderView);
                }
            }

            @Override
            public void onFailure(BaseDataBean data) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    public void addCommentItem(int position, Map<String, String> map) {
        mAdapter.addItem(map);
    }

    /**
     * Wraps the labels into rows of the available width. Each label is added to the current row,
     * and the row is re-measured. If the row now exceeds the screen width minus 50 dp, the label
     * moves to a new row. For example, with a 1080 px screen at density 3 the limit is 930 px; a
     * row at 900 px plus a 60 px label reaches 960 px, so that label starts the next row. A label
     * wider than the limit still sits alone on its own row.
     */
    public void addLables(ArrayList<String> strings, LinearLayout linearLayout) {
        // Cleared first, so a rebuild after liking replaces the old rows instead of appending to
        // them. With a null or empty list the container is simply left empty.
        linearLayout.removeAllViews();
        if (strings == null || strings.size() == 0) {
            return;
        }
        int linearIndex = 0;
        final ArrayList<LinearLayout> linears = new ArrayList<LinearLayout>();
        linears.add(getLinearInstance());

        for (int i = 0; i < strings.size(); i++) {
            LableTextView tv = new LableTextView(this);
            tv.setText(strings.get(i));
            tv.setTag(i);
            tv.setDelVisible(false);
            tv.setTextSize(14);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            linears.get(linearIndex).addView(tv);
            linears.get(linearIndex).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            if (linears.get(linearIndex).getMeasuredWidth() > Global.screenWidth - Global.dipTopx(this, 50)) {
                linears.get(linearIndex).removeView(tv);
                linears.add(getLinearInstance());
                linearIndex += 1;
                linears.get(linearIndex).addView(tv);
            }
        }
        // Rows are attached only after all labels are placed, in the order they were created.
        for (int index = 0; index < linears.size(); index++) {
            linearLayout.addView(linears.get(index));
        }
    }

    /**
     * Full-width row whose height wraps its content. LinearLayout defaults to horizontal, so
     * labels line up side by side.
     */
    private LinearLayout getLinearInstance() {
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(lp);
        return linearLayout;
    }

    private void showCommentView() {
        mRelativeBottom.setVisibility(View.VISIBLE);
        // The field is made focusable before requestFocus, which does nothing on a view that
        // cannot take focus.
        mEditComment.setFocusable(true);
        mEditComment.setFocusableInTouchMode(true);
        mEditComment.requestFocus();
        imm.showSoftInput(mEditComment, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The keyboard is hidden through the field's own window token, since no view may hold focus
     * once the field has cleared it.
     */
    public void hideCommentView() {
        try {
            mRelativeBottom.setVisibility(View.GONE);
            // Clearing the text here means the next opening of the bar starts empty.
            mEditComment.setText("");
            mEditComment.clearFocus();
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(mEditComment.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The content arrives already encoded. On success the server's returned comment map is
     * appended to the adapter and the bar is hidden. On failure or error the bar and its text are
     * left as they are.
     */
    public void sendComment(final String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("dynamic_id", "" + itemData.get("id"));
        MyBasePresenter.getInstance(this).progressShow(true, "正在发送...").addRequestParams(params).sendComment(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Map<String, String> map = (Map<String, String>) data.data;
                mAdapter.addItem(map);
                hideCommentView();
            }

            @Override
            public void onFailure(BaseDataBean data) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }


}
