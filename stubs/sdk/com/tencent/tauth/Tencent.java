// Stand-in for the QQ SDK: login and share ask the QQ app for a result; the result goes to the listener via onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context is ignored here, while the QQ SDK uses it when it creates its instance.
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_SHARE = 10103;
    private static Tencent instance;
    private final String appId;
    private final QQToken token = new QQToken();

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) instance = new Tencent(appId);
        return instance;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return ask(activity, new Intent(QQ_PACKAGE + ".LOGIN").putExtra("scope", scope), REQUEST_LOGIN, listener);
    }

    public int shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        return ask(activity, new Intent(QQ_PACKAGE + ".SHARE").putExtras(params), REQUEST_SHARE, listener);
    }

    private int ask(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        try {
            activity.startActivityForResult(intent.setPackage(QQ_PACKAGE).putExtra("client_id", appId), requestCode);
            return 0;
        } catch (ActivityNotFoundException e) {
            // Login and share both report error -1 at once when QQ is missing, whereas the QQ
            // SDK's login can fall back to a web login.
            listener.onError(new UiError(-1, "QQ is not installed"));
            return -1;
        }
    }

    /** Hands the QQ app's answer (extra "key_response", JSON) to the listener; false if the result is not the QQ app's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE) return false;
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        String answer = data == null ? null : data.getStringExtra("key_response");
        try {
            JSONObject response = new JSONObject(answer == null ? "{}" : answer);
            if (requestCode == REQUEST_LOGIN && instance != null) instance.token.setLoginResponse(response);
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage()));
        }
        return true;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }
}
