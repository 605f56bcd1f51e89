/*
 * Gson target for bridge messages naming a screen, an id and properties.
 */
package com.welvatro.huashiedu.bean;

import java.io.Serializable;
import java.util.Map;

public class NativeCallBackDataBean implements Serializable{
    public Map<String,Object> property;
    public String classname;
    public String id;
}
