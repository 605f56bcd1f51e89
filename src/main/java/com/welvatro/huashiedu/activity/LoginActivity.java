/*
 * Signs a user in with phone and password, or through WeChat or QQ. On a direct login it stores
 * the returned user info in Global.USERINFOMAP, initialises RongUtils and closes. Clicks arrive in
 * onClick; the password path checks both fields, keeps them in mUsername and mPassword, and calls
 * login. In the third-party flows, a helper hands back a WeChat string or QQ openid and token, and
 * the overloaded wxLogin and qqLogin send these to the server. A response carrying connect_id
 * opens BindingPhoneActivity with that id; otherwise the user is logged in directly.
 * onActivityResult forwards results to the Tencent SDK for QQ, and onDestroy unregisters the
 * WeChat helper and clears LOGIN_CONTEXT.
 */
package com.welvatro.huashiedu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.dalnoren.jasonnetlibs.utils.MyToast;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.utils.QQLoginUtils;
import com.welvatro.huashiedu.utils.RongUtils;
import com.welvatro.huashiedu.utils.WeiXinLoginUtils;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImageWeixin, mImageQQ, mImageClose, mImageHideShowPwd;
    private EditText mEditUsername, mEditPwd;
    private TextView mTxtForget, mTxtLogin, mTxtSms, mTxtRegister, mTxtForgetPwd;
    private WeiXinLoginUtils weiXinLoginUtils;//微信登录
    private QQLoginUtils qqLoginUtils;//qq登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The input method manager is fetched here because each success callback uses it to hide
        // the keyboard before finishing.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.activity_login);
        // Points the static reference at this instance; onDestroy clears it.
        LOGIN_CONTEXT = this;
        initView();
    }

    private void initView() {
        mImageClose = findViewById(R.id.image_login_close);
        mImageHideShowPwd = findViewById(R.id.image_login_hide_show_pwd);
        mImageWeixin = findViewById(R.id.image_login_weixin);
        mImageQQ = findViewById(R.id.image_login_qq);
        mEditUsername = findViewById(R.id.edit_login_phone);
        mEditPwd = findViewById(R.id.edit_login_pwd);
        mTxtForget = findViewById(R.id.tv_login_forget_pwd);
        mTxtLogin = findViewById(R.id.tv_login);
        mTxtSms = findViewById(R.id.tv_login_sms);
        mTxtRegister = findViewById(R.id.tv_login_new_user);
        mTxtForgetPwd = findViewById(R.id.tv_login_forget_pwd);

        mImageClose.setOnClickListener(this);
        mImageHideShowPwd.setOnClickListener(this);
        mTxtForget.setOnClickListener(this);
        mTxtSms.setOnClickListener(this);
        mTxtRegister.setOnClickListener(this);
        mTxtForgetPwd.setOnClickListener(this);
        mTxtLogin.setOnClickListener(this);
        mImageWeixin.setOnClickListener(this);
        mImageQQ.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_login_close:
                finish();
                break;
            case R.id.image_login_hide_show_pwd:
                // The flag is false while the password is masked. The first tap shows plain text
                // with the "show" icon, and each later tap flips back.
                if (!isHdieShowChecked) {
                    mEditPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mImageHideShowPwd.setImageResource(R.mipmap.pic_login_reg_show);
                } else {
                    mEditPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mImageHideShowPwd.setImageResource(R.mipmap.pic_login_reg_hide);
                }
                isHdieShowChecked = !isHdieShowChecked;
                break;
            case R.id.image_login_qq:
                qqLogin();
                break;
            case R.id.image_login_weixin:
                wxLogin();
                break;
            case R.id.tv_login:
                // Both values are kept in fields because login() builds its request from them and,
                // on success, saves them through Global.updateLoginUserInfo.
                mUsername = mEditUsername.getText().toString();
                if (TextUtils.isEmpty(mUsername)) {
                    MyToast.showToast("请输入手机号", this);
                    return;
                }
                // The password is read only after the phone check passes, so an empty phone number
                // shows just the phone toast.
                mPassword = mEditPwd.getText().toString();
                if (TextUtils.isEmpty(mPassword)) {
                    MyToast.showToast("请输入密码", this);
                    return;
                }
                login();//登录
                break;
            case R.id.tv_login_forget_pwd://忘记密码
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.tv_login_new_user://新用户
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_login_sms://短信登陆
                startActivity(new Intent(this, PhoneLoginActivity.class));
                break;
        }
    }

    /**
     * These fields hold the last values that passed the checks in onClick. They start empty until
     * the login button is tapped.
     */
    private String mUsername = "";
    private String mPassword = "";
    /**
     * false means the password field is masked; onClick flips it on each tap of the eye icon.
     */
    private boolean isHdieShowChecked = false;

    private InputMethodManager imm = null;

    @SuppressWarnings("unchecked")
    public void login() {
        HashMap<String, String> map = new HashMap<>();
        map.put("username", mUsername);
        map.put("password", mPassword);
        MyBasePresenter.getInstance(this)
                .progressShow(true, "正在登录...")
                .addRequestParams(map)
                .login(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // The whole user-info map is replaced by the response data before
                        // credentials are saved and RongUtils is initialised.
                        Global.USERINFOMAP = (Map<String, Object>) bean.data;
                        Global.updateLoginUserInfo(LoginActivity.this, mUsername, mPassword);
                        new RongUtils(LoginActivity.this).init();
                        // The keyboard is hidden before finish so it does not stay on screen after
                        // this activity closes.
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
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

    //微信登陆
    public void wxLogin() {
        // The WeChat helper is created once and reused on later taps, and onDestroy unregisters
        // it.
        if (weiXinLoginUtils == null) {
            weiXinLoginUtils = new WeiXinLoginUtils(this);
        }
        weiXinLoginUtils.login().setWXLoginCompleteListener(new WeiXinLoginUtils.WXLoginCompleteListener() {
            @Override
            public void logincomplete(String userInfo) {
                // The string handed back by the WeChat helper is sent to the server as the "code"
                // parameter.
                wxLogin("wechat", userInfo);
            }
        })
                .setWXLoginFailureListener(new WeiXinLoginUtils.WXLoginFailureListener() {
                    @Override
                    public void loginfailure() {
                        Log.e("登录失败", "微信登录失败");
                    }
                });
    }

    //qq登陆
    public void qqLogin() {
        // A new QQ helper replaces any earlier one on each tap, and onActivityResult forwards
        // results to the listener of the latest one.
        qqLoginUtils = new QQLoginUtils(this);
        qqLoginUtils.login().setQQLoginCompleteListener(new QQLoginUtils.QQLoginCompleteListener() {
            @Override
            public void logincomplete(String openid, String access_token, String nickname, String headimgurl, String sex) {
                // Without an openid or access token, no request is sent.
                if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(access_token))
                    return;
                qqLogin("qq", openid, access_token, nickname, headimgurl, sex);//将数据传给后台
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Tencent SDK only after a QQ login has been started at least
        // once.
        if (qqLoginUtils != null) Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginUtils.getIUiListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is cleared only if it still points to this instance, so a newer
        // LoginActivity's reference survives the older one's destruction.
        if (LOGIN_CONTEXT == this) LOGIN_CONTEXT = null;
        if (weiXinLoginUtils != null) {
            weiXinLoginUtils.unregisterReceiver();
        }
    }

    // 微信登录
    @SuppressWarnings("unchecked")
    public void wxLogin(String client, String code) {
        // client selects the login platform on the server; the no-argument wxLogin passes
        // "wechat".
        HashMap<String, String> map = new HashMap<>();
        map.put("client", client);
        map.put("code", code);
        MyBasePresenter.getInstance(this)
                .progressShow(true, "正在登录...")
                .addRequestParams(map)
                .wxLogin(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        Map<String, Object> data = (Map<String, Object>) bean.data;
                        // The check is on the key's value: a missing or null connect_id counts as
                        // an account already bound, and the data becomes the user info.
                        if (data.get("connect_id") == null) {//以前绑定过手机号,直接登录
                            Global.USERINFOMAP = data;
                            new RongUtils(LoginActivity.this).init();
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            finish();
                        } else {//未绑定，跳转到绑定界面
                            // The id may arrive as a double. For example, 12.0 becomes the text
                            // "12.0", which parses and truncates to 12 and is sent as "12".
                            String connect_id = (int) Double.parseDouble(data.get("connect_id") + "") + "";
                            // This branch does not finish the activity, so leaving the binding
                            // screen returns to this login screen.
                            Intent intent = new Intent(LoginActivity.this, BindingPhoneActivity.class);
                            intent.putExtra("connect_id", connect_id);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(String message) {
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {
                    }
                });

    }

    //qq登陆
    @SuppressWarnings("unchecked")
    public void qqLogin(String client, String openid, String access_token, String nickname, String headimgurl, String sex) {
        HashMap<String, String> map = new HashMap<>();
        map.put("client", client);
        map.put("openid", openid);
        map.put("access_token", access_token);
        map.put("nickname", nickname);
        // The QQ profile fields are renamed for the server: headimgurl is sent as "avatar" and sex
        // as "gender".
        map.put("avatar", headimgurl);
        map.put("gender", sex);
        MyBasePresenter.getInstance(this)
                .progressShow(true, "正在登录...")
                .addRequestParams(map)
                .qqLogin(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        Map<String, Object> data = (Map<String, Object>) bean.data;
                        // The connect_id handling matches the WeChat path: a null value logs in
                        // directly, and any other value, truncated to an integer string, opens the
                        // binding screen.
                        if (data.get("connect_id") == null) {//以前绑定过手机号,直接登录
                            Global.USERINFOMAP = data;
                            new RongUtils(LoginActivity.this).init();
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            finish();
                        } else {//未绑定，跳转到绑定界面
                            String connect_id = (int) Double.parseDouble(data.get("connect_id") + "") + "";
                            Intent intent = new Intent(LoginActivity.this, BindingPhoneActivity.class);
                            intent.putExtra("connect_id", connect_id);
                            startActivity(intent);
                        }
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
     * Holds the most recently created LoginActivity. It is assigned in onCreate and cleared when
     * that activity is destroyed.
     */
    public static Context LOGIN_CONTEXT;//登陆的Context
}
