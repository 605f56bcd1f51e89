/*
 * Runs QQ sign-in through the Tencent SDK and reports the outcome to a single
 * QQLoginCompleteListener. login() shows a progress dialog, creates the Tencent client and starts
 * authorization with the nested listener, which getIUiListener also returns. On success, the
 * openid and token are stored in fields and set on the client, then a second request fetches the
 * nickname, avatar and gender. The five collected values then go to the callback. Cancel and error
 * paths report five nulls.
 */
package com.welvatro.huashiedu.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dalnoren.jasonnetlibs.utils.MyToast;
import com.dalnoren.jasonnetlibs.view.MyProgressDialog;
import com.welvatro.huashiedu.R;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginUtils {
    /**
     * Created by login(), so getIUiListener returns null before the first login.
     */
    public QQLoginUiListener qqLoginUiListener;
    Tencent mTencent = null;
    Context mContext;

    /**
     * These start empty, are overwritten by the callbacks, and keep earlier values when a later
     * parse fails.
     */
    String openID = "";
    String accessToken = "";
    String nickName = "";
    String avatar = "";
    String gender = "";
    QQLoginCompleteListener qqlogincompletelistener = null;
    MyProgressDialog myProgressDialog;

    public interface QQLoginCompleteListener {
        void logincomplete(String openID, String accessToken, String NickName, String avatar, String gender);
    }

    public QQLoginUtils(Context context) {
        mContext = context;
        myProgressDialog = new MyProgressDialog(mContext);

    }

    public QQLoginUtils login() {
        // This replaces the dialog from the constructor, and each of the three outer callbacks
        // cancels it.
        myProgressDialog = MyProgressDialog.show(mContext, mContext.getResources().getString(R.string.logining), true, true);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
        qqLoginUiListener = new QQLoginUiListener();
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        mTencent.login((Activity) mContext, "all", qqLoginUiListener);

        return this;
    }

    public IUiListener getIUiListener() {
        return qqLoginUiListener;
    }

    public void setQQLoginCompleteListener(QQLoginCompleteListener l) {
        qqlogincompletelistener = l;
    }

    /**
     * Null arguments signal a cancel or failure; nothing happens when no listener is set.
     */
    private void logincomplete(String OpenID, String AccessToken, String NickName, String Avatar, String Gender) {
        if (qqlogincompletelistener != null) {
            qqlogincompletelistener.logincomplete(OpenID, AccessToken, NickName, Avatar, Gender);
        }
    }

    class QQLoginUiListener implements IUiListener{

        @Override
        public void onCancel() {
            myProgressDialog.cancel();
            MyToast.showToast("取消授权",mContext);
            logincomplete(null, null, null, null, null);
        }

        @Override
        public void onComplete(Object response) {
            myProgressDialog.cancel();
            // A missing key throws JSONException, which is only printed; the token setup is then
            // skipped and the fields keep their earlier values.
            JSONObject jsonResponse = (JSONObject) response;
            try {
                openID = jsonResponse.getString("openid");
                accessToken = jsonResponse.getString("access_token");
                String expires = jsonResponse.getString("expires_in");
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(accessToken, expires);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The profile request runs only when the session counts as valid; otherwise no
            // callback is made at all.
            if (mTencent != null && mTencent.isSessionValid()) {
                if (response != null) {
                    IUiListener listener = new IUiListener() {
                        @Override
                        public void onCancel() {
                            logincomplete(null, null, null, null, null);
                        }

                        @Override
                        public void onComplete(Object response) {
                            JSONObject jsonResponse = (JSONObject) response;
                            try {
                                Log.e("QQ登录后返回", jsonResponse.toString());
                                nickName = jsonResponse.getString("nickname");
                                avatar = jsonResponse.getString("figureurl_qq_2");
                                gender = jsonResponse.getString("gender");

                                // Gender arrives as Chinese text and is mapped to a code: 男 gives
                                // "1", 女 gives "2", and anything else gives "0".
                                if ("男".equals(gender)) {
                                    gender = "1";
                                } else if ("女".equals(gender)){
                                    gender = "2";
                                } else {
                                    gender = "0";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // This is called even when parsing failed, so some values may be empty
                            // or left over from before.
                            logincomplete(openID, accessToken, nickName, avatar, gender);
                            myProgressDialog.cancel();
                        }

                        @Override
                        public void onError(UiError uiError) {
                            logincomplete(null, null, null, null, null);
                        }
                    };
                    // This uses the token just set on the client, so setOpenId and setAccessToken
                    // above must run first.
                    UserInfo info = new UserInfo(mContext, mTencent.getQQToken());
                    info.getUserInfo(listener);
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            myProgressDialog.cancel();
            // Only this error code shows a message; every error notifies the listener.
            if(uiError.errorCode == 110406){
                MyToast.showToast("测试阶段，该qq号未获得授权，请联系管理员",mContext);
            }
            logincomplete(null, null, null, null, null);
        }
    }

}
