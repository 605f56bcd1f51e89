/*
 * Plain holder for a response: integer code, message text and an untyped data payload.
 */
package com.dalnoren.jasonnetlibs.data;

public class BaseDataBean {
    public int code;
    public String msg;
    public Object data;
}
