/*
 * Gson target for the page's right-bar setup: a callback name plus a button title and image.
 */
package com.welvatro.huashiedu.bean;

import java.io.Serializable;

/**
 * 网页右侧的配置文件
 */

public class RightMenuConfigBean implements Serializable {
    public String callback;
    public Config btn;
    public class Config implements Serializable{
        public String title;
        public String img;
    }
}
