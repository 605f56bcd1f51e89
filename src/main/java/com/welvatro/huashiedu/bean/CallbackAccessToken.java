/*
 * Holds the token the bridge handler returns to the page as JSON.
 */
package com.welvatro.huashiedu.bean;

import java.io.Serializable;

/**
 * 回传给h5的accessToken
 */
public class CallbackAccessToken implements Serializable{
    public String accessToken;
}
