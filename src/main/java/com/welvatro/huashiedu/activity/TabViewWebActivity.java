/*
 * Shows several web pages as swipeable tabs built from the "content" extra, each entry giving one
 * tab title and one RefreshWebView at the same index. Only the starting page, chosen by the
 * "position" extra, loads at once; the other pages load when they are selected, using getCurrUrl
 * to append the entry's query parameters to its url. An optional "rightBtnList" extra adds toolbar
 * buttons that open WebActivity, and onDestroy unregisters each web view's broadcast.
 */
package com.welvatro.huashiedu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.bumptech.glide.Glide;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.view.RefreshWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 多标签网页界面
 */
public class TabViewWebActivity extends BaseToolBarActivity {

    XTabLayout mTabLayout;
    ViewPager mViewPager;
    private ImageView mImageBack;
    /**
     * One title per entry of mListData, at the same index as the view in mViewList.
     */
    private String[] mVPTitles;//页面标题

    //列表数据和当前位置，默认为0
    ArrayList<HashMap<String, Object>> mListData = new ArrayList<>();
    ArrayList<HashMap<String, String>> mTopbarRightData = new ArrayList<>();
    /**
     * mCurrPosition is the raw "position" extra; it is parsed into currentPosition.
     */
    String mTitle = "", mTarget = "", mCurrPosition = "0";
    private String userid;
    private ArrayList<View> mViewList = new ArrayList<View>();
    /**
     * Index of the last selected page; onPageSelected compares against it to decide whether to
     * load.
     */
    private int currentPosition = 0;
    private boolean isMyself = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");

        mTarget = intent.getStringExtra("target");
        userid = intent.getStringExtra("userid");
        mCurrPosition = intent.getStringExtra("position");
        // A missing or empty "position" keeps the start page at 0.
        if (!TextUtils.isEmpty(mCurrPosition)) {
            currentPosition = Integer.parseInt(mCurrPosition);
        }

        mListData = (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("content");
        mTopbarRightData = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("rightBtnList");

        // All web views are created up front but none loads yet; a missing or empty list leaves
        // mVPTitles null and mViewList empty.
        if (mListData != null && mListData.size() > 0) {
            int count = mListData.size();
            mVPTitles = new String[count];
            for (int i = 0; i < count; i++) {
                mVPTitles[i] = (String) mListData.get(i).get("title");
                RefreshWebView webview = new RefreshWebView(this, null);
                mViewList.add(webview);
            }
        }
        initView();
    }

    private void initView() {
        if (mTopbarRightData != null) {
            setTopbarRightView(mTopbarRightData);
        }

        mImageBack = findViewById(R.id.image_tabview_web_back);
        mTabLayout = findViewById(R.id.tablayout_fragment_web);
        mViewPager = findViewById(R.id.viewpager_fragment_web);
        MyPagerAdapter adapter = new MyPagerAdapter(mViewList, mVPTitles);
        mViewPager.setAdapter(adapter);
        // Both calls take tab text from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(adapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs on every change of selection, so going back to a tab loads its URL again: 0
                // to 1 to 0 loads page 1, then page 0 a second time.
                if (position != currentPosition)
                    ((RefreshWebView) mViewList.get(position)).loadUrl(getCurrUrl(mListData.get(position)));
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener is already attached, but when this fires for the start page, position
        // equals currentPosition and nothing loads; page 0 gets no callback at all, so the start
        // page is loaded explicitly below.
        mViewPager.setCurrentItem(currentPosition, true);

        RefreshWebView refreshWebView = (RefreshWebView) mViewList.get(currentPosition);
        //初始加载当前链接里面的内容，其余标签显示时加载
        refreshWebView.loadUrl(getCurrUrl(mListData.get(currentPosition)));

        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //处理顶栏右侧按钮
    public void setTopbarRightView(ArrayList<HashMap<String, String>> topbarRightData) {
        if (topbarRightData == null)
            return;
        for (int i = 0; i < topbarRightData.size(); i++) {
            Map<String, String> map = topbarRightData.get(i);
            String title = map.get("title");
            final String url = map.get("url");
            if (title.startsWith("http://") || title.startsWith("https://")) {
                android.support.v7.widget.Toolbar.LayoutParams layoutParams = new android.support.v7.widget.Toolbar.LayoutParams(Global.screenWidth / 8, Global.screenWidth / 8);
                layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                ImageView rightview = new ImageView(this);
                rightview.setLayoutParams(layoutParams);
                int pl = Global.dipTopx(this, 10);
                int pr = Global.dipTopx(this, 18);
                rightview.setPadding(pl, pl, pr, pl);
                Glide.with(this).load(title).into(rightview);
                rightview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TabViewWebActivity.this, WebActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                });
                mToolbar.addView(rightview);
            } else {
                android.support.v7.widget.Toolbar.LayoutParams layoutParams = new android.support.v7.widget.Toolbar.LayoutParams(Global.screenWidth / 8, Global.screenWidth / 8);
                layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                TextView rightview = new TextView(this);
                rightview.setText(title);
                rightview.setTextSize(14);
                rightview.setLayoutParams(layoutParams);
                rightview.setTextColor(Color.WHITE);
                int pr = Global.dipTopx(this, 10);
                int pl = Global.dipTopx(this, 3);
                rightview.setPadding(0, pl, pr, pl);
                rightview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TabViewWebActivity.this, WebActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                });
                mToolbar.addView(rightview);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    //拼接成一个URL
    public String getCurrUrl(Map<String, Object> map) {
        // Only the first map in the param list is used; Double values are cut to int, e.g. url "a"
        // with [{id=5.0}] gives "a?id=5". String values are used as they are, other types become
        // empty, and the order follows the map's iteration order.
        String url = (String) map.get("url");
        ArrayList<Map<String, Object>> param = (ArrayList<Map<String, Object>>) map.get("param");
        if (param != null && param.size() > 0) {
            int i = 0;
            for (Map.Entry<String, Object> entry : param.get(0).entrySet()) {
                String value = "";
                if (entry.getValue() instanceof Double) {
                    value = "" + (int) ((double) ((Double) entry.getValue()));
                } else if (entry.getValue() instanceof String) {
                    value = (String) entry.getValue();
                }
                // The first pair gets "?" and every later pair "&"; values are encoded with
                // Uri.encode and keys are not.
                if (i == 0) {
                    url += "?" + entry.getKey() + "=" + Uri.encode(value);
                } else {
                    url += "&" + entry.getKey() + "=" + Uri.encode(value);
                }
                i++;
            }
        } else {
            return url;
        }
        return url;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every tab's view is a RefreshWebView, including those never loaded, so each one is
        // unregistered here.
        if (mViewList != null) {
            for (int i = 0; i < mViewList.size(); i++) {
                RefreshWebView webView = (RefreshWebView) mViewList.get(i);
                webView.unRegisterBroadcast();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tabview_web;
    }

    /**
     * Adds and removes the same prebuilt views instead of creating new ones, so a page keeps its
     * WebView state while it is off screen.
     */
    public class MyPagerAdapter extends PagerAdapter {

        private ArrayList<View> mList = new ArrayList<>();
        private String[] tabTitles;

        public MyPagerAdapter(ArrayList<View> mList, String[] tabTitles) {
            this.mList = mList;
            this.tabTitles = tabTitles;
        }

        /**
         * Replaces only the views; tabTitles stays as it was, so it must still have at least as
         * many entries.
         */
        public void setList(ArrayList<View> mList) {
            this.mList = mList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mList.get(position));
            return mList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position < mList.size())    //防止越界
                container.removeView(mList.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // tabTitles must have an entry for every position up to getCount.
            return tabTitles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
