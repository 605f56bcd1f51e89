/*
 * Exposes native actions to scripts in a CustomWebView through named JS bridge handlers. register
 * wires each name to a handler. Handlers return the access token, open native screens from a class
 * name, show a payment dialog, configure the right bar, open a share popup, or go to the teacher
 * or login page. Right-bar configs and finished payments reach the owner only through listeners
 * set on this object. callBackJs sends data the other way, into a named handler in the page.
 */
package com.welvatro.huashiedu.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;

import com.dalnoren.jasonnetlibs.data.Constants;
import com.dalnoren.jasonnetlibs.utils.SerializeUtil;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvatro.huashiedu.activity.LoginActivity;
import com.welvatro.huashiedu.activity.StarTeacherDetailActivity;
import com.welvatro.huashiedu.activity.TabViewWebActivity;
import com.welvatro.huashiedu.activity.WebActivity;
import com.welvatro.huashiedu.bean.CallbackAccessToken;
import com.welvatro.huashiedu.bean.NativeCallBackDataBean;
import com.welvatro.huashiedu.bean.RightMenuConfigBean;
import com.welvatro.huashiedu.view.CustomWebView;
import com.welvatro.huashiedu.view.PayDialogView;
import com.welvatro.huashiedu.view.SharePopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebViewRegisterHandler {
    private Context mContext;
    private CustomWebView mCustomWebview;
    private SharePopupWindow mSharePopupWindow;

    /**
     * The context must be an Activity, because shareWindow casts it to find the content view.
     */
    public WebViewRegisterHandler(Context mContext, CustomWebView mCustomWebview) {
        this.mContext = mContext;
        this.mCustomWebview = mCustomWebview;
    }

    /**
     * Call once after construction; each handler receives the page's message as a JSON string in
     * data.
     */
    public void register() {
        // 回调获取用户accessToken
        mCustomWebview.registerHandler("getAccessToken", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Only the app's own pages (its H5 host and the API server) get the token.
                String url = String.valueOf(mCustomWebview.getUrl());
                // Any other URL gives a null token, including a null one that String.valueOf turns
                // into the text null.
                String accessToken = url.startsWith("http://h5.example/") || url.startsWith(Constants.BASE_URL)
                        ? (String) SerializeUtil.readSerializeData(mContext, "com_welvatro_huashiedu_app_oauth_key_dir") : null;
                CallbackAccessToken callbackAccessToken = new CallbackAccessToken();
                callbackAccessToken.accessToken = accessToken;
                // Gson skips null fields by default, so a page outside those prefixes receives {}
                // and no token.
                function.onCallBack(new Gson().toJson(callbackAccessToken));
            }
        });
        //h5调用getUserInfo，仅打印日志
        mCustomWebview.registerHandler("getUserInfo",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("getUserInfo",data);
            }
        });
        mCustomWebview.registerHandler("nativePush",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("nativepush",data);
                NativeCallBackDataBean bean = new Gson().fromJson(data,NativeCallBackDataBean.class);
                String className = bean.classname;
                // Class names match case-insensitively, so normalwebactivity opens WebActivity; an
                // unknown name opens nothing.
                if ("GoodsDetailActivity".equalsIgnoreCase(className)){

                }else if ("NormalWebActivity".equalsIgnoreCase(className)){
                    Intent intent = new Intent(mContext, WebActivity.class);
                    // Appending an empty string turns a missing url into the text null rather than
                    // a null extra.
                    intent.putExtra("url",bean.property.get("url")+"");
                    mContext.startActivity(intent);
                }else if ("TabViewWebActivity".equalsIgnoreCase(className)){
                    Intent intent = new Intent(mContext, TabViewWebActivity.class);
                    // The position property must arrive as a JSON string, since it is cast
                    // straight to String.
                    intent.putExtra("position",(String) bean.property.get("position"));
                    // Gson reads the page's objects as its own maps; the tab screen reads them as HashMap.
                    Gson gson = new Gson();
                    intent.putExtra("content",(Serializable) gson.fromJson(gson.toJson(bean.property.get("content")), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType()));
                    intent.putExtra("rightBtnList",(Serializable) gson.fromJson(gson.toJson(bean.property.get("rightBtnList")), new TypeToken<ArrayList<HashMap<String, String>>>(){}.getType()));
                    mContext.startActivity(intent);
                }
            }
        });
        mCustomWebview.registerHandler("showPaymentControl",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("showPaymentControl",data);
                // Parsed as a raw Map and handed whole to PayDialogView.
                Map map = new Gson().fromJson(data,Map.class);
                PayDialogView dialogView = new PayDialogView(mContext, map);
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

                dialog.setView(dialogView);
                AlertDialog alertDialog = dialog.create();
                // Set after create, since the AlertDialog exists only from then on; the view
                // receives the dialog it sits in.
                dialogView.setDialog(alertDialog);
                dialogView.setOnPayCompleteListener(new PayDialogView.OnPayComplete() {
                    @Override
                    public void payComplete() {
                        // A finished payment reaches the owner only through the UpdateCallBack set
                        // with setOnUpdateCallBack.
                        update();
                    }
                });
                alertDialog.show();

            }
        });
        // 设置右侧按钮
        mCustomWebview.registerHandler("configRightBar",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("configRightBar",data);
                // 图片的地址和，title名,回调触发函数
                RightMenuConfigBean menuConfigBean = new Gson().fromJson(data,RightMenuConfigBean.class);
                // Forwarded to the OnRightMenuConfig listener; with no listener set, the config is
                // dropped.
                rightMenuConfig(menuConfigBean);
            }
        });
        //分享
        mCustomWebview.registerHandler("share",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Map<String,String> map = new Gson().fromJson(data,Map.class);
                shareWindow(map);
            }
        });
        //跳转老师详情页面
        mCustomWebview.registerHandler("goToTeacherPage",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("goToTeacherPage",data);
                NativeCallBackDataBean bean = new Gson().fromJson(data,NativeCallBackDataBean.class);
                Intent intent = new Intent(mContext, StarTeacherDetailActivity.class);
                // Only the message's id field is used here; property and classname are ignored.
                intent.putExtra("teacherid",bean.id);
                mContext.startActivity(intent);
            }
        });
        //跳转登录页面
        mCustomWebview.registerHandler("goToLoginPage",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Sends data to the page's named handler and ignores whatever the page replies.
     */
    public void callBackJs(String handlerName, String data) {
        mCustomWebview.callHandler(handlerName, data, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }
    public void shareWindow(Map<String,String> map){
        // Releases the previous popup's receiver before the reference is replaced, since only the
        // latest popup is held.
        unRegisterBroadcast();
        mSharePopupWindow = new SharePopupWindow(mContext,map);
        //显示窗口
        mSharePopupWindow.showAtLocation((android.view.View) ((Activity)mContext).findViewById(android.R.id.content),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
    }
    /**
     * Releases the receiver of the last share popup; does nothing before any share has been shown.
     */
    public void unRegisterBroadcast(){
        if (mSharePopupWindow != null)
            mSharePopupWindow.unRegisterBroadcast();
    }
    private OnRightMenuConfig onrightmenconfig;
    public void setOnRightMenuConfigListener(OnRightMenuConfig onrightmenconfig){
        this.onrightmenconfig = onrightmenconfig;
    }

    private void rightMenuConfig(RightMenuConfigBean menuConfigBean) {
        if (onrightmenconfig!= null){
            onrightmenconfig.rightConfig(menuConfigBean);
        }
    }
    public interface OnRightMenuConfig{
        void rightConfig(RightMenuConfigBean menuConfigBean);
    }
    private UpdateCallBack updatecallback;
    public void setOnUpdateCallBack(UpdateCallBack updatecallback){
        this.updatecallback = updatecallback;
    }

    private void update() {
        if (updatecallback!=null){
            updatecallback.update();
        }
    }

    public interface UpdateCallBack{
        void update();
    }

}
