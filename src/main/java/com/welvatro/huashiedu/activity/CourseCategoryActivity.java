/*
 * Shows courses in tabs, one per top-level category in Global.AllCourseCategoryList, where each
 * page is a CourseCategoryListView that fetches its own list. The activity keeps the filter state
 * (area code, sort, time and chosen sub-category) in fields, and every fetch gets area, sort and
 * time from them. Switching tabs rebuilds the row of sub-category chips and loads the page only if
 * it is still empty. Choosing a chip, sort, time or area clears and refetches the page on screen.
 * The area comes back from CitiesChooseActivity through onActivityResult, while sort and time come
 * from two drop-down windows built once in initView.
 */
package com.welvatro.huashiedu.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.adapter.ViewPagerAdapter;
import com.welvatro.huashiedu.bean.CourseCategoryItemBean;
import com.welvatro.huashiedu.bean.JsonBean;
import com.welvatro.huashiedu.utils.CityJsonDatauUtil;
import com.welvatro.huashiedu.view.CourseCategoryFilterViewWindow;
import com.welvatro.huashiedu.view.CourseCategoryListView;
import com.welvatro.huashiedu.view.FaBuDemandDialogView;
import com.welvatro.huashiedu.view.NoSrcollViewPage;
import com.welvatro.huashiedu.view.TopBarView;

import java.util.ArrayList;

public class CourseCategoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab titles copied from the global category list in onCreate; their count sets how many pages
     * exist, so an empty global list leaves the pager with no pages.
     */
    private String[] mTabTitles = {};
    /**
     * Sub-categories of the selected tab, rebuilt on each page change and drawn as chips by
     * setSubMenu.
     */
    private CourseCategoryItemBean.SubItemBean[] mTabSubTitles = {};
    /**
     * One list view per tab, index-aligned with mTabTitles and Global.AllCourseCategoryList, so a
     * pager position indexes all three.
     */
    private ArrayList<View> mViewList = new ArrayList<>();
    private TopBarView mTopBarView;
    private XTabLayout mTabLayout;
    private NoSrcollViewPage mViewPager;
    /**
     * Starts as the "position" extra and then tracks the pager; reloads and chip clicks refetch
     * the page at this index.
     */
    private int mCurrSelectPosition = 0;
    private LinearLayout mLinearSubMenu;
    /**
     * City label and area code are kept only as a pair: onCreate blanks both if either extra is
     * missing.
     */
    private String mCurrCity = "";
    private String mCurrArea = "";
    private String mCurrSort = "";
    private String mCurrTime = "";
    /**
     * Empty means no chip is chosen, so currID falls back to the tab's category id.
     */
    private String mCurrSubID = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_category);
        // Without categories, mTabTitles stays empty and no pages are built.
        if (Global.AllCourseCategoryList != null && Global.AllCourseCategoryList.size() > 0) {
            mTabTitles = new String[Global.AllCourseCategoryList.size()];
            for (int i = 0; i < Global.AllCourseCategoryList.size(); i++) {
                mTabTitles[i] = Global.AllCourseCategoryList.get(i).name;
            }
        }
        // With no extra the first tab is used, which is the case loaded directly in initView.
        mCurrSelectPosition = getIntent().getIntExtra("position", 0);
        mCurrCity = getIntent().getStringExtra("city");
        mCurrArea = getIntent().getStringExtra("citycode");
        // For example, a city of "X" with no code becomes "" and "", so no area filter is sent and
        // the area label is left as is.
        if (TextUtils.isEmpty(mCurrCity) || TextUtils.isEmpty(mCurrArea)) {
            mCurrCity = "";
            mCurrArea = "";
        }
        initView();
    }

    private void initView() {
        mTopBarView = findViewById(R.id.topbar_course_category);
        mTopBarView.setTitle("课程类别");
        // The search icon is built in code and added to the top bar's right side; it opens
        // SearchActivity with action "course".
        ImageView searchView = new ImageView(this);
        searchView.setImageResource(R.mipmap.pic_search_icon);
        int dp10 = Global.dipTopx(this, 10);
        searchView.setPadding(dp10, dp10, dp10, dp10);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CourseCategoryActivity.this, SearchActivity.class);
                i.putExtra("action", "course");
                startActivity(i);
            }
        });
        mTopBarView.setRightView(searchView);

        mLinearSubMenu = findViewById(R.id.linear_course_category);
        mTxtArea = findViewById(R.id.tv_course_category_filter_area);
        mTxtSort = findViewById(R.id.tv_course_category_filter_sort);
        mTxtTime = findViewById(R.id.tv_course_category_filter_time);
        mTabLayout = findViewById(R.id.tab_course_category);
        mViewPager = findViewById(R.id.viewpager_course_category);
        for (int i = 0; i < mTabTitles.length; i++) {
            CourseCategoryListView cl = new CourseCategoryListView(CourseCategoryActivity.this);
            mViewList.add(cl);
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(mViewList, mTabTitles);
        mViewPager.setAdapter(adapter);
        // The adapter gets the titles, so the tab strip reads its labels from the same array the
        // pages were built from.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrSelectPosition = position;
                // A new tab starts with no chip chosen, so its first fetch uses the category id
                // itself.
                mCurrSubID = "";
                ArrayList<CourseCategoryItemBean.SubItemBean> items = Global.AllCourseCategoryList.get(position).children;
                if (items != null && items.size() > 0) {
                    mTabSubTitles = new CourseCategoryItemBean.SubItemBean[items.size()];
                    for (int i = 0; i < items.size(); i++) {
                        // Each entry is copied into a new SubItemBean (an inner class, hence the
                        // outer instance) holding only id and name.
                        CourseCategoryItemBean.SubItemBean sub = new CourseCategoryItemBean().new SubItemBean();
                        sub.id = items.get(i).id;
                        sub.name = items.get(i).name;
                        mTabSubTitles[i] = sub;
                    }
                } else {
                    mTabSubTitles = new CourseCategoryItemBean.SubItemBean[0];
                }
                // setSubMenu only appends, so old chips must be removed first or the rows of both
                // tabs would pile up.
                mLinearSubMenu.removeAllViews();
                setSubMenu();
                // A page that already has rows is not refetched when revisited, so it keeps the
                // results of the filters in force when it was loaded.
                if (((CourseCategoryListView) mViewList.get(position)).getListData() == null || ((CourseCategoryListView) mViewList.get(position)).getListData().size() == 0) {
                    ((CourseCategoryListView) mViewList.get(position)).clearList().fetchCourseList(Global.AllCourseCategoryList.get(position).id, mCurrArea, mCurrSort, mCurrTime);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTxtArea.setOnClickListener(this);
        mTxtSort.setOnClickListener(this);
        mTxtTime.setOnClickListener(this);
        // Selecting the item the ViewPager is already on does not fire onPageSelected. Tab 0 is
        // therefore loaded here with category id "0", and its chip row is hidden. With no
        // categories there is no page to load.
        if (mCurrSelectPosition == 0 && mViewList.size() > 0) {
            ((CourseCategoryListView) mViewList.get(mCurrSelectPosition)).clearList().fetchCourseList("0", mCurrArea, mCurrSort, mCurrTime);
            mLinearSubMenu.setVisibility(View.GONE);
        }
        // For any other start position this change fires onPageSelected, which builds the chips
        // and loads that page.
        mViewPager.setCurrentItem(mCurrSelectPosition);

        if (filterSortPopupView == null) {
            // Titles and ids are parallel arrays: entry i shows titles[i] and sends ids[i] as the
            // sort value.
            String[] titles = new String[]{"智能排序", "最新上架", "最新开课"};
            String[] ids = new String[]{"auto", "last", "recent"};
            ArrayList<CourseCategoryItemBean.SubItemBean> list = new ArrayList<>();
            for (int i = 0; i < titles.length; i++) {
                CourseCategoryItemBean.SubItemBean sub = new CourseCategoryItemBean().new SubItemBean();
                sub.id = ids[i];
                sub.name = titles[i];
                list.add(sub);
            }
            filterSortPopupView = new CourseCategoryFilterViewWindow(this, list);
            filterSortPopupView.setOnTextClickListener(new CourseCategoryFilterViewWindow.OnTextClickListener() {
                @Override
                public void onClick(CourseCategoryItemBean.SubItemBean item) {
                    mTxtSort.setText(item.name);
                    mTxtSort.setTag(item.id);
                    // Storing the id here makes every later fetch, including tab switches, use
                    // this sort.
                    mCurrSort = item.id;
                    reloadCurrentPage();
                }
            });
            // The window's default mark, the label and the tag all point at entry 0, so they agree
            // before any choice is made.
            filterSortPopupView.setDefaultSelect(0);
            mTxtSort.setText(titles[0]);
            mTxtSort.setTag(ids[0]);
        }

        if (filterTimePopupView == null) {
            String[] titles = new String[]{"全部时间", "今天", "明天", "本周末", "一周内", "一个月内"};
            // The first id is empty, matching the initial mCurrTime, so "all time" sends no time
            // filter.
            String[] ids = new String[]{"", "today", "tomorrow", "weekend", "week", "month"};
            ArrayList<CourseCategoryItemBean.SubItemBean> list = new ArrayList<>();
            for (int i = 0; i < titles.length; i++) {
                CourseCategoryItemBean.SubItemBean sub = new CourseCategoryItemBean().new SubItemBean();
                sub.id = ids[i];
                sub.name = titles[i];
                list.add(sub);
            }
            filterTimePopupView = new CourseCategoryFilterViewWindow(this, list);
            filterTimePopupView.setOnTextClickListener(new CourseCategoryFilterViewWindow.OnTextClickListener() {
                @Override
                public void onClick(CourseCategoryItemBean.SubItemBean item) {
                    mTxtTime.setText(item.name);
                    mTxtTime.setTag(item.id);
                    mCurrTime = item.id;
                    reloadCurrentPage();
                }
            });
            filterTimePopupView.setDefaultSelect(0);
            mTxtTime.setText(titles[0]);
            mTxtTime.setTag(ids[0]);
        }
        // The area label shows the city only when a full city and code pair came in with the
        // intent.
        if(!TextUtils.isEmpty(mCurrArea) && !TextUtils.isEmpty(mCurrCity))
        mTxtArea.setText(mCurrCity);
    }

    /**
     * Hides the chip row when the tab has no sub-categories; otherwise shows it and adds one chip
     * per entry in order.
     */
    private void setSubMenu() {
        if (mTabSubTitles == null || mTabSubTitles.length == 0) {
            mLinearSubMenu.setVisibility(View.GONE);
            return;
        } else {
            mLinearSubMenu.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < mTabSubTitles.length; i++) {
            mLinearSubMenu.addView(getSubText(mTabSubTitles[i]));
        }
    }

    // The chosen sub-category, else the tab's category; every filter refetch uses it.
    private String currID() {
        return TextUtils.isEmpty(mCurrSubID) ? Global.AllCourseCategoryList.get(mCurrSelectPosition).id : mCurrSubID;
    }

    /**
     * Reloads the shown page with the current filters; with no categories there is no page.
     */
    private void reloadCurrentPage() {
        if (mViewList.size() == 0) return;
        ((CourseCategoryListView) mViewList.get(mCurrSelectPosition)).clearList().fetchCourseList(currID(), mCurrArea, mCurrSort, mCurrTime);
    }

    private TextView mTxtArea;
    private TextView mTxtSort;
    private TextView mTxtTime;


    private CourseCategoryFilterViewWindow filterSortPopupView;
    private CourseCategoryFilterViewWindow filterTimePopupView;


    /**
     * Builds one chip for the sub-category row, keeping the item's id in the view tag that the
     * click handler reads back.
     */
    private TextView getSubText(final CourseCategoryItemBean.SubItemBean item) {
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Global.dipTopx(this, 10);
        tv.setLayoutParams(lp);
        tv.setBackgroundResource(R.drawable.shape_txt_select_bg);
        ColorStateList colors = getResources().getColorStateList(R.color.txt_color_select_1);
        tv.setTextColor(colors);
        tv.setText(item.name);
        tv.setTag(item.id);
        tv.setTextSize(14);
        tv.setPadding(Global.dipTopx(this, 10), Global.dipTopx(this, 5), Global.dipTopx(this, 10), Global.dipTopx(this, 5));
        if (item == null) {
            tv.setVisibility(View.INVISIBLE);
            return tv;
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLinearSubMenu != null) {
                    // Marks only the tapped chip as selected and clears the others, so one chip at
                    // a time looks chosen.
                    for (int i = 0; i < mLinearSubMenu.getChildCount(); i++) {
                        View view = mLinearSubMenu.getChildAt(i);
                        if (view.equals(v)) {
                            view.setSelected(true);
                        } else {
                            view.setSelected(false);
                        }
                    }
                }
                String id = (String) v.getTag();
                // Tapping the chip that is already chosen (ids compared ignoring case) does
                // nothing more, which avoids a second fetch of the same list.
                if (id.equalsIgnoreCase(mCurrSubID)) return;
                mCurrSubID = id;
                Log.e("id", id + "--" + item.name);
                ((CourseCategoryListView) mViewList.get(mCurrSelectPosition)).clearList().fetchCourseList(mCurrSubID, mCurrArea, mCurrSort, mCurrTime);
            }
        });
        return tv;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch matches on the result code, not the request code, so the city chooser must
        // finish with 233.
        if (resultCode == 233) {
            if (data == null) return;
            try {
                String city = data.getStringExtra("city");
                String citycode = data.getStringExtra("citycode");
                Log.e("city", city + "--" + citycode);
                mTxtArea.setText(city);
                // Only the label and the area code change here; mCurrCity keeps the value it got
                // at launch.
                mCurrArea = citycode;
                reloadCurrentPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == 123) {
            // The dialog view gets its AlertDialog through setDialog before it is shown.
            FaBuDemandDialogView view = new FaBuDemandDialogView(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            view.setDialog(dialog);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_course_category_filter_area:
                Intent i = new Intent(this, CitiesChooseActivity.class);
                // The chooser is preset with the current city only when a full pair is known,
                // found by area code in options3AreaIDCode2City.
                if (!TextUtils.isEmpty(mCurrArea) && !TextUtils.isEmpty(mCurrCity)) {
                    JsonBean.ChildrenBeanCity city = CityJsonDatauUtil.options3AreaIDCode2City.get(mCurrArea);
                    i.putExtra("city", city.getLabel());
                    i.putExtra("citycode", city.getValue());
                }
                // 233 is used as the request code and is also the result code that
                // onActivityResult checks.
                startActivityForResult(i, 233);
                break;
            case R.id.tv_course_category_filter_sort:
                // The sort and time windows open under their own labels, centred horizontally.
                filterSortPopupView.showAsDropDown(mTxtSort, 0, 0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;
            case R.id.tv_course_category_filter_time:
                filterTimePopupView.showAsDropDown(mTxtTime, 0, 0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;
        }
    }
}
