/*
 * Confirms the account by a verification code, then forwards the user to either the change-phone
 * or the change-password screen. The caller picks the destination with the "action" intent extra,
 * and the account's mobile number is shown from the global user-info map. Tapping the code view
 * calls getVeriCodeByAccount, which starts the view's countdown once the request succeeds. Tapping
 * next checks the typed code and calls veriCodeByAccount, whose success callback routes on
 * mAction.
 */
package com.welvatro.huashiedu.activity;

import android.content.Intent;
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

public class CheckPhoneActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView mTopBarView;
    private TextView mTxtPhone;
    private TextView mTxtNext;
    /**
     * The "phone" default is overwritten in onCreate by the intent extra. If the extra is absent
     * the field becomes null, and neither branch of the verification success callback matches, so
     * no screen is started.
     */
    private String mAction = "phone";

    private EditText mEditPhoneCode;
    private TimingView mTimingCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_phone);
        mAction = getIntent().getStringExtra("action");
        initView();
    }

    private void initView() {

        mTopBarView = findViewById(R.id.topbar_check_phone);
        mTopBarView.setTitle("账户安全");
        mTxtPhone = findViewById(R.id.tv_check_phone_phone);
        mTxtNext = findViewById(R.id.tv_check_phone_next);

        mEditPhoneCode = findViewById(R.id.edit_check_phone_code);
        mTimingCode = findViewById(R.id.tv_check_phone_code);
        mTimingCode.setOnClickListener(this);

        mTxtNext.setOnClickListener(this);
        // Appending an empty string turns the map value into text whatever its type, including a
        // missing entry.
        mTxtPhone.setText(Global.USERINFOMAP.get("mobile") + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_phone_code://获取验证码
                getVeriCodeByAccount();
                break;

            case R.id.tv_check_phone_next://下一步
                String code = mEditPhoneCode.getText().toString();
                // An empty code stops here with a toast, so the verification request is only sent
                // with some input.
                if (TextUtils.isEmpty(code)) {
                    MyToast.showToast("验证码不能为空", this);
                    return;
                }

                veriCodeByAccount(code);

                break;
        }
    }

    /**
     * Sends an empty parameter map of its own. The countdown on the code view is started only
     * inside the success callback, so a failed or erroring request leaves the view as it was.
     */
    public void getVeriCodeByAccount() {
        HashMap<String, String> map = new HashMap<>();
        MyBasePresenter.getInstance(this)
                .progressShow(true, "正在获取...")
                .addRequestParams(map)
                .getVeriCodeByAccount(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        mTimingCode.startTiming();
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {

                    }

                    @Override
                    public void onError(String error) {

                    }
                });
    }


    /**
     * Submits the typed code under the key "code", with a progress dialog. Navigation happens only
     * on success.
     */
    public void veriCodeByAccount(String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        MyBasePresenter.getInstance(this)
                .progressShow(true, "正在验证...")
                .addRequestParams(map)
                .veriCodeByAccount(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // Each branch opens its target screen and finishes this one, so pressing
                        // back from the target does not return to the verification step.
                        if ("phone".equals(mAction)) {
                            Intent intent = new Intent(CheckPhoneActivity.this, ChangePhoneActivity.class);
                            startActivity(intent);
                            finish();
                        } else if ("pwd".equals(mAction)) {
                            Intent intent = new Intent(CheckPhoneActivity.this, ChangePwdActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {

                    }

                    @Override
                    public void onError(String error) {

                    }
                });
    }
}
