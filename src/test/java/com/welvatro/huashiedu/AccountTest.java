/*
 * Drives the account screens with Robolectric against the test server inherited from AppTest, by
 * typing into fields, clicking and waiting on toasts, dialogs, started activities and the server's
 * records. click() idles the main looper after each tap, so work the tap posts has run before the
 * next step. sms() reads the code the server issued for a mobile and scope. Tests share
 * Global.USERINFOMAP, the serialized login info read by saved(), and the chat field set from the
 * connection broadcast, which is why several tests clear or assert them.
 */
package com.welvatro.huashiedu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.dalnoren.jasonnetlibs.utils.SerializeUtil;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.UiError;
import com.welvatro.huashiedu.activity.AboutActivity;
import com.welvatro.huashiedu.activity.BindingPhoneActivity;
import com.welvatro.huashiedu.activity.ChangePhoneActivity;
import com.welvatro.huashiedu.activity.ChangePwdActivity;
import com.welvatro.huashiedu.activity.CheckPhoneActivity;
import com.welvatro.huashiedu.activity.CourseHistoryActivity;
import com.welvatro.huashiedu.activity.ForgetPwdActivity;
import com.welvatro.huashiedu.activity.LoginActivity;
import com.welvatro.huashiedu.activity.MainActivity;
import com.welvatro.huashiedu.activity.MyAttentionActivity;
import com.welvatro.huashiedu.activity.MyCourseActivity;
import com.welvatro.huashiedu.activity.PhoneLoginActivity;
import com.welvatro.huashiedu.activity.RegisterActivity;
import com.welvatro.huashiedu.activity.SettingActivity;
import com.welvatro.huashiedu.activity.UserInfoActivity;
import com.welvatro.huashiedu.utils.QQLoginUtils;
import com.welvatro.huashiedu.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

/** Account screens: sign-in in its ways, phone binding, passwords, the mine tab, profile, settings, about. */
public class AccountTest extends AppTest {
    /**
     * Starts at -9 so await(chat == 0) passes only after a connection broadcast has set it.
     */
    int chat = -9;

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs what the click posted, such as dialogs, validation toasts and started
        // requests.
        shadowOf(getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    /**
     * Polls until the newest toast has exactly this text. A toast with the same text from an
     * earlier step also satisfies it, which is why some tests reset ShadowToast first.
     */
    static void awaitToast(String text) { await(() -> text.equals(ShadowToast.getTextOfLatestToast())); }

    String sms(String mobile, String scope) {
        // Waits until the server has issued a code for this mobile and scope, then reads it again
        // to return it.
        await(() -> server.smsCode(mobile, scope) != null);
        return server.smsCode(mobile, scope);
    }

    /** The saved login's username or password. */
    Object saved(String key) {
        Map<?, ?> login = (Map<?, ?>) SerializeUtil.readSerializeData(app, "com_welvatro_huashiedu_login_info_dir");
        // Null when nothing is saved, as after logout.
        return login == null ? null : login.get(key);
    }

    LoginActivity loginScreen() {
        authorize();
        // Registered before the screen opens, so the connection state broadcast after login lands
        // in chat.
        new DalnorenBroadcastUtils(app).receiveBroadcast("rongim_disconnection_flag")
                .setOnReceivebroadcastListener(i -> chat = i.getBundleExtra("data").getInt("connection_state"));
        // setup() takes the activity through create, start and resume.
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
        // An empty phone number is rejected first, then an empty password.
        awaitToast("请输入手机号");
        type(a, R.id.edit_login_phone, "13800000001");
        click(a, R.id.tv_login);
        awaitToast("请输入密码");
        click(a, R.id.image_login_hide_show_pwd);
        // The show-password toggle switches the field to plain text.
        assertTrue(((EditText) a.findViewById(R.id.edit_login_pwd)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        type(a, R.id.edit_login_pwd, "wrong");
        click(a, R.id.tv_login);
        awaitToast("手机号或密码错误");
        type(a, R.id.edit_login_pwd, "secret1");
        click(a, R.id.tv_login);
        await(a::isFinishing);
        // Success finishes the screen, loads the profile into Global.USERINFOMAP and saves the
        // password that was typed.
        assertEquals("小明", Global.USERINFOMAP.get("nickname"));
        assertEquals("secret1", saved("password"));
        // connection_state 0 arrives by broadcast some time after login.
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
        // Registering finishes the login screen under it too.
        assertTrue(a.isFinishing());
        // Cleared so the next check reads the profile the fresh login loads.
        Global.USERINFOMAP = null;
        LoginActivity again = login("13900000002", "pw2");
        await(again::isFinishing);
        // The new account's default nickname carries the mobile's last four digits, 0002.
        assertEquals("用户0002", Global.USERINFOMAP.get("nickname"));
    }

    @Test
    public void registeringATakenNumberIsRefused() {
        authorize();
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(r, R.id.edit_register_phone, "13800000001");
        click(r, R.id.tv_register_code);
        type(r, R.id.edit_register_code, sms("13800000001", "register"));
        type(r, R.id.edit_register_pwd, "other");
        click(r, R.id.tv_register_commit);
        awaitToast("该手机号已注册");
        // The refusal leaves the existing account's password on the server untouched.
        assertEquals("secret1", server.userByMobile("13800000001").get("password"));
    }

    @Test
    public void smsLogin() {
        LoginActivity a = loginScreen();
        click(a, R.id.tv_login_sms);
        // The SMS login screen uses the register layout's field ids.
        PhoneLoginActivity p = next(a, PhoneLoginActivity.class);
        type(p, R.id.edit_register_phone, "13800000002");
        click(p, R.id.tv_register_code);
        type(p, R.id.edit_register_code, sms("13800000002", "login"));
        click(p, R.id.tv_register_commit);
        await(p::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals("李老师", Global.USERINFOMAP.get("nickname"));
    }

    @Test
    public void wrongReplacedOrExpiredSmsCodeIsRefused() {
        authorize();
        PhoneLoginActivity p = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        type(p, R.id.edit_register_phone, "13900000003");
        click(p, R.id.tv_register_code);
        String first = sms("13900000003", "login");
        // Advances 60 s so the TimingView countdown ends and the code button is enabled again; a
        // tap before then would be ignored.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(p, R.id.tv_register_code);
        // The second request replaces the first code on the server.
        await(() -> !first.equals(server.smsCode("13900000003", "login")));
        for (String code : new String[]{first, "x" + first}) {
            // Every case shows the same toast text, so the toast is reset to make awaitToast wait
            // for a new one.
            ShadowToast.reset();
            type(p, R.id.edit_register_code, code);
            click(p, R.id.tv_register_commit);
            awaitToast("验证码错误或已失效");
        }
        // A zero lifetime makes the current code count as expired; restoring 60000 makes the same
        // code valid again.
        server.smsLifeMillis = 0;
        ShadowToast.reset();
        type(p, R.id.edit_register_code, server.smsCode("13900000003", "login"));
        click(p, R.id.tv_register_commit);
        awaitToast("验证码错误或已失效");
        server.smsLifeMillis = 60000;
        type(p, R.id.edit_register_code, server.smsCode("13900000003", "login"));
        click(p, R.id.tv_register_commit);
        await(p::isFinishing);
        assertEquals("13900000003", Global.USERINFOMAP.get("mobile"));
    }

    /** WeChat answers WXEntryActivity as the WeChat app does after the user agrees. */
    void weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The extras imitate WeChat's own callback intent closely enough for the SDK's
        // handleIntent to accept it and reach onResp, which broadcasts the code.
        Intent i = new Intent(app, WXEntryActivity.class).putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "auth").putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a("auth", Build.SDK_INT, "com.tencent.mm"));
        // setup() runs onCreate, which handles the intent and finishes the activity.
        Robolectric.buildActivity(WXEntryActivity.class, i).setup();
    }

    @Test
    public void weChatLogin() {
        LoginActivity a = loginScreen();
        click(a, R.id.image_login_weixin);
        weChatAnswers("wx-code-2");
        // wx-code-2 is answered with phone binding carrying connect_id "1". No second tap is
        // needed for wx-code-1, because the receiver WeiXinLoginUtils registered on the first tap
        // is still listening.
        assertEquals("1", next(a, BindingPhoneActivity.class).getIntent().getStringExtra("connect_id"));
        weChatAnswers("wx-code-1");
        // The second code logs in at once and finishes the login screen.
        await(a::isFinishing);
        assertEquals("小明", Global.USERINFOMAP.get("nickname"));
    }

    /** The QQ app's answer to the login the QQ SDK asked it for. */
    static void qqAnswers(LoginActivity a, String openid, String token) {
        click(a, R.id.image_login_qq);
        // Answers the activity the QQ SDK started with RESULT_OK and a key_response JSON holding
        // openid, token, expiry and profile fields.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("key_response", "{'openid':'" + openid
                + "','access_token':'" + token + "','expires_in':'7776000','nickname':'QQ友','figureurl_qq_2':'http://q.example/1.png','gender':'女'}"));
    }

    @Test
    public void qqLogin() {
        LoginActivity a = loginScreen();
        qqAnswers(a, "qq-openid-1", "qq-token-1");
        await(a::isFinishing);
        assertEquals("李老师", Global.USERINFOMAP.get("nickname"));
        QQLoginUtils q = new QQLoginUtils(a).login(); // a network failure still answers, with nulls
        // Starts at "none" so assertNull proves the listener ran and passed a null openid.
        String[] openid = {"none"};
        q.setQQLoginCompleteListener((id, token, name, avatar, gender) -> openid[0] = id);
        q.getIUiListener().onError(new UiError(-6, "network error"));
        assertNull(openid[0]);
    }

    @Test
    public void phoneBindingOfANewQqAccount() {
        LoginActivity a = loginScreen();
        qqAnswers(a, "qq-openid-2", "qq-token-2");
        BindingPhoneActivity b = next(a, BindingPhoneActivity.class);
        type(b, R.id.edit_binding_phone, "13900000006");
        click(b, R.id.tv_binding_phone_code);
        String code = sms("13900000006", "bind");
        // A code with an extra leading character is refused before the right one is accepted.
        type(b, R.id.edit_binding_phone_code, "x" + code);
        click(b, R.id.tv_binding_phone_confirm);
        awaitToast("验证码错误或已失效");
        type(b, R.id.edit_binding_phone_code, code);
        click(b, R.id.tv_binding_phone_confirm);
        // Binding finishes both the binding screen and the login screen.
        await(b::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals("QQ友", Global.USERINFOMAP.get("nickname"));
        // The QQ gender "女" is stored as 2.0, a number parsed as a double.
        assertEquals(2.0, Global.USERINFOMAP.get("gender"));
        await(() -> chat == 0);
        LoginActivity again = loginScreen();
        // The same QQ account now logs straight in, with the bound number as its mobile.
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
        // The mismatch toast ends in a full-width exclamation mark, which awaitToast must match
        // exactly.
        awaitToast("两次输入的密码不一致！");
        type(f, R.id.edit_forget_pwd_confirm_pwd, "new3");
        click(f, R.id.tv_forget_pwd_commit);
        await(f::isFinishing);
        // After the reset the old password is refused and the new one logs in.
        login("13800000003", "secret3");
        awaitToast("手机号或密码错误");
        LoginActivity again = login("13800000003", "new3");
        await(again::isFinishing);
    }

    /** What a tap on the view starts, past the home tab's location permission request. */
    static Intent opened(Activity a, int id) {
        click(a, id);
        Intent i;
        // Drains started intents while they are permission requests and returns the first other
        // one, or null once none remain.
        do i = shadowOf(a).getNextStartedActivity(); while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        return i;
    }

    MainActivity mine(String mobile, String password) {
        MainActivity m = startLoggedIn(mobile, password, MainActivity.class);
        click(m, R.id.view_nav_mime);
        return m;
    }

    @Test
    public void mineTab() {
        // commit() writes the preference synchronously, before startApp runs.
        app.getSharedPreferences("com.welvatro.huashiedu", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false).commit();
        MainActivity m = startApp(MainActivity.class);
        click(m, R.id.view_nav_mime);
        assertEquals("点击登录/注册", text(m, R.id.tv_mime_nickname));
        int[] rows = {R.id.relative_mime_userinfo, R.id.tv_mime_history, R.id.tv_mime_kecheng, R.id.tv_mime_attention, R.id.tv_mime_setting};
        // Logged out, each of the five rows opens LoginActivity instead of its own screen.
        for (int row : rows) assertEquals(LoginActivity.class.getName(), opened(m, row).getComponent().getClassName());
        // The help row opens a page passed in the url extra rather than a screen class.
        assertEquals("http://h5.example/help/index.html", opened(m, R.id.tv_mime_help).getStringExtra("url"));
        m = mine("13800000001", "secret1");
        assertEquals("小明", text(m, R.id.tv_mime_nickname));
        Class<?>[] screens = {UserInfoActivity.class, CourseHistoryActivity.class, MyCourseActivity.class, MyAttentionActivity.class, SettingActivity.class};
        // Logged in, rows[i] must open screens[i], so the two arrays are kept in the same order.
        for (int i = 0; i < rows.length; i++) assertEquals(screens[i].getName(), opened(m, rows[i]).getComponent().getClassName());
    }

    static AlertDialog dialog(Activity a, int row) {
        click(a, row);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog's own view: the text field, or the first picker. */
    static View field(AlertDialog d) {
        // Child 0 of the view set on the dialog: an EditText for text rows, a NumberPicker for
        // picker rows.
        return ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
    }

    static void ok(AlertDialog d) {
        // Clicks the positive button and idles so the work its handler posts has run.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Empty when no alert dialog has been shown yet, so awaits that compare messages do not
        // fail on null.
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void profileEdits() {
        MainActivity m = mine("13800000001", "secret1");
        // A three-entry category array is stored before the profile opens, and the screen must
        // still work with it.
        SerializeUtil.serializeData(app, new boolean[3], "com_welvatro_huashiedu_category"); // saved when there were fewer categories
        click(m, R.id.relative_mime_userinfo);
        UserInfoActivity u = next(m, UserInfoActivity.class);
        AlertDialog d = dialog(u, R.id.relative_userinfo_nickname);
        ((EditText) field(d)).setText("小红");
        ok(d);
        await(() -> text(u, R.id.tv_userinfo_nickname).equals("小红"));
        // Each row holds the row to tap, the picker value to set and the label to check, matched
        // to shown by index: gender 1 shows 女, marriage 0 shows 已婚, children 6 shows 5个以上.
        int[][] picks = {{R.id.relative_userinfo_gender, 1, R.id.tv_userinfo_gender}, {R.id.relative_userinfo_marriage, 0, R.id.tv_userinfo_marriage},
                {R.id.relative_userinfo_children, 6, R.id.tv_userinfo_children}};
        String[] shown = {"女", "已婚", "5个以上"};
        for (int i = 0; i < picks.length; i++) {
            d = dialog(u, picks[i][0]);
            ((NumberPicker) field(d)).setValue(picks[i][1]);
            ok(d);
            // Copied to an effectively final local for use in the lambda.
            int at = i;
            await(() -> text(u, picks[at][2]).equals(shown[at]));
        }
        // Accepting the date picker unchanged gives today's date in yyyy-MM-dd.
        ok(dialog(u, R.id.relative_userinfo_birthday));
        await(() -> text(u, R.id.tv_userinfo_birthday).equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        d = dialog(u, R.id.relative_userinfo_hobby);
        // Ticking item 1 and confirming yields the three hobbies checked next.
        d.getListView().performItemClick(null, 1, 1);
        ok(d);
        await(() -> text(u, R.id.tv_userinfo_hobby).equals("数学,英语,编程"));
        Intent pick = opened(u, R.id.relative_userinfo_avatar);
        Uri photo = Uri.parse("content://photos.example/1");
        // The picked photo is a content URI backed by three bytes, enough for the upload to run.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(u).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The avatar becomes an uploads URL on the test server once the upload finishes.
        await(() -> String.valueOf(Global.USERINFOMAP.get("avatar")).startsWith(server.url("uploads/")));
        assertEquals("小红", server.userByMobile("13800000001").get("nickname"));
        Global.AllCourseCategoryList = null; // not loaded: the hobby dialog has nothing to send
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ok(dialog(again, R.id.relative_userinfo_hobby));
        // Confirming the hobby dialog with no category list sends nothing, so the text keeps the
        // earlier value.
        assertEquals("数学,英语,编程", text(again, R.id.tv_userinfo_hobby));
    }

    @Test
    public void profileRowsFollowTheRoleAndAnEditWithoutSessionOpensLogin() {
        MainActivity m = mine("13800000002", "secret2");
        click(m, R.id.relative_mime_userinfo);
        UserInfoActivity u = next(m, UserInfoActivity.class);
        // Account 13800000002 shows the teacher and admin rows but not their category row, and its
        // gender row takes no taps.
        assertEquals(View.VISIBLE, u.findViewById(R.id.linear_userinfo_teacher_admin_user).getVisibility());
        assertEquals(View.GONE, u.findViewById(R.id.relative_userinfo_teacher_admin_category).getVisibility());
        assertFalse(u.findViewById(R.id.relative_userinfo_gender).hasOnClickListeners());
        // A new token is stored after login; the nickname edit then opens LoginActivity, and
        // neither the screen nor the server changes.
        authorize();
        AlertDialog d = dialog(u, R.id.relative_userinfo_nickname);
        ((EditText) field(d)).setText("新名");
        ok(d);
        next(m, LoginActivity.class);
        assertEquals("李老师", text(u, R.id.tv_userinfo_nickname));
        assertEquals("李老师", server.userByMobile("13800000002").get("nickname"));
    }

    CheckPhoneActivity securityCheck(Activity from, String mobile) {
        CheckPhoneActivity c = next(from, CheckPhoneActivity.class);
        // The check screen shows the account's mobile, and the code is requested under scope
        // account.
        assertEquals(mobile, text(c, R.id.tv_check_phone_phone));
        click(c, R.id.tv_check_phone_code);
        type(c, R.id.edit_check_phone_code, sms(mobile, "account"));
        click(c, R.id.tv_check_phone_next);
        return c;
    }

    @Test
    public void securityCheckThenChangePassword() {
        await(login("13800000002", "secret2")::isFinishing);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(s, R.id.relative_setting_pwd);
        ChangePwdActivity p = next(securityCheck(s, "13800000002"), ChangePwdActivity.class);
        type(p, R.id.edit_change_new_pwd_1, "pw-a");
        type(p, R.id.edit_change_new_pwd_2, "pw-b");
        click(p, R.id.tv_change_pwd_confirm);
        awaitToast("两次输入的密码不一致！");
        type(p, R.id.edit_change_new_pwd_2, "pw-a");
        click(p, R.id.tv_change_pwd_confirm);
        await(p::isFinishing);
        // The saved login now holds the new password.
        assertEquals("pw-a", saved("password"));
        ChangePwdActivity again = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(again, R.id.edit_change_new_pwd_1, "pw-c");
        type(again, R.id.edit_change_new_pwd_2, "pw-c");
        click(again, R.id.tv_change_pwd_confirm);
        // Opening ChangePwdActivity without the phone check is refused, and the server password
        // stays pw-a.
        awaitToast("请先验证手机号");
        assertEquals("pw-a", server.userByMobile("13800000002").get("password"));
    }

    @Test
    public void changePhone() {
        await(login("13800000001", "secret1")::isFinishing);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(s, R.id.relative_setting_phone);
        ChangePhoneActivity c = next(securityCheck(s, "13800000001"), ChangePhoneActivity.class);
        type(c, R.id.edit_change_phone, "13900000011");
        click(c, R.id.tv_change_phone_code);
        type(c, R.id.edit_change_phone_code, sms("13900000011", "bind"));
        click(c, R.id.tv_change_phone_confirm);
        await(c::isFinishing);
        assertEquals("13900000011", Global.USERINFOMAP.get("mobile"));
        assertEquals("13900000011", saved("username"));
        // Changing the phone updates the saved username but keeps the saved password.
        assertEquals("secret1", saved("password"));
    }

    @Test
    public void settingsClearCacheAndLogout() {
        MainActivity m = mine("13800000001", "secret1");
        click(m, R.id.tv_mime_setting);
        SettingActivity s = next(m, SettingActivity.class);
        assertEquals("13800000001", text(s, R.id.tv_setting_phone));
        click(s, R.id.relative_setting_clear);
        // Clearing the cache reports through a dialog message, not a toast.
        await(() -> message().equals("缓存已清除"));
        click(s, R.id.tv_setting_logout);
        // Logout first asks for confirmation in a dialog.
        assertEquals("确定退出？", message());
        ok(ShadowAlertDialog.getLatestAlertDialog());
        next(s, LoginActivity.class);
        assertTrue(s.isFinishing());
        // Logout clears the profile and the saved login, and the main screen returns to the home
        // tab.
        assertNull(Global.USERINFOMAP);
        assertNull(saved("username"));
        await(() -> m.findViewById(R.id.view_nav_home).isSelected());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aboutUpdateCheck() {
        authorize();
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", text(a, R.id.tv_about_version));
        click(a, R.id.tv_about_update_version);
        // The server's seeded version is newer, so a dialog offers the download.
        await(() -> message().equals("发现新版本，点击下载"));
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // Confirming queues a DownloadManager request for the apk URL on the test server.
        DownloadManager.Request r = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(server.url("apk/huashiedu-2.apk"), shadowOf(r).getUri().toString());
        ((Map<String, Object>) server.seed.get("version")).put("build", 1);
        click(a, R.id.tv_about_update_version);
        await(() -> message().startsWith("您的当前版本是最新版本"));
    }
}
