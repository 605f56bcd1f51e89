/*
 * Shows the discovery feed for one area in a refreshable list and lets the user comment on an item
 * from a bottom input bar. onCreateView builds the views and fetches the list, and pull-to-refresh
 * fetches again with the current area id. Tapping an item's comment action records its index,
 * scrolls to it and opens the bar. Sending posts the emoji-encoded text for that recorded item. On
 * success, the returned comment is inserted into the adapter and the bar closes.
 */
package com.welvatro.huashiedu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.dalnoren.jasonnetlibs.utils.MyToast;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.adapter.FindAdapter;
import com.welvatro.huashiedu.view.MyRecyclerView;
import com.welvatro.huashiedu.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发现
 */

public class FindFragment extends Fragment {
    private View mView;
    private TopBarView mTopBar;
    private MyRecyclerView mMyRecyclerView;
    private RelativeLayout mRelativeBottom;//底部评论栏
    private EditText mEditComment;
    private TextView mTxtCommentSend;
    private FindAdapter mAdapter;
    /**
     * Index into the adapter's list, set by the add-comment listener and read by sendComment; it
     * stays 0 until an item is chosen.
     */
    private int mCurrCommentPosition = 0;//当前评论的item
    private InputMethodManager imm = null;
    /**
     * Sent as the area request parameter; onCreateView fetches at once, so set it with setAreaID
     * before the view is created if the first load should use it.
     */
    private String mAreaID = "";//区域id

    public void setAreaID(String areaID) {
        mAreaID = areaID;
    }

    public static FindFragment newInstance(){
        return new FindFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_find, container,false);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        fetchFindList();
        return mView;
    }

    private void initView() {
        mTopBar = mView.findViewById(R.id.topbar_find);
        mTopBar.setTitle("发现");
        mTopBar.hideLeftView();

        mMyRecyclerView = mView.findViewById(R.id.recycler_find);
        mRelativeBottom = mView.findViewById(R.id.relative_find_bottom);
        mEditComment = mView.findViewById(R.id.edit_find_comment_input);
        mTxtCommentSend = mView.findViewById(R.id.tv_find_bottom_comment_send);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mMyRecyclerView.setLayoutManager(manager);
        mAdapter = new FindAdapter(getActivity());
        // Requires FindAdapter to report a fixed id for each item.
        mAdapter.setHasStableIds(true);
        mAdapter.setOnAddCommentListener(new FindAdapter.OnAddComment() {
            @Override
            public void add(int position) {
                mCurrCommentPosition = position;
                // mCurrCommentPosition keeps the unshifted index: tapping item 3 stores 3 but
                // scrolls to 4, while item 0 scrolls to 0.
                if (position!=0){//非首项时滚动位置+1
                    position++;
                }
                mMyRecyclerView.scrollToPosition(position);
                showCommentView();
            }
        });//添加评论的事件
        // Returning true lets a changed item rebind its existing ViewHolder instead of animating
        // between an old holder and a new one.
        DefaultItemAnimator dia = new DefaultItemAnimator(){
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        };
        mMyRecyclerView.setItemAnimator(dia);
        mMyRecyclerView.setLoadingMoreEnabled(false);
        mMyRecyclerView.setAdapter(mAdapter);
        mMyRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchFindList();
            }

            @Override
            public void onLoadMore() {
                // Load-more is disabled, so this only ends the loading state.
                mMyRecyclerView.onLoadComplete();
            }
        });
        mTxtCommentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mEditComment.getText().toString().trim();
                // The text is trimmed first, so input of only spaces counts as empty and is not
                // sent.
                if (TextUtils.isEmpty(content)){
                    MyToast.showToast("评论内容不能为空",getActivity());
                }else{
                    content = Global.encodeEmoji(content);
                    sendComment(content);
                }
            }
        });
    }
    public void fetchFindList(){
        HashMap<String,String> map = new HashMap<>();
        map.put("area",mAreaID);
        MyBasePresenter.getInstance(getActivity())
                .progressShow(true,"正在加载...")
                .addRequestParams(map).fetchFindList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean result) {
                try {
                    // Expects data to be a map whose items entry is a list of item maps; any cast
                    // failure is caught and printed, and the old list stays.
                    Map<String,Object> map = (Map<String, Object>) result.data;
                    ArrayList<Map<String,Object>> list = (ArrayList<Map<String, Object>>) map.get("items");
                    mAdapter.setList(list);
                    mMyRecyclerView.scrollToPosition(-1);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Sits after the try, and the other callbacks make the same call, so the refresh
                // state ends on success, bad data, error and failure alike.
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onError(String msg) {
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onFailure(BaseDataBean in) {
                mMyRecyclerView.onLoadComplete();
            }
        });
    }

    /**
     * 发送评论
     * @param content
     */
    public void sendComment(String content) {
        // The adapter list must hold an item at mCurrCommentPosition; that item's id field is sent
        // as dynamic_id in text form.
        Map<String, Object> dataBean = mAdapter.getList().get(mCurrCommentPosition);

        HashMap<String,String> map = new HashMap<>();
        map.put("content",content);
        map.put("dynamic_id",dataBean.get("id")+"");
        MyBasePresenter.getInstance(getActivity())
                .progressShow(true,"正在发送...")
                .addRequestParams(map).sendComment(new BaseListener() {

            @Override
            public void onSuccess(BaseDataBean result) {
                Map<String,String> map = (Map<String, String>) result.data;
                // The reply data is taken as the new comment's fields and inserted under the same
                // item.
                mAdapter.addCommentItem(mCurrCommentPosition,map);
                hideCommentView();
            }

            // On error or failure the bar stays open with the typed text still in it.
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onFailure(BaseDataBean in) {
            }

        });
    }

    /**
     * 获得输入状态
     *
     * @return 底部布局的状态
     */
    public boolean getCommentViewState() {
        return mRelativeBottom.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示评论栏
     */
    private void showCommentView() {
        mRelativeBottom.setVisibility(View.VISIBLE);
        mEditComment.setFocusable(true);
        mEditComment.setFocusableInTouchMode(true);
        mEditComment.requestFocus();
        // toggleSoftInput flips the keyboard state, so it shows the keyboard only if the keyboard
        // is hidden at that moment.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void openOrCloseInput(boolean isChecked) {
    }
    /**
     * 隐藏评论栏
     */
    public void hideCommentView(){
        try {
            mRelativeBottom.setVisibility(View.GONE);
            mEditComment.setText("");
            mEditComment.clearFocus();
            // Any exception here, such as when there is no focused view, is caught after the bar
            // has already been hidden and cleared.
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
