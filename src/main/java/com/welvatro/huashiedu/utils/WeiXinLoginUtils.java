/*
 * Sends a WeChat authorization request with scope snsapi_userinfo and waits for the code on a
 * local broadcast under WX_LOGIN_ACTION. login() registers the receiver once and then sends the
 * request. The receiver passes a non-empty code to the complete listener and treats a missing one
 * as failure. A request WeChat will not take fails on the next message loop turn instead. The
 * receiver stays registered across calls until unregisterReceiver, so callers chain the setters
 * after login() and unregister when done.
 */
package com.welvatro.huashiedu.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：向微信请求授权code，code由wxapi.WXEntryActivity以本地广播送回
 */
public class WeiXinLoginUtils {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_LOGIN_ACTION = "weixin_login_code";
    private Context mContext;
    private IWXAPI mWXApi;
    private DalnorenBroadcastUtils mReceiver;
    private WXLoginCompleteListener mCompleteListener;
    private WXLoginFailureListener mFailureListener;

    public interface WXLoginCompleteListener {
        void logincomplete(String code);
    }

    public interface WXLoginFailureListener {
        void loginfailure();
    }

    public WeiXinLoginUtils(Context context) {
        mContext = context;
        // The app is registered with WeChat once per instance, before any login() sends a request.
        mWXApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        mWXApi.registerApp(WX_APP_ID);
    }

    public WeiXinLoginUtils login() {
        // Only the first call registers a receiver; later calls reuse it, so repeated logins on
        // one instance do not get duplicate callbacks.
        if (mReceiver == null) {
            mReceiver = new DalnorenBroadcastUtils(mContext);
            mReceiver.receiveBroadcast(WX_LOGIN_ACTION).setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
                @Override
                public void receiveReturn(Intent intent) {
                    Bundle bundle = intent.getBundleExtra("data");
                    String code = bundle == null ? null : bundle.getString("code");
                    if (!TextUtils.isEmpty(code)) {
                        if (mCompleteListener != null) mCompleteListener.logincomplete(code);
                    } else {
                        loginFailure();
                    }
                }
            });
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // sendReq returns false when the request cannot be handed to WeChat. new Handler() binds
        // to the calling thread's Looper, so login() must run on a thread that has one, such as
        // the main thread.
        if (!mWXApi.sendReq(req)) {
            // 监听在login()之后才设置
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    loginFailure();
                }
            });
        }
        return this;
    }

    private void loginFailure() {
        if (mFailureListener != null) mFailureListener.loginfailure();
    }

    public WeiXinLoginUtils setWXLoginCompleteListener(WXLoginCompleteListener l) {
        mCompleteListener = l;
        return this;
    }

    public void setWXLoginFailureListener(WXLoginFailureListener l) {
        mFailureListener = l;
    }

    public void unregisterReceiver() {
        if (mReceiver != null) {
            // Clearing the field makes the next login() register a fresh receiver.
            mReceiver.unregisterBroadcast();
            mReceiver = null;
        }
    }
}
