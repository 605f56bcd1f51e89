/*
 * Shows the launch picture, then walks the app through a fixed startup chain before opening the
 * next screen. A worker thread started by init loads the saved login info and screen sizes and
 * pauses, then posts to mHandler on the main thread. mHandler records whether this is the first
 * launch and starts OAUTH2. OAUTH2 requests a signed access token and stores it encrypted, then
 * fetchAllCategoryList builds the global category list. It then runs login, autoLogin or clears
 * the saved login; every branch that gets that far ends in initMain, while a failed token or
 * category request shows a toast and finishes. The fields mUsername, mPassword, first and isFirst
 * carry state between these steps.
 */
package com.welvatro.huashiedu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.encrypt.EncryptDecryptUtil;
import com.dalnoren.jasonnetlibs.encrypt.SHA256Util;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.dalnoren.jasonnetlibs.utils.MyToast;
import com.dalnoren.jasonnetlibs.utils.SerializeUtil;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.bean.CourseCategoryItemBean;
import com.welvatro.huashiedu.utils.CityJsonDatauUtil;
import com.welvatro.huashiedu.utils.GetStartBGUtils;
import com.welvatro.huashiedu.utils.RongUtils;
import com.welvatro.huashiedu.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *  APP启动UI
 */

public class StartActivity extends Activity {

    /**
     * Filled on the worker thread from the saved login map; both stay empty when nothing was
     * saved, and fetchAllCategoryList picks the login path from them.
     */
    private String mUsername = "", mPassword = "";
    /**
     * Set to "1" on first launch and "0" otherwise in mHandler; OAUTH2 both signs it and sends it
     * as the install parameter.
     */
    private String isFirst="";
    private ImageView mImageBG;
    /**
     * Starts true and is overwritten from preferences in mHandler; initMain reads it to choose
     * between SplashActivity and MainActivity.
     */
    private boolean first=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);

        mImageBG = findViewById(R.id.image_start_bg);
        APPAplication.app.addActivity(this);

        //加载开屏背景图片
        GetStartBGUtils getStartBGUtils = new GetStartBGUtils(StartActivity.this);
        // init runs only inside this callback, after the background is set, so the whole startup
        // chain waits for the picture loader; an empty path falls back to the bundled image.
        getStartBGUtils.getStartPicListener(new GetStartBGUtils.GetStartPic() {
            @Override
            public void getstartpic(String path) {
                if(TextUtils.isEmpty(path)){
                    mImageBG.setImageDrawable(getResources().getDrawable(R.mipmap.pic_start_bg));
                }else {
                    Drawable drawable = Drawable.createFromPath(path);
                    mImageBG.setImageDrawable(drawable);
                }
                init();
            }
        });
        getStartBGUtils.loadPic();

    }

    /**
     * 数据初始化
     */
    private void init() {
        new Thread() {
            public void run() {
                super.run();

                // Returns null when no login info was saved, which leaves mUsername and mPassword
                // empty.
                Global.USERINFOMAP = (Map<String, Object>) SerializeUtil.readSerializeData(StartActivity.this,
                        "com_welvatro_huashiedu_login_info_dir");
                if (null != Global.USERINFOMAP) {
                    mUsername = (String) Global.USERINFOMAP.get("username");
                    mPassword = (String) Global.USERINFOMAP.get("password");
                }
                Global.SDK_VERSION = Global.getAndroidSDKVersion();
                Global.getScreenWH(StartActivity.this);
                Global.getStatusBarHeight(StartActivity.this);
                Global.getNavigationBarHeight(StartActivity.this);
                Global.mStatusBarHeight = StatusBarUtil.getStatusBarHeight(StartActivity.this);

                //初始化城市JSON
                CityJsonDatauUtil mCityJsonDatauUtil = new CityJsonDatauUtil();
                mCityJsonDatauUtil.getCityJson(StartActivity.this);
                // The two-second pause comes after the loading work, so the launch picture stays
                // up for the loading time plus two seconds.
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The message carries nothing; its arrival only moves control back to the main
                // thread through mHandler.
                Message msg = new Message();
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Built during field initialization on the main thread, so handleMessage runs there, where the
     * preference read and the network requests start.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SharedPreferences sp = getSharedPreferences("com.welvatro.huashiedu",MODE_PRIVATE);
            //判断是否为第一次启动

            first = sp.getBoolean("FIRST",true);
            if (first) {
                sp.edit().putBoolean("FIRST",false).commit();
                isFirst="1";
            }else{
                isFirst="0";
            }


            OAUTH2();
        }
    };

    //授权
    public void OAUTH2() {
        // Each request field is sent in params and also joined in a fixed order into the string
        // that is hashed for sign.
        String appid = "YOUR_APP_ID";
        String build = "1";
        String nonce = "F22BbfdHDcgcf7XdDW43hIAaDWgcG7B7";
        String key = "YOUR_APP_KEY";
        String os = "android";
        // SN is the fixed prefix followed by the device's Android ID.
        String SN = "comhemaapphuashiedu"
                + Settings.System.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Whole seconds since the epoch, e.g. 12345678 ms gives "12345".
        String timestamp = "" + System.currentTimeMillis() / 1000;
        // Hashed order is key, appid, build, isFirst, os, SN, timestamp, nonce; any change of
        // order or value changes sign. key is part of the hash but is not sent as a parameter.
        StringBuilder builder = new StringBuilder();
        builder.append(key);
        builder.append(appid);
        builder.append(build);
        builder.append(isFirst);
        builder.append(os);
        builder.append(SN);
        builder.append(timestamp);
        builder.append(nonce);
        String sign = SHA256Util.getSHA256StrJava(builder.toString());
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", appid);
        params.put("timestamp", timestamp);
        params.put("sn", SN);
        params.put("os", os);
        params.put("build", build);
        params.put("nonce", nonce);
        params.put("sign", sign);
        params.put("install", isFirst);
        MyBasePresenter.getInstance(this).progressShow(true,"请稍等...").addRequestParams(params).oauth2(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                // The response data must be a map holding access_token; the token is encrypted
                // before it is written to storage.
                Map<String, Object> tokenMap = (Map<String, Object>) baseDataBean.data;
                //授权码存储后再继续调用其他接口
                String token = tokenMap.get("access_token").toString();
                Object encryptedToken = EncryptDecryptUtil.encryptAccessToken(token);
                SerializeUtil.serializeData(StartActivity.this, encryptedToken, "com_welvatro_huashiedu_app_oauth_key_dir");
                //获取所有分类
                fetchAllCategoryList();
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                MyToast.showToast("授权失败，请重启APP",StartActivity.this);
                finish();
            }

            @Override
            public void onError(String message) {
                MyToast.showToast("授权失败，请重启APP",StartActivity.this);
                finish();
            }
        });
    }

    /**
     * 获取所有分类
     */
    public void fetchAllCategoryList() {
        HashMap<String, String> params = new HashMap<>();
        MyBasePresenter.getInstance(this).progressShow(false,"").addRequestParams(params).fetchCategoryList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                // Each top-level entry becomes a bean with id and name; children is filled only
                // when the entry has a non-empty children list.
                ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) baseDataBean.data;
                if (data!=null&&data.size()>0){
                    ArrayList<CourseCategoryItemBean> list = new ArrayList<CourseCategoryItemBean>();
                    for (int i = 0; i < data.size(); i++) {
                        CourseCategoryItemBean courseCategoryItemBean = new CourseCategoryItemBean();
                        courseCategoryItemBean.id = (String) data.get(i).get("id");
                        courseCategoryItemBean.name = (String) data.get(i).get("name");
                        ArrayList<Map<String, Object>> children = (ArrayList<Map<String, Object>>) data.get(i).get("children");
                        if (children!=null && children.size()>0){
                            courseCategoryItemBean.children = new ArrayList<>();
                            for (int j = 0; j < children.size(); j++) {
                                // SubItemBean is an inner class, so it needs an enclosing
                                // instance, here a throwaway CourseCategoryItemBean.
                                CourseCategoryItemBean.SubItemBean subItemBean = new CourseCategoryItemBean().new SubItemBean();
                                subItemBean.id=(String) children.get(j).get("id");
                                subItemBean.name=(String) children.get(j).get("name");
                                courseCategoryItemBean.children.add(subItemBean);
                            }
                        }
                        list.add(courseCategoryItemBean);
                    }
                    // Adds an entry with id "0" and null children at index 0, so the list is one
                    // longer than the server data: 3 categories give 4 items with this one first.
                    CourseCategoryItemBean courseCategoryItemBean = new CourseCategoryItemBean();
                    courseCategoryItemBean.id="0";
                    courseCategoryItemBean.name="全部";
                    courseCategoryItemBean.children=null;
                    list.add(0,courseCategoryItemBean);
                    Global.AllCourseCategoryList = list;

                    // Both credentials present and network up leads to login; both empty leads to
                    // autoLogin, even offline; one empty, or both present while offline, clears
                    // the saved login and goes straight to initMain.
                    if (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword) || !Global.isNetworkConnected(StartActivity.this)) {
                        if (TextUtils.isEmpty(mUsername) && TextUtils.isEmpty(mPassword)){
                            autoLogin();
                        } else {
                            Global.clearLoginUserInfo(StartActivity.this);
                            initMain();
                        }
                    } else {
                        login();
                    }
                } else {
                    // A null or empty category list is handled like a server failure: toast and
                    // finish.
                    onFailure(baseDataBean);
                }
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                MyToast.showToast("配置数据获取失败，请重启APP",StartActivity.this);
                finish();
            }

            @Override
            public void onError(String message) {
                MyToast.showToast("配置数据获取失败，请重启APP",StartActivity.this);
                finish();
            }
        });
    }



    /**
     * Requests a login without sending credentials; every outcome ends in initMain, and only
     * success stores user info and starts RongUtils first.
     */
    public void autoLogin() {
        HashMap<String, String> params = new HashMap<String, String>();
        MyBasePresenter.getInstance(this).progressShow(false, "正在登录...").addRequestParams(params).autoLogin(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                // A failed cast is caught, so startup still continues to RongUtils and initMain.
                try {
                    Global.USERINFOMAP = (Map<String, Object>) baseDataBean.data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RongUtils rongUtils = new RongUtils(StartActivity.this);
                rongUtils.init();
                initMain();
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                Global.clearLoginUserInfo(StartActivity.this);
                initMain();
            }

            @Override
            public void onError(String message) {
                Global.clearLoginUserInfo(StartActivity.this);
                initMain();
            }
        });
    }

    /**
     * Sends the saved credentials; success refreshes USERINFOMAP, saves the credentials again and
     * starts RongUtils, while failure or error clears the saved login; all three paths end in
     * initMain.
     */
    public void login() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", mUsername);
        params.put("password", mPassword);
        MyBasePresenter.getInstance(this).progressShow(false, "正在登录...").addRequestParams(params).login(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                Global.USERINFOMAP = (Map<String, Object>) baseDataBean.data;
                Global.updateLoginUserInfo(StartActivity.this, mUsername, mPassword);
                RongUtils rongUtils = new RongUtils(StartActivity.this);
                rongUtils.init();
                initMain();
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                Global.clearLoginUserInfo(StartActivity.this);
                initMain();
            }

            @Override
            public void onError(String message) {
                Global.clearLoginUserInfo(StartActivity.this);
                initMain();
            }
        });
    }

    /**
     * first holds the value read before FIRST was set to false, so it is true only on the launch
     * that wrote it; finish removes this screen from the back stack.
     */
    private void initMain() {
        if (first){
            startActivity(new Intent(StartActivity.this, SplashActivity.class));
        }else{
            startActivity(new Intent(StartActivity.this, MainActivity.class));
        }
        finish();
    }
}
