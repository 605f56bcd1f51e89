// Stands in for the jsbridge library's BridgeWebViewClient: pages reach the bridge through BridgeWebView's
// JavaScript interface, so page loading is left to WebViewClient.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    public BridgeWebViewClient(BridgeWebView webView) {
    }
}
