// Stands in for the jsbridge library's CallBackFunction: the reply side of a bridge call.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
