/*
 * Tests of the in-app web pages and of the JavaScript bridge they call. They cover page loading,
 * titles, dial links and pull-to-refresh, and tabbed pages opened with nativePush. They also cover
 * the access token reply, screens opened from a page, the right bar button, the payment dialog
 * with Alipay and WeChat, and sharing to QQ and WeChat. call() stands in for the page's script: it
 * invokes a bridge handler by name with a JSON string and the callback id "cb", then idles the
 * main looper so the handler's work is done before the assertions. WeChatSpy wraps the real WeChat
 * API and records the last request the app sends. That lets the payment and share tests check what
 * was handed over without the WeChat app present.
 */
package com.welvatro.huashiedu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.dalnoren.jasonnetlibs.utils.SerializeUtil;
import com.welvatro.huashiedu.activity.LoginActivity;
import com.welvatro.huashiedu.activity.MainActivity;
import com.welvatro.huashiedu.activity.StarTeacherDetailActivity;
import com.welvatro.huashiedu.activity.TabViewWebActivity;
import com.welvatro.huashiedu.activity.WebActivity;
import com.welvatro.huashiedu.view.CustomWebView;
import com.welvatro.huashiedu.view.SharePopupWindow;
import com.welvatro.huashiedu.view.SuperRefreshLayout;
import com.welvatro.huashiedu.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The shadow is registered here, and the factory's class is instrumented so Robolectric can shadow
 * a class outside the Android SDK.
 */
@Config(shadows = WebTest.WeChatSpy.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXAPIFactory")
public class WebTest extends AppTest {
    /**
     * The host of this page is one the bridge gives the token to; another host gets none.
     */
    private static final String COURSE = "http://h5.example/course/11";

    /** The real WeChat SDK (which refuses every request without the WeChat app), keeping the last request the app handed over. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXAPIFactory", isInAndroidSdk = false)
    public static class WeChatSpy {
        /**
         * volatile so a request recorded on another thread is seen by the test thread's await
         * loop.
         */
        static volatile BaseReq sent;

        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
            // Calls the four-argument overload, which this shadow does not replace, so the real
            // SDK is reached without recursion.
            IWXAPI real = WXAPIFactory.createWXAPI(context, appId, checkSignature, 2);
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, args) -> {
                // Records the sendReq argument before forwarding, so the request is kept whatever
                // the real call returns.
                if (m.getName().equals("sendReq")) sent = (BaseReq) args[0];
                return m.invoke(real, args);
            });
        }
    }

    private WebActivity open(String url) {
        // Clears the last request so that a later await only sees requests made after this page
        // opened.
        WeChatSpy.sent = null;
        return Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", url)).setup().get();
    }

    private static CustomWebView page(View v) {
        // Works on a decor view or on a pager child, since each holds one page view with this id.
        return v.findViewById(R.id.view_webview);
    }

    /** The page calls a bridge handler, as its script would. */
    private static void call(Activity web, String handler, String data) {
        page(web.getWindow().getDecorView()).callNative(handler, data, "cb");
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void webPageShowsTitleDialsAndRefreshes() {
        WebActivity web = open(COURSE);
        CustomWebView view = page(web.getWindow().getDecorView());
        assertEquals(COURSE, shadowOf(view).getLastLoadedUrl());
        // The first title is shown; the two titles after it leave it unchanged.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "数学课程1");
        for (String skipped : new String[]{"华实教育", "course.html"}) shadowOf(view).getWebChromeClient().onReceivedTitle(view, skipped);
        assertEquals("数学课程1", ((TextView) web.findViewById(R.id.tv_topbar_title)).getText().toString());
        // Returning true means the WebView does not load the tel: link itself; the activity starts
        // an ACTION_VIEW intent for it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:4001234567"));
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " tel:4001234567", dial.getAction() + " " + dial.getDataString());
        ((SuperRefreshLayout) web.findViewById(R.id.superrefresh_webview_view)).onRefresh(); // the end of a pull
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void pageOpensTabbedPagesEachLoadingItsOwnWhenShown() {
        WebActivity web = open(COURSE);
        call(web, "nativePush", "{\"classname\":\"TabViewWebActivity\",\"property\":{\"position\":\"1\",\"content\":["
                + "{\"title\":\"简介\",\"url\":\"http://h5.example/intro\"},"
                + "{\"title\":\"评价\",\"url\":\"http://h5.example/comment\",\"param\":[{\"id\":11,\"sort\":\"new\"}]}],"
                + "\"rightBtnList\":[{\"title\":\"帮助\",\"url\":\"http://h5.example/help\"},"
                + "{\"title\":\"" + server.url("pics/share.png") + "\",\"url\":\"http://h5.example/share\"}]}}");
        TabViewWebActivity tabs = next(web, TabViewWebActivity.class);
        ViewPager pager = tabs.findViewById(R.id.viewpager_fragment_web);
        assertEquals("评价", ((XTabLayout) tabs.findViewById(R.id.tablayout_fragment_web)).getTabAt(1).getText());
        // Only the selected tab's page has loaded, and the other is still null.
        assertEquals("[null, http://h5.example/comment?id=11&sort=new]", loaded(pager).toString());
        pager.setCurrentItem(0);
        // Showing tab 0 loads the intro page, and the comment page keeps its URL, so each page
        // loads once when first shown.
        assertEquals("[http://h5.example/comment?id=11&sort=new, http://h5.example/intro]", loaded(pager).toString());
        Toolbar bar = tabs.findViewById(R.id.toolbar_base_activity);
        List<View> buttons = new ArrayList<>();
        // Leaves out ImageButton children of the toolbar and keeps the other clickable views, here
        // the two right buttons in order.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i).hasOnClickListeners() && !(bar.getChildAt(i) instanceof ImageButton)) buttons.add(bar.getChildAt(i));
        assertEquals(2, buttons.size());
        buttons.get(0).performClick();
        assertEquals("http://h5.example/help", next(tabs, WebActivity.class).getIntent().getStringExtra("url"));
        buttons.get(1).performClick();
        assertEquals("http://h5.example/share", next(tabs, WebActivity.class).getIntent().getStringExtra("url"));
        // The back image finishes the tabbed activity.
        tabs.findViewById(R.id.image_tabview_web_back).performClick();
        assertTrue(tabs.isFinishing());
    }

    /** The URL each tab's page loaded (null: none yet), sorted. */
    private static List<String> loaded(ViewPager pager) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) urls.add(shadowOf(page(pager.getChildAt(i))).getLastLoadedUrl());
        // Sorting with nulls first makes the list independent of the pager's child order.
        urls.sort(Comparator.nullsFirst(Comparator.naturalOrder()));
        return urls;
    }

    @Test
    public void bridgeAnswersTokenAndOpensScreens() {
        // Stores the token under the key the bridge reads it from.
        SerializeUtil.serializeData(app, "token-1", "com_welvatro_huashiedu_app_oauth_key_dir");
        WebActivity web = open(COURSE);
        CustomWebView view = page(web.getWindow().getDecorView());
        call(web, "getAccessToken", "");
        // The reply is evaluated as onNativeReply with the callback id and a JSON string escaped
        // inside a JavaScript string; the whole script is the failure message.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript(), shadowOf(view).getLastEvaluatedJavascript()
                .contains("onNativeReply(\"cb\",\"{\\\"accessToken\\\":\\\"token-1\\\"}\")"));
        Activity other = open("http://other.example/course/11"); // a page of another host gets no token
        call(other, "getAccessToken", "");
        assertFalse(shadowOf(page(other.getWindow().getDecorView())).getLastEvaluatedJavascript().contains("token-1"));
        // The classname NormalWebActivity opens a plain WebActivity on the given URL.
        call(web, "nativePush", "{\"classname\":\"NormalWebActivity\",\"property\":{\"url\":\"http://h5.example/course/12\"}}");
        assertEquals("http://h5.example/course/12", shadowOf(page(next(web, WebActivity.class).getWindow().getDecorView())).getLastLoadedUrl());
        call(web, "goToTeacherPage", "{\"id\":\"2\"}");
        Intent teacher = shadowOf(web).getNextStartedActivity();
        // The teacher's id arrives as the teacherid extra of StarTeacherDetailActivity.
        assertEquals(StarTeacherDetailActivity.class.getName() + " 2", teacher.getComponent().getClassName() + " " + teacher.getStringExtra("teacherid"));
        call(web, "goToLoginPage", "{}");
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        ViewGroup right = web.findViewById(R.id.relative_topbar_right);
        call(web, "configRightBar", "{\"callback\":\"share()\",\"btn\":{\"title\":\"分享\"}}"); // no icon: no button
        call(web, "configRightBar", "{\"callback\":\"share()\",\"btn\":{\"title\":\"分享\",\"img\":\"" + server.url("pics/share.png") + "\"}}");
        // One second of looper time lets the icon load before the buttons are counted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, right.getChildCount());
        right.getChildAt(0).performClick();
        // Tapping the button runs the callback by loading it as a javascript: URL.
        assertEquals("javascript:share()", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void paymentEndsUnpaidWhicheverWay() {
        // A logged-in user, since the orders below are recorded with user_id 1.
        startLoggedIn("13800000001", "secret1", MainActivity.class);
        WebActivity web = open(COURSE);
        call(web, "showPaymentControl", "{\"id\":11,\"price\":\"99.00\"}");
        AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
        // The price from the page is shown with a ￥ prefix.
        assertEquals("￥99.00", ((TextView) pay.findViewById(R.id.tv_dialog_pay_price)).getText().toString());
        pay.findViewById(R.id.relative_dialog_pay_alipay).performClick();
        pay.findViewById(R.id.tv_dialog_pay_confirm).performClick();
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())); // Alipay's answer: not paid; the dialog stays for another way
        assertTrue(pay.isShowing());
        pay.findViewById(R.id.relative_dialog_pay_wechat).performClick();
        pay.findViewById(R.id.tv_dialog_pay_confirm).performClick();
        await(() -> WeChatSpy.sent != null);
        // The server keeps one order per attempt, in order: first the Alipay one, then the WeChat
        // one, both for course 11 and unpaid.
        List<Map<String, Object>> orders = server.list("orders");
        assertEquals("[alipay 11 1 false, wechat 11 1 false]", String.format("[%s %s %s %s, %s %s %s %s]", orders.get(0).get("paymode"),
                orders.get(0).get("course_id"), orders.get(0).get("user_id"), orders.get(0).get("paid"), orders.get(1).get("paymode"),
                orders.get(1).get("course_id"), orders.get(1).get("user_id"), orders.get(1).get("paid")));
        PayReq req = (PayReq) WeChatSpy.sent;
        // The WeChat request carries the prepay id the server gave the second order.
        assertEquals(orders.get(1).get("prepayid"), req.prepayId);

        PayResp resp = new PayResp(); // WeChat answers: the user cancelled
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = req.prepayId;
        Bundle answer = new Bundle();
        // The cancelled answer is written into a Bundle in the SDK's own form, as the entry
        // activity will receive it.
        resp.toBundle(answer);
        // The extras beside the answer mark the intent as a pay message from package
        // com.tencent.mm; setup() runs the entry activity on it.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(app, WXPayEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", "pay")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a("pay", Build.SDK_INT, "com.tencent.mm"))).setup();
        // The cancel closes the dialog, shows the cancel toast, reloads the page once and leaves
        // the order unpaid.
        await(() -> !pay.isShowing());
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(page(web.getWindow().getDecorView())).getReloadInvocations());
        assertEquals(false, orders.get(1).get("paid"));
    }

    @Test
    public void shareNeedsLoginThenHandsLinkToQQWeChatAndMoments() {
        // Link, title and image the page shares; the image is served by the fake server.
        String share = "{\"link\":\"http://h5.example/course/11\",\"title\":\"数学课程1\",\"img\":\"" + server.url("pics/course11.png") + "\"}";
        WebActivity web = open(COURSE);
        // Without a login, tapping QQ opens login and the share panel stays open.
        PopupWindow panel = sharePanel(web, share, R.id.share_iv_qq);
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(panel.isShowing());

        startLoggedIn("13800000001", "secret1", MainActivity.class);
        web = open(COURSE);
        // The latest popup is the SharePopupWindow, so its listener can be set.
        SharePopupWindow sheet = (SharePopupWindow) sharePanel(web, share, R.id.share_iv_qq);
        // With a login, a tap closes the sheet.
        assertFalse(sheet.isShowing());
        boolean[] shared = {false};
        sheet.setOnShareSuccessListener(() -> shared[0] = true);
        // The listener still fires when the result arrives after the sheet has closed.
        new DalnorenBroadcastUtils(web).sendBroadcast("share_success", null); // the share reports back after the sheet closed
        shadowOf(getMainLooper()).idle();
        assertTrue(shared[0]);
        // The QQ share is started for a result, and its extras carry the link, title and image
        // URL.
        Bundle qq = shadowOf(web).getNextStartedActivityForResult().intent.getExtras();
        assertEquals("http://h5.example/course/11 数学课程1 " + server.url("pics/course11.png"),
                qq.getString("targetUrl") + " " + qq.getString("title") + " " + qq.getString("imageUrl"));
        // Each WeChat target is paired with the scene its request must carry: chat or timeline.
        int[][] ways = {{R.id.share_iv_weixin, SendMessageToWX.Req.WXSceneSession}, {R.id.share_iv_pengyouquan, SendMessageToWX.Req.WXSceneTimeline}};
        for (int[] way : ways) {
            WeChatSpy.sent = null;
            assertFalse(sharePanel(web, share, way[0]).isShowing());
            await(() -> WeChatSpy.sent != null);
            SendMessageToWX.Req req = (SendMessageToWX.Req) WeChatSpy.sent;
            assertEquals(way[1], req.scene);
            assertEquals("http://h5.example/course/11 数学课程1", ((WXWebpageObject) req.message.mediaObject).webpageUrl + " " + req.message.title);
            // A non-empty thumbnail shows that the share image was fetched and attached.
            assertTrue(req.message.thumbData.length > 0);
        }
    }

    private static PopupWindow sharePanel(Activity web, String share, int target) {
        // The panel is taken as the application's latest popup window, shown for this share call,
        // then the given target is tapped and the panel returned for the caller to check.
        call(web, "share", share);
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        panel.getContentView().findViewById(target).performClick();
        return panel;
    }
}
