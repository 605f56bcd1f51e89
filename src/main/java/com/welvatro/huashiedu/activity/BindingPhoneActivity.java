/*
 * Binds a phone number to the third-party account named by the connect_id intent extra. The code
 * button checks that a phone is entered, requests a verification code with scope "bind" and starts
 * the countdown on success. The confirm button checks phone and code, then posts them with
 * connect_id. On success the returned user map replaces Global.USERINFOMAP, RongUtils is
 * initialized, LoginActivity is finished if its static context is set, and this screen closes.
 */
package com.welvatro.huashiedu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.dalnoren.jasonnetlibs.utils.MyToast;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.utils.RongUtils;
import com.welvatro.huashiedu.view.TimingView;
import com.welvatro.huashiedu.view.TopBarView;

import java.util.HashMap;
import java.util.Map;

public class BindingPhoneActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView mTopBarView;
    private EditText mEditPhone;
    private EditText mEditCode;
    private TimingView mTimingCode;
    private TextView mTxtConfirm;
    /**
     * Holds "" only until onCreate; after that it holds the extra, which is null when the starting
     * intent did not supply it.
     */
    private String connect_id = "";//第三方账号唯一标识

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);
        connect_id = getIntent().getStringExtra("connect_id");
        initView();
    }

    private void initView() {
        mTopBarView = findViewById(R.id.topbar_binding_phone);
        mTopBarView.setTitle("绑定密保手机");
        mEditPhone = findViewById(R.id.edit_binding_phone);
        mEditCode = findViewById(R.id.edit_binding_phone_code);
        mTimingCode = findViewById(R.id.tv_binding_phone_code);
        mTxtConfirm = findViewById(R.id.tv_binding_phone_confirm);
        mTimingCode.setOnClickListener(this);
        mTxtConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Requesting a code needs only the phone field; the code field is not checked here.
            case R.id.tv_binding_phone_code:
                String mobile = mEditPhone.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    MyToast.showToast("手机号不能为空", this);
                    return;
                }
                getVeriCode(mobile);
                break;
            case R.id.tv_binding_phone_confirm:
                String phone = mEditPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    MyToast.showToast("手机号不能为空", this);
                    return;
                }
                String code = mEditCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    MyToast.showToast("验证码不能为空", this);
                    return;
                }
                changeBindPhone(phone, code);
                break;
        }
    }

    public void getVeriCode(String mobile) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        // The scope value tells the code endpoint which flow the code is for; ChangePhoneActivity
        // sends the same "bind".
        map.put("scope", "bind");
        MyBasePresenter.getInstance(this)
                .progressShow(false, "")
                .addRequestParams(map)
                .getVeriCode(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // The countdown starts only after the server accepts the request, so it
                        // does not run after a failed one.
                        mTimingCode.startTiming();
                    }

                    @Override
                    public void onError(String message) {

                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {

                    }
                });
    }

    public void changeBindPhone(String mobile, String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("code", code);
        // The third-party identifier from the intent links this phone to that login.
        map.put("connect_id", connect_id);
        MyBasePresenter.getInstance(this)
                .progressShow(true, "正在验证...")
                .addRequestParams(map)
                .changeBindPhone(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // The whole user map is replaced by the response data, and RongUtils is
                        // initialized only after that.
                        Global.USERINFOMAP = (Map) bean.data;
                        new RongUtils(BindingPhoneActivity.this).init();
                        // LoginActivity is finished through its static context, so the login
                        // screen and this one close together on success.
                        if (LoginActivity.LOGIN_CONTEXT != null) {
                            ((Activity) LoginActivity.LOGIN_CONTEXT).finish();
                        }
                        finish();
                    }

                    @Override
                    public void onError(String message) {

                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {

                    }
                });
    }
}
