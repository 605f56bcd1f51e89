/*
 * Changes the phone number of the logged-in account. The code button checks that a phone is
 * entered, requests a verification code with scope "bind" and starts the countdown on success;
 * confirm checks both fields and posts phone and code. On success the old username and password
 * are read from Global.USERINFOMAP, the map is replaced with the response data, and the stored
 * login details are rewritten with the new number before the screen closes. Unlike
 * BindingPhoneActivity, no connect_id is sent and no other screen is finished.
 */
package com.welvatro.huashiedu.activity;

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
import com.welvatro.huashiedu.view.TimingView;
import com.welvatro.huashiedu.view.TopBarView;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView mTopBarView;
    private EditText mEditPhone;
    private EditText mEditCode;
    private TimingView mTimingCode;
    private TextView mTxtConfirm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        initView();
    }

    private void initView() {
        mTopBarView = findViewById(R.id.topbar_change_phone);
        mTopBarView.setTitle("修改手机");
        mEditPhone = findViewById(R.id.edit_change_phone);
        mEditCode = findViewById(R.id.edit_change_phone_code);
        mTimingCode = findViewById(R.id.tv_change_phone_code);
        mTxtConfirm = findViewById(R.id.tv_change_phone_confirm);
        mTimingCode.setOnClickListener(this);
        mTxtConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_phone_code:
                // Requesting a code needs only the phone field; the code field is checked only on
                // confirm.
                String mobile = mEditPhone.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    MyToast.showToast("手机号不能为空", this);
                    return;
                }
                getVeriCode(mobile);
                break;
            case R.id.tv_change_phone_confirm:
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
        map.put("scope", "bind");
        MyBasePresenter.getInstance(this)
                .progressShow(false, "")
                .addRequestParams(map)
                .getVeriCode(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // The countdown starts only after the server accepts the request.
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

    /**
     * mobile is final so the success callback can pass it to updateLoginUserInfo.
     */
    public void changeBindPhone(final String mobile, String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("code", code);
        MyBasePresenter.getInstance(this)
                .progressShow(true, "正在验证...")
                .addRequestParams(map)
                .changeBindPhone(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // Both values are read from the old map before the next lines replace it;
                        // a null USERINFOMAP here would throw NullPointerException.
                        String username = (String) Global.USERINFOMAP.get("username");
                        String password = (String) Global.USERINFOMAP.get("password");
                        Global.USERINFOMAP = (Map) bean.data;
                        // Stored login details are rewritten only when both old values are
                        // non-empty, using the new mobile with the old password; username is only
                        // checked, not reused.
                        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                            Global.updateLoginUserInfo(ChangePhoneActivity.this, mobile, password);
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
