/*
 * Resets a forgotten password in two steps: request a verification code for a phone number, then
 * submit the phone, the code and a new password. A single onClick dispatches on view id and
 * validates the input fields before either request. The validated values are copied into mPhone,
 * mCode and mPassword, which the request methods read. The code button's countdown starts only
 * after the code request succeeds, and a successful reset closes the screen.
 */
package com.welvatro.huashiedu.activity;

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
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.view.TimingView;

import java.util.HashMap;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImageClose;
    private EditText mEditPhone;
    private EditText mEditCode;
    private EditText mEditPwd;
    private EditText mEditConfirmPwd;
    private TimingView mTxtCode;
    private TextView mTxtCommit;
    /**
     * Filled in onClick before each request. getVeriCode and forgetPassWord read these fields
     * rather than the EditTexts, so these fields must be set first.
     */
    private String mPhone = "";
    private String mCode = "";
    private String mPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initView();
    }

    private void initView() {
        mImageClose = findViewById(R.id.image_forget_pwd_close);
        mEditPhone = findViewById(R.id.edit_forget_pwd_phone);
        mEditCode = findViewById(R.id.edit_forget_pwd_code);
        mEditPwd = findViewById(R.id.edit_forget_pwd_pwd);
        mEditConfirmPwd = findViewById(R.id.edit_forget_pwd_confirm_pwd);
        mTxtCode = findViewById(R.id.tv_forget_pwd_code);
        mTxtCommit = findViewById(R.id.tv_forget_pwd_commit);

        mImageClose.setOnClickListener(this);
        mTxtCode.setOnClickListener(this);
        mTxtCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_forget_pwd_close:
                finish();
                break;
            case R.id.tv_forget_pwd_code:
                // The phone number is re-read on every click and only checked for emptiness; it is
                // not trimmed or checked for format.
                mPhone = mEditPhone.getText().toString();
                if (TextUtils.isEmpty(mPhone)) {
                    MyToast.showToast("请输入手机号", this);
                    return;
                }
                getVeriCode();
                break;
            case R.id.tv_forget_pwd_commit:
                // Checks run in a fixed order: phone, code, password, confirmation, then whether
                // the two passwords match. The first failure shows a toast and returns without
                // sending anything.
                mPhone = mEditPhone.getText().toString();
                if (TextUtils.isEmpty(mPhone)) {
                    MyToast.showToast("请输入手机号", this);
                    return;
                } else {
                    mCode = mEditCode.getText().toString();
                    if (TextUtils.isEmpty(mCode)) {
                        MyToast.showToast("请输入验证码", this);
                        return;
                    }
                    String pwd = mEditPwd.getText().toString();
                    if (TextUtils.isEmpty(pwd)) {
                        MyToast.showToast("密码不能为空", this);
                        return;
                    }
                    String confirmPwd = mEditConfirmPwd.getText().toString();
                    if (TextUtils.isEmpty(confirmPwd)) {
                        MyToast.showToast("确认密码不能为空", this);
                        return;
                    }
                    if (!pwd.equals(confirmPwd)) {
                        MyToast.showToast("两次输入的密码不一致！", this);
                        return;
                    }
                    // Assigned only after every check has passed, so forgetPassWord never sees an
                    // unmatched password.
                    mPassword = pwd;
                }
                forgetPassWord();
                break;
        }
    }

    public void getVeriCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mPhone);
        // The "forget" scope tags this code request as belonging to the password-reset flow.
        params.put("scope", "forget");
        MyBasePresenter.getInstance(this).progressShow(true, "正在获取...").addRequestParams(params).getVeriCode(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                // The countdown starts only on success, so a failed request leaves the button
                // ready to tap again.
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

    public void forgetPassWord() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mPhone);
        params.put("captcha", mCode);
        params.put("password", mPassword);
        MyBasePresenter.getInstance(this).progressShow(true, "正在获取...").addRequestParams(params).forgetPassWord(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                // Closing on success returns the user to the previous screen; on failure or error
                // the screen stays open with its input.
                finish();
            }

            @Override
            public void onFailure(BaseDataBean data) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

}
