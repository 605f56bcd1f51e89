/*
 * Shows the user's browsing history in a MyRecyclerView fed by a CourseCategoryAdapter. onCreate
 * builds the adapter, wires pull-to-refresh and starts the first fetch through MyBasePresenter. A
 * successful reply appends the "items" list of its data map to the adapter's list, and every
 * outcome ends the refresh indicator.
 */
package com.welvatro.huashiedu.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.adapter.CourseCategoryAdapter;
import com.welvatro.huashiedu.view.MyRecyclerView;
import com.welvatro.huashiedu.view.TopBarView;

import java.util.ArrayList;
import java.util.Map;

//浏览历史
public class CourseHistoryActivity extends BaseActivity {

    private TopBarView mTopBarView;
    private MyRecyclerView mMyRecyclerView;
    private CourseCategoryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_history);
        // The adapter is created before initView and historyList because both the refresh listener
        // and the fetch callback use it.
        mAdapter = new CourseCategoryAdapter(this);
        initView();
        historyList();
    }

    private void initView() {
        mTopBarView = findViewById(R.id.topbar_course_history);
        mTopBarView.setTitle("浏览历史");
        mMyRecyclerView = findViewById(R.id.recycler_course_history);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        mMyRecyclerView.setLayoutManager(lm);
        mMyRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first matters because historyList appends to whatever the adapter
                // already holds.
                mAdapter.clearList();
                historyList();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    public void historyList() {
        MyBasePresenter.getInstance(this).progressShow(true, "正在加载...").historyList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean bean) {
                try {
                    // Assumes data is a map holding an "items" list; a wrong shape throws inside
                    // the try and leaves the list unchanged.
                    Map data = (Map) bean.data;
                    ArrayList items = (ArrayList) data.get("items");
                    ArrayList list = mAdapter.getList();
                    if (list == null) list = new ArrayList<>();
                    list.addAll(items);
                    mAdapter.setList(list);
                    // The adapter is set again on each success so the view shows the new list.
                    mMyRecyclerView.setAdapter(mAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the loading state ends even when parsing fails.
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onFailure(BaseDataBean bean) {
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onError(String error) {
                mMyRecyclerView.onLoadComplete();
            }
        });
    }
}
