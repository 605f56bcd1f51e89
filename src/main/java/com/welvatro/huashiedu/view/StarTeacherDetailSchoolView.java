/*
 * Shows a refreshable vertical list of courses for one id, fetched through the shared presenter's
 * goodCourseList request. goodCourseList stores the id, so a pull-to-refresh can clear the adapter
 * and request the same id again. Each successful response appends its "items" list to whatever the
 * adapter already holds and reattaches the adapter. Success, failure and error all end by calling
 * onLoadComplete on the recycler view, which releases its refreshing state.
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
import com.welvatro.huashiedu.adapter.CourseCategoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StarTeacherDetailSchoolView extends RelativeLayout {
    private Context mContext;
    private View mView;
    private MyRecyclerView mMyRecyclerView;
    private CourseCategoryAdapter mAdapter;
    /**
     * Last id requested; it starts empty, so a refresh before any explicit request sends an empty
     * id.
     */
    private String mCurrID = "";

    public StarTeacherDetailSchoolView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public StarTeacherDetailSchoolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public StarTeacherDetailSchoolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // Inflated with this view as the attach root, so the returned view is this layout and the
        // recycler is found inside it.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_star_teacher_detail_good_school, this);
        mAdapter = new CourseCategoryAdapter(mContext);
        mMyRecyclerView = mView.findViewById(R.id.recycler_star_teacher_detail_school);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mMyRecyclerView.setLayoutManager(layoutManager);
        mMyRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first matters because success appends; without it a refresh would show
                // the old items plus the same items again.
                mAdapter.clearList();
                goodCourseList(mCurrID);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    public void goodCourseList(String uid) {
        // A null id becomes an empty string, so neither the stored id nor the "id" parameter is
        // ever null.
        if (uid == null) {
            uid = "";
        }
        mCurrID = uid;
        HashMap<String, String> params = new HashMap<>();
        params.put("id", uid);
        MyBasePresenter.getInstance(mContext).progressShow(true, "正在加载...")
                .addRequestParams(params)
                .goodCourseList(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        try {
                            // The response data must be a map holding an "items" list; any other
                            // shape throws here, the exception is only printed, and the list stays
                            // as it was.
                            Map<String, Object> data = (Map<String, Object>) bean.data;
                            ArrayList list = (ArrayList) data.get("items");
                            // New items are added after the current ones: 3 rows already shown
                            // plus 4 received gives 7 rows.
                            ArrayList mList = mAdapter.getList();
                            if (mList == null) {
                                mList = new ArrayList();
                            }
                            mList.addAll(list);
                            mAdapter.setList(mList);
                            mMyRecyclerView.setAdapter(mAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Kept outside the try, so the loading state ends even when parsing fails.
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
