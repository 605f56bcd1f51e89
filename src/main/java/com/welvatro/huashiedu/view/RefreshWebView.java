/*
 * Wraps a web view in a pull-to-refresh layout. Pulling, a "return_update_flag" broadcast or an
 * update call from the JS bridge each reload the current page, and full progress ends the refresh
 * animation. loadUrl must run before callBackJs, because it configures the web view, installs the
 * clients and creates the bridge handler before loading the page. Page titles and right-menu
 * configs from the bridge go to optional listeners. The owner calls unRegisterBroadcast when done
 * to drop both broadcast receivers.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.bean.RightMenuConfigBean;
import com.welvatro.huashiedu.data.WebViewRegisterHandler;

public class RefreshWebView extends RelativeLayout{
    private View mView;
    private Context mContext;
    private CustomWebView webView;
    private SuperRefreshLayout mSuperRefreshLayout;
    /**
     * Last address given to loadUrl; empty until then.
     */
    private String mUrl = "";
    private WebViewRegisterHandler mWebViewHandler;
    private DalnorenBroadcastUtils mCurrBoardCast;
    private SettingTitleListener settitlelistener;
    private OnRightMenuConfig onrightmenconfig;

    public interface SettingTitleListener{
        void setTitle(String title);
    }

    public interface OnRightMenuConfig{
        void rightConfig(RightMenuConfigBean bean);
    }

    public RefreshWebView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    public RefreshWebView(Context context, AttributeSet attrs){
        super(context,attrs);
        mContext = context;
        initView();
    }
    public RefreshWebView(Context context, AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_webview,this);
        webView = mView.findViewById(R.id.view_webview);

        mSuperRefreshLayout = findViewById(R.id.superrefresh_webview_view);
        // Refresh starts enabled; setRefreshEnable can turn pulling off later.
        mSuperRefreshLayout.setEnabled(true);
        mSuperRefreshLayout.setSuperRefreshLayoutListener(new SuperRefreshLayout.SuperRefreshLayoutListener() {
            @Override
            public void onRefreshing() {
                webView.reload();
            }
            @Override
            public void onLoadMore() {

            }
        });
        mCurrBoardCast = new DalnorenBroadcastUtils(mContext);
        // This receiver is registered as soon as the view is built, whether or not loadUrl has
        // run.
        mCurrBoardCast.receiveBroadcast("return_update_flag")
                .setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
                    @Override
                    public void receiveReturn(Intent data) {
                        // The reload runs 100 ms later on the looper of the thread that received
                        // the broadcast.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.reload();
                            }
                        }, 100);
                    }
                });
    }

    /**
     * Each call reapplies the settings and installs new clients and a new bridge handler before
     * loading, so the settings are in place before the page request.
     */
    public void loadUrl(String url){
        mUrl = url;

        webView.getSettings()
                .setSupportZoom(false);
        webView.getSettings()
                .setJavaScriptEnabled(true);
        // Remote debugging of page contents is on only when the app is built with the debuggable
        // flag.
        CustomWebView.setWebContentsDebuggingEnabled(
                (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.getSettings()
                .setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings()
                .setDomStorageEnabled(true);
        webView.getSettings()
                .setDatabaseEnabled(true);
        // No separator is inserted, so a files directory of /data/.../files yields
        // /data/.../fileswebview.
        String appCacheDir = mContext.getFilesDir().getAbsolutePath() + "webview";
        webView.getSettings()
                .setDatabasePath(appCacheDir);
        webView.getSettings()
                .setAppCachePath(appCacheDir);
        webView.getSettings()
                .setAppCacheEnabled(true);
        webView.setWebViewClient(new BridgeWebViewClient(webView){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Telephone links go to the system through ACTION_VIEW, and returning true keeps
                // the web view from loading them; every other URL is left to the bridge client.
                if(url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles that are null or that equal the fixed app title, ignoring case, are
                // dropped; the rest still pass the .html check in setTitle.
                if (title != null && !"华实教育".equalsIgnoreCase(title)) {
                    setTitle(title);
                }
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any value below 100 keeps the refresh indicator running.
                if(newProgress==100){
                    mSuperRefreshLayout.onLoadComplete();
                }
            }
        });

        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the web view's default long-press
                // handling never runs.
                return true;
            }
        });

        // The handler is built around this web view, so its bridge calls, right-menu configs and
        // update requests come back through the listeners set below.
        mWebViewHandler = new WebViewRegisterHandler(mContext,webView);
        mWebViewHandler.register();
        mWebViewHandler.setOnRightMenuConfigListener(new WebViewRegisterHandler.OnRightMenuConfig() {
            @Override
            public void rightConfig(RightMenuConfigBean rightConfigBean) {
                rightMenuConfig(rightConfigBean);
            }
        });
        mWebViewHandler.setOnUpdateCallBack(new WebViewRegisterHandler.UpdateCallBack() {
            @Override
            public void update() {
                webView.reload();
            }
        });

        webView.loadUrl(mUrl);
    }

    public void callBackJs(String script,String json){
        mWebViewHandler.callBackJs(script,json);
    }

    public void setRefreshEnable(boolean enable){
        mSuperRefreshLayout.setEnabled(enable);
    }

    public void loadJs(String js){
        // Loading a javascript: URL runs the script in the page that is currently loaded.
        webView.loadUrl("javascript:"+js);
    }

    public void setOnTitleListener(SettingTitleListener listener){
        settitlelistener = listener;
    }

    private void setTitle(String title){
        if(settitlelistener!=null){
            // Titles ending in .html are not passed on.
            if(!title.endsWith(".html"))
                settitlelistener.setTitle(title);
        }
    }

    public void setOnRightMenuConfigListener(OnRightMenuConfig listener){
        onrightmenconfig = listener;
    }

    private void rightMenuConfig(RightMenuConfigBean bean){
        if(onrightmenconfig!=null)
            onrightmenconfig.rightConfig(bean);
    }

    /**
     * The bridge handler exists only after loadUrl, hence the null check.
     */
    public void unRegisterBroadcast(){
        if(mCurrBoardCast!=null)
            mCurrBoardCast.unregisterBroadcast();
        if(mWebViewHandler!=null)
            mWebViewHandler.unRegisterBroadcast();
    }
}
