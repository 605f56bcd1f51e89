/*
 * Holds a string-to-string data map passed from an H5 page.
 */
package com.welvatro.huashiedu.bean;

import java.util.Map;

/**
 * 打开网页-h5传过来的js方法
 */
public class DalnorenJsBean {
    public Map<String,String> data;
}
