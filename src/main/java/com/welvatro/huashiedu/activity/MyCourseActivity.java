/*
 * Lists the user's courses in a MyRecyclerView through a CourseCategoryAdapter. onCreate creates
 * the adapter before initView so the refresh listener can use it, then calls myCourse for the
 * first load. Pull-to-refresh clears the adapter's list and requests again; load-more does
 * nothing. myCourse appends the response items to the adapter's list and ends the loading state in
 * every callback.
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

public class MyCourseActivity extends BaseActivity {
	private TopBarView mTopBarView;
	private MyRecyclerView mMyRecyclerView;
	private CourseCategoryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_history);

		mAdapter = new CourseCategoryAdapter(this);

		initView();

		myCourse();
	}

	private void initView() {
		mTopBarView = findViewById(R.id.topbar_course_history);
		mTopBarView.setTitle("我的课程");

		mMyRecyclerView = findViewById(R.id.recycler_course_history);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		mMyRecyclerView.setLayoutManager(manager);
		mMyRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing first makes the appended response replace the old items instead of
				// duplicating them.
				mAdapter.clearList();
				myCourse();
			}

			@Override
			public void onLoadMore() {

			}
		});
	}

	public void myCourse() {
		MyBasePresenter.getInstance(this).progressShow(true, "正在加载...").myCourse(new BaseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(BaseDataBean bean) {
				try {
					// Expects a map holding an "items" list; a wrong type or a missing list throws
					// inside the try, so the error is printed and the shown list stays as it was.
					// Example: 2 items already present plus 3 returned gives 5.
					Map<String, Object> dataMap = (Map<String, Object>) bean.data;
					ArrayList items = (ArrayList) dataMap.get("items");

					ArrayList courses = mAdapter.getList();
					if (courses == null) courses = new ArrayList<>();
					courses.addAll(items);
					mAdapter.setList(courses);
					// The adapter is set again after each successful load.
					mMyRecyclerView.setAdapter(mAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed after the try/catch so the loading state ends even when parsing throws.
				mMyRecyclerView.onLoadComplete();
			}

			@Override
			public void onFailure(BaseDataBean bean) {
				mMyRecyclerView.onLoadComplete();
			}

			@Override
			public void onError(String desc) {
				mMyRecyclerView.onLoadComplete();
			}
		});
	}
}
