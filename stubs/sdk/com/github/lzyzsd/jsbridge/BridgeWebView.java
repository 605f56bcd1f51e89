// Stands in for the jsbridge library's BridgeWebView: a WebView whose page and native code call each other's handlers.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Page to native: window.nativeBridge.callNative(name, data, callbackId) runs the handler registered under
 * name; its reply goes to window.onNativeReply(callbackId, data). Native to page: callHandler(name, data, f)
 * runs window.onNativeCall(name, data) and hands f the JSON of its return value.
 */
public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(this, "nativeBridge");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction function) {
        evaluateJavascript("window.onNativeCall?onNativeCall(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data) + "):null", function::onCallBack);
    }

    /** The page's entry; JavaScript calls it off the main thread, so the handler runs on the main thread. */
    @JavascriptInterface
    public void callNative(final String handlerName, final String data, final String callbackId) {
        mMain.post(() -> {
            BridgeHandler handler = mHandlers.get(handlerName);
            if (handler != null) {
                handler.handler(data, reply -> {
                    if (callbackId != null) {
                        evaluateJavascript("window.onNativeReply&&onNativeReply(" + JSONObject.quote(callbackId)
                                + "," + JSONObject.quote(reply) + ")", null);
                    }
                });
            }
        });
    }
}
