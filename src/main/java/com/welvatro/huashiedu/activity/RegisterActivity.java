/*
 * Drives a chain of three requests. Tapping the code button sends getVeriCode. Tapping commit
 * validates the phone and code; commit then checks the password and calls checkoutVeriCode.
 * Success there triggers registerByPhonePwd, whose success calls loggedIn and saves the
 * credentials. Each step starts only from the previous step's onSuccess, and the failure and error
 * callbacks start nothing further. Subclasses change the behavior through mScope, by overriding
 * commit, and by reusing loggedIn.
 */
package com.welvatro.huashiedu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.dalnoren.jasonnetlibs.utils.MyToast;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.utils.RongUtils;
import com.welvatro.huashiedu.view.TimingView;

import java.util.HashMap;
import java.util.Map;

/**
 * 新用户注册：先验证短信验证码（scope "register"），再以手机号和密码注册并登录
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImageClose;
    private EditText mEditPhone;
    private EditText mEditCode;
    protected EditText mEditPwd;
    private TimingView mTxtCode;
    protected TextView mTxtCommit;
    protected String mPhone = "";
    private String mPassword = "";
    /**
     * getVeriCode sends this as the scope; subclasses may overwrite it before use.
     */
    protected String mScope = "register";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mImageClose = findViewById(R.id.image_register_close);
        mEditPhone = findViewById(R.id.edit_register_phone);
        mEditCode = findViewById(R.id.edit_register_code);
        mEditPwd = findViewById(R.id.edit_register_pwd);
        mTxtCode = findViewById(R.id.tv_register_code);
        mTxtCommit = findViewById(R.id.tv_register_commit);
        mImageClose.setOnClickListener(this);
        mTxtCode.setOnClickListener(this);
        mTxtCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_register_close:
                finish();
                break;
            case R.id.tv_register_code:
                mPhone = mEditPhone.getText().toString();
                if (TextUtils.isEmpty(mPhone)) {
                    MyToast.showToast("请输入手机号", this);
                    return;
                }
                getVeriCode();
                break;
            case R.id.tv_register_commit:
                // The phone is re-read here, so an edit made after requesting the code is what
                // gets verified.
                mPhone = mEditPhone.getText().toString();
                if (TextUtils.isEmpty(mPhone)) {
                    MyToast.showToast("请输入手机号", this);
                    return;
                }
                String code = mEditCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    MyToast.showToast("请输入验证码", this);
                    return;
                }
                // Phone and code are checked here for every page; commit adds the page-specific
                // checks.
                commit(code);
                break;
        }
    }

    /**
     * The password must be non-empty before verification starts; it is kept in mPassword for
     * registerByPhonePwd.
     */
    protected void commit(String code) {
        mPassword = mEditPwd.getText().toString();
        if (TextUtils.isEmpty(mPassword)) {
            MyToast.showToast("密码不能为空", this);
            return;
        }
        checkoutVeriCode(code);
    }

    public void getVeriCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mPhone);
        params.put("scope", mScope);
        MyBasePresenter.getInstance(this).progressShow(true, "正在获取...").addRequestParams(params).getVeriCode(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                mTxtCode.startTiming();
            }

            @Override
            public void onFailure(BaseDataBean data) {
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    public void checkoutVeriCode(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mPhone);
        params.put("code", code);
        // The scope is fixed to register rather than mScope. PhoneLoginActivity, which changes
        // mScope, overrides commit and never reaches this method.
        params.put("scope", "register");
        MyBasePresenter.getInstance(this).progressShow(true, "正在验证...").addRequestParams(params).checkoutVeriCode(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                // Registration is sent only after the code is accepted, using the mPhone and
                // mPassword captured at commit.
                registerByPhonePwd();
            }

            @Override
            public void onFailure(BaseDataBean data) {
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    // 验证通过的手机号设置密码注册，返回用户信息
    public void registerByPhonePwd() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mPhone);
        params.put("password", mPassword);
        MyBasePresenter.getInstance(this).progressShow(true, "正在注册...").addRequestParams(params).registerByPhonePwd(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean bean) {
                // loggedIn must run first: it replaces Global.USERINFOMAP with the response data,
                // and updateLoginUserInfo then adds the credentials to that map. In the reverse
                // order, the credentials would be lost from memory.
                loggedIn(bean);
                Global.updateLoginUserInfo(RegisterActivity.this, mPhone, mPassword);
            }

            @Override
            public void onFailure(BaseDataBean bean) {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    // 登录成功：保存用户信息，连接聊天，关闭登录页和本页
    protected void loggedIn(BaseDataBean bean) {
        // Unchecked cast: a non-Map payload throws a ClassCastException here, and a null payload
        // leaves the user logged out as far as Global.verifyLogin is concerned.
        Global.USERINFOMAP = (Map<String, Object>) bean.data;
        new RongUtils(this).init();
        // The cast below assumes LOGIN_CONTEXT holds an Activity.
        if (LoginActivity.LOGIN_CONTEXT != null) {
            ((Activity) LoginActivity.LOGIN_CONTEXT).finish();
        }
        finish();
    }
}
