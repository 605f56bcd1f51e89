/*
 * Exposes the JsBridge BridgeWebView under the app's own view name, with only the constructor that
 * layout inflation calls.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * 带JS桥的WebView
 */
public class CustomWebView extends BridgeWebView {

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
