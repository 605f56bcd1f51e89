/*
 * Holds a login's access token, openid, nickname, avatar URL and sex fields.
 */
package com.welvatro.huashiedu.bean;

import java.io.Serializable;

public class WeiXinLoginReturnBean implements Serializable{
    public String access_token;
    public String openid;
    public String nickname;
    public String headimgurl;
    public String sex;
}
