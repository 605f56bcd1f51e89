/*
 * Shows three guide images in a ViewPager. The enter button is toggled on page changes; when
 * tapped, it opens MainActivity and finishes this activity. This class extends Activity rather
 * than BaseActivity, so popAllActivity does not track it.
 */
package com.welvatro.huashiedu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.adapter.SplashAdapter;

import java.util.ArrayList;

/**
 * 首次启动的引导页，最后一页点击进入主页
 */
public class SplashActivity extends Activity {

    private ViewPager mViewPager;
    private TextView mTxtEnter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Declared final because the page listener below captures it to find the last index.
        final ArrayList<Integer> list = new ArrayList<>();
        list.add(R.mipmap.pic_guide_1);
        list.add(R.mipmap.pic_guide_2);
        list.add(R.mipmap.pic_guide_3);
        SplashAdapter adapter = new SplashAdapter(this);
        adapter.setList(list);

        mViewPager = findViewById(R.id.viewpager_splash);
        mTxtEnter = findViewById(R.id.tv_splash_enter);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages, only position 2 shows the button; swiping back to 0 or 1 hides
                // it again.
                mTxtEnter.setVisibility(position == list.size() - 1 ? View.VISIBLE : View.GONE);
            }
        });
        mTxtEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                // Finishing here keeps Back from returning to the guide.
                finish();
            }
        });
    }
}
