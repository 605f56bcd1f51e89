/*
 * Shows the schools and teachers the user follows as two ViewPager pages, with an XTabLayout
 * titled from mTabTitles. initView builds both list views, hands them to ViewPagerAdapter in the
 * same order as the titles, and links the tabs to the pager. The school list is requested at once;
 * the teacher list is requested only when page 1 is selected while it has no items.
 */
package com.welvatro.huashiedu.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.adapter.ViewPagerAdapter;
import com.welvatro.huashiedu.view.SchoolListView;
import com.welvatro.huashiedu.view.TeacherListView;
import com.welvatro.huashiedu.view.TopBarView;

import java.util.ArrayList;

public class MyAttentionActivity extends BaseActivity {
	private XTabLayout mTabLayout;
	private ViewPager mViewPager;
	/**
	 * Title order must match mViewList order: index 0 is schools, index 1 is teachers.
	 */
	private String[] mTabTitles = new String[]{"精品学校", "明星老师"};
	private ArrayList<View> mViewList = new ArrayList<>();
	private TopBarView mTopBarView;
	private SchoolListView mSchoolView;
	private TeacherListView mTeacherView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attention);

		initView();
	}

	private void initView() {
		mTopBarView = findViewById(R.id.topbar_myattention);
		mTopBarView.setTitle("我的关注");

		mTabLayout = findViewById(R.id.tab_myattention);
		mViewPager = findViewById(R.id.viewpager_myattention);

		// Built in code with a null attribute set; the order of the add calls sets each page's
		// index.
		mSchoolView = new SchoolListView(this, null);
		mViewList.add(mSchoolView);
		mTeacherView = new TeacherListView(this, null);
		mViewList.add(mTeacherView);

		ViewPagerAdapter adapter = new ViewPagerAdapter(mViewList, mTabTitles);
		mViewPager.setAdapter(adapter);
		mTabLayout.setupWithViewPager(mViewPager);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The teacher list is fetched when its page is first shown.
				if (position == 1) {
					// A null or empty list triggers the request, so once items are loaded,
					// returning to the page does not fetch again, while an empty result is
					// requested again on every visit.
					if (mTeacherView.getList() == null || mTeacherView.getList().size() == 0) {
						mTeacherView.attentionTeacherList();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Page 0 is shown first and onPageSelected is not called for the initial page, so its list
		// is loaded here.
		mSchoolView.attentionSchoolList();
	}
}
