/*
 * Lets the user set a new password and, once the server accepts it, replaces the stored login
 * password and closes the screen. onCreate inflates the layout and wires the confirm button to
 * onClick. onClick checks the two fields locally and only then calls modifyPassWord, whose success
 * callback reads the global user-info map and rewrites the saved credentials.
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
import com.welvatro.huashiedu.view.TopBarView;

import java.util.HashMap;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView mTopBarView;
    private EditText mEditPwd1;
    private EditText mEditPwd2;
    private TextView mTxtConfirm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);

        initView();
    }

    private void initView() {
        mTopBarView = findViewById(R.id.topbar_change_pwd);
        mTopBarView.setTitle("密码修改");
        mEditPwd1 = findViewById(R.id.edit_change_new_pwd_1);
        mEditPwd2 = findViewById(R.id.edit_change_new_pwd_2);
        mTxtConfirm = findViewById(R.id.tv_change_pwd_confirm);
        mTxtConfirm.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The checks run in a fixed order: first field empty, then second field empty, then
        // mismatch. Each failure shows a toast and returns, so a request is sent only when both
        // fields are non-empty and equal. For example, "abc" and "abd" pass both emptiness checks
        // and stop at the mismatch toast.
        if (v.getId() == R.id.tv_change_pwd_confirm) {
            String pwd1 = mEditPwd1.getText().toString();
            if (TextUtils.isEmpty(pwd1)) {
                MyToast.showToast("密码不能为空", this);
                return;
            }
            String pwd2 = mEditPwd2.getText().toString();
            if (TextUtils.isEmpty(pwd2)) {
                MyToast.showToast("确认密码不能为空", this);
                return;
            }
            if (!pwd1.equals(pwd2)) {
                MyToast.showToast("两次输入的密码不一致！", this);
                return;
            }
            modifyPassWord(pwd1);
        }
    }

    /**
     * Sends a one-entry parameter map keyed "password" through the shared presenter, with a
     * progress dialog. The screen closes only from the success callback.
     */
    public void modifyPassWord(final String password) {
        HashMap<String, String> map = new HashMap<>();
        map.put("password", password);
        MyBasePresenter.getInstance(this)
                .progressShow(true, "正在验证...")
                .addRequestParams(map)
                .modifyPassWord(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        String username = (String) Global.USERINFOMAP.get("username");
                        String oldPwd = (String) Global.USERINFOMAP.get("password");
                        // The saved login is rewritten only when both a username and an old
                        // password are already stored, so a user with no saved credentials does
                        // not get new ones. The username stays the same and the new password
                        // replaces the old one.
                        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(oldPwd))
                            Global.updateLoginUserInfo(ChangePwdActivity.this, username, password);
                        finish();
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
