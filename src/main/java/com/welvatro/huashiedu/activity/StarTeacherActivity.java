/*
 * Lists star teachers. onCreate builds the adapter, sets up the views, then loads once; the list's
 * refresh callback empties the adapter and loads again. Each load sends an empty name and the area
 * id from APPAplication, and the response's items list replaces the adapter's list.
 */
package com.welvatro.huashiedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.adapter.StarTeacherAdapter;
import com.welvatro.huashiedu.view.MyRecyclerView;
import com.welvatro.huashiedu.view.TopBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 明星老师列表，搜索图标进入SearchActivity（action "teacher"）
 */
public class StarTeacherActivity extends BaseActivity {

    private TopBarView mTopBarView;
    private StarTeacherAdapter mAdapter;
    private MyRecyclerView mMyRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_teacher);
        // Created before initView and teacherList, because both the refresh listener and the load
        // callback use it.
        mAdapter = new StarTeacherAdapter(this);
        initView();
        teacherList();
    }

    private void initView() {
        mTopBarView = findViewById(R.id.topbar_star_teacher);
        mTopBarView.setTitle("明星老师");
        mMyRecyclerView = findViewById(R.id.recycler_star_teacher);
        ImageView imageSearch = new ImageView(this);
        imageSearch.setImageResource(R.mipmap.pic_search_icon);
        // 10dp is converted to pixels for the current density, for example 30 px at density 3.
        int padding = Global.dipTopx(this, 10);
        imageSearch.setPadding(padding, padding, padding, padding);
        imageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent search = new Intent(StarTeacherActivity.this, SearchActivity.class);
                search.putExtra("action", "teacher");
                startActivity(search);
            }
        });
        mTopBarView.setRightView(imageSearch);
        mMyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMyRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter is emptied before the new request, so its data stays empty if the
                // reload fails.
                mAdapter.clearList();
                teacherList();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    public void teacherList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", "");
        // 首页选择的地区
        params.put("area", APPAplication.getInstance().getCurrAreaid());
        MyBasePresenter.getInstance(this).progressShow(true, "正在加载...").addRequestParams(params).teacherList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                try {
                    // Expects data to be a map whose items entry is a list of maps; the adapter is
                    // attached again on each success.
                    Map<String, Object> map = (Map<String, Object>) data.data;
                    mAdapter.setList((List<Map<String, Object>>) map.get("items"));
                    mMyRecyclerView.setAdapter(mAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onFailure(BaseDataBean data) {
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onError(String msg) {
                mMyRecyclerView.onLoadComplete();
            }
        });
    }
}
