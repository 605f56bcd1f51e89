// Stand-in for the QQ SDK's session: openid, access token, its expiry, and the answer of the last login.
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {
    private String openId;
    private String accessToken;
    private long expiresAt;
    private JSONObject loginResponse;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String token, String expiresInSeconds) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
    }

    public boolean isSessionValid() {
        return openId != null && !openId.isEmpty() && accessToken != null && !accessToken.isEmpty()
                && System.currentTimeMillis() < expiresAt;
    }

    public JSONObject getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(JSONObject loginResponse) {
        this.loginResponse = loginResponse;
    }
}
