/*
 * Holds the return tag sent back by a web page callback.
 */
package com.welvatro.huashiedu.bean;

import java.io.Serializable;

/**
 * 网页回调返回的数据
 */
public class JsCallBackDataBean implements Serializable{
    public String returnTag;
}
