// Stand-in for the QQ SDK's user profile request: answers the profile the QQ app returned with the login.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject login = token.getLoginResponse();
        if (!token.isSessionValid() || login == null || !login.has("nickname")) {
            listener.onError(new UiError(-1, "no valid QQ session"));
            return;
        }
        try {
            // Only these three keys come back, while the QQ SDK's answer holds the full profile.
            listener.onComplete(new JSONObject(login, new String[]{"nickname", "figureurl_qq_2", "gender"}));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage()));
        }
    }
}
