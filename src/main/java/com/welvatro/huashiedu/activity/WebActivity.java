/*
 * Hosts a RefreshWebView that loads the URL passed in the "url" intent extra and reflects page
 * events in the top bar. The view's title callback sets the bar's title. Its right-menu callback
 * places an icon button one second later, and a tap on that button runs the page-supplied callback
 * script through loadJs. onDestroy calls the view's unRegisterBroadcast.
 */
package com.welvatro.huashiedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.bean.RightMenuConfigBean;
import com.welvatro.huashiedu.utils.GlideApp;
import com.welvatro.huashiedu.view.RefreshWebView;
import com.welvatro.huashiedu.view.TopBarView;

public class WebActivity extends BaseActivity {
    private RefreshWebView mWebView;
    private String mUrl = "";
    private TopBarView mTopBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Null when the extra is absent; the value goes to loadUrl unchanged at the end of
        // initView.
        mUrl = getIntent().getStringExtra("url");
        initView();
    }

    private void initView() {
        mTopBarView = findViewById(R.id.topbar_my_webview);
        mWebView = findViewById(R.id.view_my_webview);
        mWebView.setOnTitleListener(new RefreshWebView.SettingTitleListener() {
            @Override
            public void setTitle(String title) {
                mTopBarView.setTitle(title);
            }
        });
        mWebView.setOnRightMenuConfigListener(new RefreshWebView.OnRightMenuConfig() {

            @Override
            public void rightConfig(final RightMenuConfigBean callBackData) {
                // configRightMenu runs 1000 ms after the callback, through a Handler bound to the
                // looper of the thread that ran the callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        configRightMenu(callBackData);
                    }
                }, 1000);

            }

        });
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void configRightMenu(RightMenuConfigBean config) {
        String icon = config.btn.img;
        String title = config.btn.title;
        final String callback = config.callback;

        // Only a non-empty icon adds a button; with no icon the top bar is left unchanged.
        if (!TextUtils.isEmpty(icon)) {
            ImageView imageView = new ImageView(this);
            // Both sides are Global.dipTopx(this, 40); the padding of dipTopx(this, 10) on each
            // side shrinks the drawn image inside that box.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Global.dipTopx(this, 40), Global.dipTopx(this, 40));
            imageView.setLayoutParams(layoutParams);
            try {
                GlideApp.with(this).load(icon)
                        .error(R.mipmap.pic_default_icon)
                        .placeholder(R.mipmap.pic_default_icon)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap hands the page's callback string to loadJs, so the page decides what
                    // the button does.
                    mWebView.loadJs(callback);
                }
            });
            int padding = Global.dipTopx(this, 10);
            imageView.setPadding(padding,padding,padding,padding);
            mTopBarView.setRightView(imageView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view's broadcast registration when the screen is destroyed.
        mWebView.unRegisterBroadcast();
    }
}
