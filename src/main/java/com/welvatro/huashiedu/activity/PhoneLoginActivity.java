/*
 * Reuses the registration page for SMS login and replaces its commit step. Instead of checking the
 * code and then registering with a password, it sends the phone and code straight to register and
 * logs in on success.
 */
package com.welvatro.huashiedu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.welvatro.huashiedu.R;

import java.util.HashMap;

/**
 * 短信登录：界面同注册页（无密码），手机号和验证码（scope "login"）经register登录，新手机号同时注册
 */
public class PhoneLoginActivity extends RegisterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set here because the field initializer has already set "register"; getVeriCode reads
        // this value on each tap.
        mScope = "login";
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_register_title)).setText("短信登录");
        // The views are found in super.onCreate, so these lines must come after it.
        mEditPwd.setVisibility(View.GONE);
        mTxtCommit.setText("登录");
    }

    @Override
    protected void commit(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mPhone);
        params.put("code", code);
        MyBasePresenter.getInstance(this).progressShow(true, "正在登录...").addRequestParams(params).register(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean bean) {
                // 没有密码，不保存登录信息
                loggedIn(bean);
            }

            @Override
            public void onFailure(BaseDataBean bean) {
            }

            @Override
            public void onError(String message) {
            }
        });
    }
}
