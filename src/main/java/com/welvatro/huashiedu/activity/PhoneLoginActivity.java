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
 * 短信登录：手机号和验证码（scope "login"）经register登录，新手机号同时注册
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImageClose;
    private EditText mEditPhone;
    private EditText mEditCode;
    private TimingView mTxtCode;
    private TextView mTxtCommit;
    private String mPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        mImageClose = (ImageView) findViewById(R.id.image_phone_login_close);
        mEditPhone = (EditText) findViewById(R.id.edit_phone_login_phone);
        mEditCode = (EditText) findViewById(R.id.edit_phone_login_code);
        mTxtCode = (TimingView) findViewById(R.id.tv_phone_login_code);
        mTxtCommit = (TextView) findViewById(R.id.tv_phone_login_commit);
        mImageClose.setOnClickListener(this);
        mTxtCode.setOnClickListener(this);
        mTxtCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_phone_login_close:
                finish();
                break;
            case R.id.tv_phone_login_code:
                mPhone = mEditPhone.getText().toString();
                if (TextUtils.isEmpty(mPhone)) {
                    MyToast.showToast("请输入手机号", this);
                    return;
                }
                getVeriCode();
                break;
            case R.id.tv_phone_login_commit:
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
                register(code);
                break;
        }
    }

    public void getVeriCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mPhone);
        params.put("scope", "login");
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

    public void register(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mPhone);
        params.put("code", code);
        MyBasePresenter.getInstance(this).progressShow(true, "正在登录...").addRequestParams(params).register(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean bean) {
                // 没有密码，不保存登录信息
                Global.USERINFOMAP = (Map<String, Object>) bean.data;
                new RongUtils(PhoneLoginActivity.this).init();
                if (LoginActivity.LOGIN_CONTEXT != null) {
                    ((Activity) LoginActivity.LOGIN_CONTEXT).finish();
                }
                finish();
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
