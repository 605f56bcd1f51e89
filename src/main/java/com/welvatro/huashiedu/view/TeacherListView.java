/*
 * Shows a refreshable vertical list of teachers from the shared presenter's attentionTeacherList
 * request. Each successful response puts the "items" list from the response map into the adapter
 * and reattaches the adapter. A pull-to-refresh clears the adapter and sends the request again.
 * Success, failure and error all finish with onLoadComplete on the recycler view, which ends its
 * refresh state.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.adapter.StarTeacherAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherListView extends RelativeLayout {

    private Context mContext;
    private View mView;
    private MyRecyclerView mMyRecyclerView;
    private StarTeacherAdapter mAdapter;

    public TeacherListView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public TeacherListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public TeacherListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // Inflated with this view as the attach root, so the recycler is looked up inside this
        // layout.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_teacher_list, this);
        mMyRecyclerView = mView.findViewById(R.id.recycler_teacher_list);
        mAdapter = new StarTeacherAdapter(mContext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mMyRecyclerView.setLayoutManager(layoutManager);
        mMyRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the same request; it takes no id or other parameter from this
                // view.
                mAdapter.clearList();
                attentionTeacherList();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * Returns whatever list the adapter holds, which after a successful load is the last
     * response's items.
     */
    public List<Map<String, Object>> getList() {
        return mAdapter.getList();
    }

    public void attentionTeacherList() {
        // No request parameters are added here; progressShow(true, ...) asks the presenter to show
        // its loading message while the request runs.
        MyBasePresenter.getInstance(mContext).progressShow(true, "正在加载...")
                .attentionTeacherList(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        try {
                            // setList is given the response list rather than an appended one, so
                            // each response shows only its own items. A response of the wrong
                            // shape throws, and the exception is only printed.
                            Map<String, Object> data = (Map<String, Object>) bean.data;
                            ArrayList list = (ArrayList) data.get("items");
                            mAdapter.setList(list);
                            mMyRecyclerView.setAdapter(mAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Kept outside the try, so the refresh indicator ends even when parsing
                        // fails.
                        mMyRecyclerView.onLoadComplete();
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {
                        mMyRecyclerView.onLoadComplete();
                    }

                    @Override
                    public void onError(String message) {
                        mMyRecyclerView.onLoadComplete();
                    }
                });
    }
}
