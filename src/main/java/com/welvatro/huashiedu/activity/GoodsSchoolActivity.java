/*
 * Lists schools filtered by a name keyword and an area id, both taken from the launching intent.
 * The list loads once on creation and again on each pull-to-refresh, which clears the adapter
 * first. The search icon in the top bar opens SearchActivity with action "school". Every response
 * path of the load request ends the refresh indicator through onLoadComplete.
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
import com.welvatro.huashiedu.adapter.GoodsSchoolAdapter;
import com.welvatro.huashiedu.view.MyRecyclerView;
import com.welvatro.huashiedu.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoodsSchoolActivity extends BaseActivity {

    private TopBarView mTopBarView;
    private GoodsSchoolAdapter mAdapter;
    private MyRecyclerView mMyRecyclerView;

    private String searchKey = "";
    private String areaid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_school);
        // getStringExtra returns null for a missing extra. schoolList replaces a null keyword with
        // "", but areaid is sent as it stands.
        searchKey = getIntent().getStringExtra("key");
        areaid = getIntent().getStringExtra("areaid");
        mAdapter = new GoodsSchoolAdapter(this);
        initView();
        schoolList(searchKey);
    }

    private void initView() {
        mTopBarView = findViewById(R.id.topbar_goods_school);
        mTopBarView.setTitle("精品学校");
        mMyRecyclerView = findViewById(R.id.recycler_goods_school);
        ImageView imageSearch = new ImageView(this);
        imageSearch.setImageResource(R.mipmap.pic_search_icon);
        // The 10 dp padding is converted to pixels for the current screen density.
        int padding = Global.dipTopx(this, 10);
        imageSearch.setPadding(padding, padding, padding, padding);
        imageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent search = new Intent(GoodsSchoolActivity.this, SearchActivity.class);
                search.putExtra("action", "school");
                startActivity(search);
            }
        });
        mTopBarView.setRightView(imageSearch);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mMyRecyclerView.setLayoutManager(layoutManager);
        mMyRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old rows are cleared before the request, so the list is empty until the
                // response arrives.
                mAdapter.clearList();
                schoolList(searchKey);
            }

            @Override
            public void onLoadMore() {

            }
        });

    }


    /**
     * Sends the name and area filters and, on success, replaces the adapter's list with the
     * response's "items" array.
     */
    public void schoolList(String keyWord) {
        if (keyWord == null) {
            keyWord = "";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("name", keyWord);
        params.put("area", areaid);
        MyBasePresenter.getInstance(this).progressShow(true, "正在加载...").addRequestParams(params).schoolList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                // The response is cast inside try, so a malformed payload is logged and the code
                // still reaches onLoadComplete below.
                try {
                    Map<String, Object> map = (Map<String, Object>) data.data;
                    ArrayList<Map<String, Object>> itemList = (ArrayList<Map<String, Object>>) map.get("items");
                    mAdapter.setList(itemList);
                    mMyRecyclerView.setAdapter(mAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called on success, failure and error alike, so the refresh indicator always
                // stops.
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
