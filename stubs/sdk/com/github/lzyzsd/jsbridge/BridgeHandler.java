// Stands in for the jsbridge library's BridgeHandler: native code a page runs by name through BridgeWebView.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
