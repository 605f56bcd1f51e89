/*
 * Shows a category's course list in a refreshable recycler view, and falls back to a recommended
 * list with a publish-demand header when the filtered query yields nothing. fetchCourseList stores
 * its four filter values in fields, so a pull-to-refresh can clear the list and repeat the same
 * query. Course results are appended to the adapter's current items. Only when both the response
 * and the adapter are empty does it call fetchRecommendList, which replaces the items and adds the
 * header. Every callback ends by telling the recycler view that loading has completed.
 */
package com.welvatro.huashiedu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.activity.FaBuDemandActivity;
import com.welvatro.huashiedu.adapter.CourseCategoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 分类详情列表
 */
public class CourseCategoryListView extends RelativeLayout {
    private Context mContext;
    private CourseCategoryAdapter mAdapter;
    private View mView;
    private MyRecyclerView mMyRecyclerView;
    /**
     * Last filter values passed to fetchCourseList, reused by refresh; they start as empty
     * strings, so a refresh before any fetch sends four empty parameters.
     */
    private String id="",area="",sort="",time="";

    public CourseCategoryListView(Context context) {
        super(context);
        mContext = context;
        mAdapter = new CourseCategoryAdapter(mContext);
        initView();

    }

    public CourseCategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAdapter = new CourseCategoryAdapter(mContext);
        initView();
    }

    public CourseCategoryListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mAdapter = new CourseCategoryAdapter(mContext);
        initView();
    }
    /**
     * Exposes the adapter's current items, so callers see whatever the last course or
     * recommendation response left there.
     */
    public ArrayList<Map<String, Object>> getListData(){
        return mAdapter.getList();
    }

    private void initView() {
        // Inflating with this as root attaches the layout directly, so mView is this view itself
        // and the children are found inside it.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_course_category_list, this);
        mMyRecyclerView = mView.findViewById(R.id.recycler_course_category_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mMyRecyclerView.setLayoutManager(mLayoutManager);
        mMyRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first matters because fetchCourseList appends to the adapter's existing
                // items; without it a refresh would repeat the rows already shown.
                clearList();
                fetchCourseList(id,area,sort,time);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    /**
     * Returns this so a new filter can be applied in one chained call, as in
     * clearList().fetchCourseList(...).
     */
    public CourseCategoryListView clearList() {
        mAdapter.clearList();
        return this;
    }

    /**
     * Stores the filters for later refreshes before sending them as request parameters named id,
     * area, sort and time.
     */
    public void fetchCourseList(String id,String area,String sort,String time) {
        this.id=id;
        this.area=area;
        this.sort=sort;
        this.time=time;
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("area", area);
        map.put("sort", sort);
        map.put("time", time);
        MyBasePresenter.getInstance(mContext).progressShow(false, "")
                .addRequestParams(map).fetchCourseList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean dataBean) {
                try {
                    Map<String, Object> map = (Map<String, Object>) dataBean.data;
                    ArrayList<Map<String,Object>>list=(ArrayList<Map<String,Object>>)map.get("items");
                    // With 10 rows shown and 5 returned, the list grows to 15. With 10 shown and
                    // none returned, the rows stay as they are. Only with none shown and none
                    // returned does the recommendation path run.
                    if ((list != null && list.size() != 0) || (mAdapter.getList() != null && mAdapter.getList().size() != 0)) {
                        ArrayList<Map<String, Object>> listData = mAdapter.getList();
                        if (listData == null)
                            listData = new ArrayList<>();
                        if (list != null)
                            listData.addAll(list);
                        mAdapter.setList(listData);
                        // The header belongs to the recommendation view, so it is removed once
                        // real course results appear.
                        if (mMyRecyclerView.isExistHeader()) {
                            mMyRecyclerView.removeHeaderView();
                        }
                        mMyRecyclerView.setAdapter(mAdapter);
                    } else {
                        fetchRecommendList();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed outside the try so the refresh indicator stops even when the response
                // cannot be cast; on the fallback path it runs here and again when the
                // recommendation call finishes.
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onFailure(BaseDataBean dataBean) {
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onError(String message) {
                mMyRecyclerView.onLoadComplete();
            }
        });
    }

    /**
     * 推荐列表
     */
    public void fetchRecommendList() {
        MyBasePresenter.getInstance(mContext).progressShow(true, "正在加载...")
                .fetchRecommendList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean dataBean) {
                try {
                    Map<String, Object> map = (Map<String, Object>) dataBean.data;
                    ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) map.get("items");

                    // Inflated with a null parent, so explicit layout params are set below to make
                    // the header full width.
                    View inflate = LayoutInflater.from(mContext).inflate(R.layout.a_course_category_item_head, null);
                    TextView mTxtFabu = inflate.findViewById(R.id.tv_course_category_item_head_fabu);

                    mTxtFabu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //发布需求
                            if (Global.checkoutLogin(mContext)) {
                                // The cast requires this view's context to be an Activity, and the
                                // result returns to that Activity's onActivityResult with request
                                // code 123.
                                Intent mIntent = new Intent(mContext, FaBuDemandActivity.class);
                                ((Activity) mContext).startActivityForResult(mIntent, 123);
                            }
                        }
                    });
                    inflate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Keeps repeated fallbacks, such as several empty refreshes in a row, from
                    // stacking more than one header.
                    if (!mMyRecyclerView.isExistHeader()) {
                        mMyRecyclerView.addHeaderView(inflate);
                    }
                    // Unlike the course path, this replaces the adapter's items rather than
                    // appending to them.
                    mAdapter.setList(list);
                    mMyRecyclerView.setAdapter(mAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onFailure(BaseDataBean dataBean) {
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onError(String message) {
                mMyRecyclerView.onLoadComplete();
            }
        });
    }
}
