package com.welvatro.huashiedu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.dalnoren.jasonnetlibs.utils.SerializeUtil;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welvatro.huashiedu.activity.BindingPhoneActivity;
import com.welvatro.huashiedu.activity.ForgetPwdActivity;
import com.welvatro.huashiedu.activity.LoginActivity;
import com.welvatro.huashiedu.activity.PhoneLoginActivity;
import com.welvatro.huashiedu.activity.RegisterActivity;
import com.welvatro.huashiedu.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Sign-in jobs: password, register, SMS, WeChat, QQ, phone binding, forgotten password. */
public class AccountJobsTest extends AppTest {
    int chat = -9;

    static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static void awaitToast(String text) { await(() -> text.equals(ShadowToast.getTextOfLatestToast())); }

    String sms(String mobile, String scope) {
        await(() -> server.smsCode(mobile, scope) != null);
        return server.smsCode(mobile, scope);
    }

    /** The saved login's username or password. */
    Object saved(String key) {
        Map<?, ?> login = (Map<?, ?>) SerializeUtil.readSerializeData(app, "com_welvatro_huashiedu_login_info_dir");
        return login == null ? null : login.get(key);
    }

    LoginActivity loginScreen() {
        authorize();
        new DalnorenBroadcastUtils(app).receiveBroadcast("rongim_disconnection_flag")
                .setOnReceivebroadcastListener(i -> chat = i.getBundleExtra("data").getInt("connection_state"));
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    LoginActivity login(String mobile, String password) {
        LoginActivity a = loginScreen();
        type(a, R.id.edit_login_phone, mobile);
        type(a, R.id.edit_login_pwd, password);
        click(a, R.id.tv_login);
        return a;
    }

    @Test
    public void passwordLogin() {
        LoginActivity a = loginScreen();
        click(a, R.id.tv_login);
        awaitToast("请输入手机号");
        type(a, R.id.edit_login_phone, "13800000001");
        click(a, R.id.tv_login);
        awaitToast("请输入密码");
        click(a, R.id.image_login_hide_show_pwd);
        assertTrue(((EditText) a.findViewById(R.id.edit_login_pwd)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        type(a, R.id.edit_login_pwd, "wrong");
        click(a, R.id.tv_login);
        awaitToast("手机号或密码错误");
        type(a, R.id.edit_login_pwd, "secret1");
        click(a, R.id.tv_login);
        await(a::isFinishing);
        assertEquals("小明", Global.USERINFOMAP.get("nickname"));
        assertEquals("secret1", saved("password"));
        await(() -> chat == 0);
    }

    @Test
    public void registerThenLogIn() {
        LoginActivity a = loginScreen();
        click(a, R.id.tv_login_new_user);
        RegisterActivity r = next(a, RegisterActivity.class);
        type(r, R.id.edit_register_phone, "13900000002");
        click(r, R.id.tv_register_code);
        type(r, R.id.edit_register_code, sms("13900000002", "register"));
        type(r, R.id.edit_register_pwd, "pw2");
        click(r, R.id.tv_register_commit);
        await(r::isFinishing);
        assertTrue(a.isFinishing());
        Global.USERINFOMAP = null;
        LoginActivity again = login("13900000002", "pw2");
        await(again::isFinishing);
        assertEquals("用户0002", Global.USERINFOMAP.get("nickname"));
    }

    @Test
    public void smsLogin() {
        LoginActivity a = loginScreen();
        click(a, R.id.tv_login_sms);
        PhoneLoginActivity p = next(a, PhoneLoginActivity.class);
        type(p, R.id.edit_phone_login_phone, "13800000002");
        click(p, R.id.tv_phone_login_code);
        type(p, R.id.edit_phone_login_code, sms("13800000002", "login"));
        click(p, R.id.tv_phone_login_commit);
        await(p::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals("李老师", Global.USERINFOMAP.get("nickname"));
    }

    @Test
    public void wrongOrReplacedSmsCodeIsRefused() {
        authorize();
        PhoneLoginActivity p = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        type(p, R.id.edit_phone_login_phone, "13900000003");
        click(p, R.id.tv_phone_login_code);
        String first = sms("13900000003", "login");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(p, R.id.tv_phone_login_code);
        await(() -> !first.equals(server.smsCode("13900000003", "login")));
        for (String code : new String[]{first, "x" + first}) {
            ShadowToast.reset();
            type(p, R.id.edit_phone_login_code, code);
            click(p, R.id.tv_phone_login_commit);
            awaitToast("验证码错误或已失效");
        }
        type(p, R.id.edit_phone_login_code, server.smsCode("13900000003", "login"));
        click(p, R.id.tv_phone_login_commit);
        await(p::isFinishing);
        assertEquals("13900000003", Global.USERINFOMAP.get("mobile"));
    }

    /** WeChat answers WXEntryActivity as the WeChat app does after the user agrees. */
    void weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        Intent i = new Intent(app, WXEntryActivity.class).putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "auth").putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a("auth", Build.SDK_INT, "com.tencent.mm"));
        Robolectric.buildActivity(WXEntryActivity.class, i).setup();
    }

    @Test
    public void weChatLogin() {
        LoginActivity a = loginScreen();
        click(a, R.id.image_login_weixin);
        weChatAnswers("wx-code-2");
        assertEquals("1", next(a, BindingPhoneActivity.class).getIntent().getStringExtra("connect_id"));
        weChatAnswers("wx-code-1");
        await(a::isFinishing);
        assertEquals("小明", Global.USERINFOMAP.get("nickname"));
    }

    /** The QQ app's answer to the login the QQ SDK asked it for. */
    static void qqAnswers(LoginActivity a, String openid, String token) {
        click(a, R.id.image_login_qq);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("key_response", "{'openid':'" + openid
                + "','access_token':'" + token + "','expires_in':'7776000','nickname':'QQ友','figureurl_qq_2':'http://q.example/1.png','gender':'女'}"));
    }

    @Test
    public void qqLogin() {
        LoginActivity a = loginScreen();
        qqAnswers(a, "qq-openid-1", "qq-token-1");
        await(a::isFinishing);
        assertEquals("李老师", Global.USERINFOMAP.get("nickname"));
    }

    @Test
    public void phoneBindingOfANewQqAccount() {
        LoginActivity a = loginScreen();
        qqAnswers(a, "qq-openid-2", "qq-token-2");
        BindingPhoneActivity b = next(a, BindingPhoneActivity.class);
        type(b, R.id.edit_binding_phone, "13900000006");
        click(b, R.id.tv_binding_phone_code);
        type(b, R.id.edit_binding_phone_code, sms("13900000006", "bind"));
        click(b, R.id.tv_binding_phone_confirm);
        await(b::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals("QQ友", Global.USERINFOMAP.get("nickname"));
        assertEquals(2.0, Global.USERINFOMAP.get("gender"));
        await(() -> chat == 0);
        LoginActivity again = loginScreen();
        qqAnswers(again, "qq-openid-2", "qq-token-2");
        await(again::isFinishing);
        assertEquals("13900000006", Global.USERINFOMAP.get("mobile"));
    }

    @Test
    public void forgotPassword() {
        LoginActivity a = loginScreen();
        click(a, R.id.tv_login_forget_pwd);
        ForgetPwdActivity f = next(a, ForgetPwdActivity.class);
        click(f, R.id.tv_forget_pwd_commit);
        awaitToast("请输入手机号");
        type(f, R.id.edit_forget_pwd_phone, "13800000003");
        click(f, R.id.tv_forget_pwd_code);
        type(f, R.id.edit_forget_pwd_code, sms("13800000003", "forget"));
        type(f, R.id.edit_forget_pwd_pwd, "new3");
        type(f, R.id.edit_forget_pwd_confirm_pwd, "new4");
        click(f, R.id.tv_forget_pwd_commit);
        awaitToast("两次输入的密码不一致！");
        type(f, R.id.edit_forget_pwd_confirm_pwd, "new3");
        click(f, R.id.tv_forget_pwd_commit);
        await(f::isFinishing);
        login("13800000003", "secret3");
        awaitToast("手机号或密码错误");
        LoginActivity again = login("13800000003", "new3");
        await(again::isFinishing);
    }
}
