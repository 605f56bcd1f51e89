/*
 * Shows a list of schools in a refreshable RecyclerView. attentionSchoolList fetches the list from
 * the server and puts its "items" into the adapter. Pulling to refresh clears the adapter and
 * fetches again. Nothing loads on construction, so the owner calls attentionSchoolList for the
 * first load.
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
import com.welvatro.huashiedu.adapter.GoodsSchoolAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Description:院校
 */
public class SchoolListView extends RelativeLayout{

    private Context mContext;
    private View mView;
    private MyRecyclerView mMyRecyclerView;
    private GoodsSchoolAdapter mAdapter;

    public SchoolListView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    public SchoolListView(Context context, AttributeSet attrs){
        super(context,attrs);
        mContext = context;
        initView();
    }
    public SchoolListView(Context context, AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_star_teacher_detail_good_school,this);
        mAdapter = new GoodsSchoolAdapter(mContext);
        mMyRecyclerView = mView.findViewById(R.id.recycler_star_teacher_detail_school);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mMyRecyclerView.setLayoutManager(manager);
        // Only pull-to-refresh is handled; load-more does nothing, so the list is never paged.
        mMyRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old rows are dropped before the new fetch is started.
                mAdapter.clearList();
                attentionSchoolList();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    public void attentionSchoolList(){
        MyBasePresenter.getInstance(mContext)
                .progressShow(true,"正在加载...")
                .attentionSchoolList(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean baseDataBean) {
                        try{
                            // The data is read as a map whose "items" entry is a list; a reply of
                            // another shape throws here and is caught, so the adapter is neither
                            // filled nor attached.
                            ArrayList list = (ArrayList) ((Map) baseDataBean.data).get("items");
                            mAdapter.setList(list);
                            // The adapter is attached again on every successful load.
                            mMyRecyclerView.setAdapter(mAdapter);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        // onLoadComplete runs on success, error and failure alike, so the refresh
                        // indicator stops whatever the outcome.
                        mMyRecyclerView.onLoadComplete();
                    }

                    @Override
                    public void onError(String s) {
                        mMyRecyclerView.onLoadComplete();
                    }

                    @Override
                    public void onFailure(BaseDataBean baseDataBean) {
                        mMyRecyclerView.onLoadComplete();
                    }
                });
    }
}
