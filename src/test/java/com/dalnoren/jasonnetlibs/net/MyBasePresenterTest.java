/*
 * Runs MyBasePresenter requests against a local ApiServer that is started before and stopped after
 * each test, and checks how each reply is routed to onSuccess, onFailure or onError. call() hands
 * a fresh Reply to a request and pumps the main looper until a callback records its kind.
 * authorize() runs oauth2 with signed fields and writes the returned token, encrypted and
 * serialized, into app storage. Tests that need a session call it first, and login() adds a user
 * on top. Other cases cover a bad signature, the 403 broadcast, HTTP and body errors, uploads and
 * progress dialogs.
 */
package com.dalnoren.jasonnetlibs.net;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.encrypt.EncryptDecryptUtil;
import com.dalnoren.jasonnetlibs.encrypt.SHA256Util;
import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.dalnoren.jasonnetlibs.utils.SerializeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyBasePresenterTest {
    /**
     * Robolectric's application context; authorize() writes the token here and upload() writes its
     * files under it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    /** Records which listener method the reply reached. */
    static class Reply implements BaseListener {
        /**
         * Null until a callback runs; call() waits on it to know the reply has come.
         */
        String kind;
        BaseDataBean bean;
        String error;

        public void onSuccess(BaseDataBean b) { kind = "success"; bean = b; }

        public void onFailure(BaseDataBean b) { kind = "failure"; bean = b; }

        public void onError(String e) { kind = "error"; error = e; }
    }

    @Before
    public void start() throws Exception {
        server = ApiServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 passes with a 10 ms sleep each, about five seconds, each idling the main
        // looper so callbacks posted there can run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a reply that landed on the last pass still counts.
        assertTrue("no reply", done.getAsBoolean());
    }

    private MyBasePresenter presenter(HashMap<String, String> params) {
        return MyBasePresenter.getInstance(app).addRequestParams(params);
    }

    private static Reply call(Consumer<Reply> request) throws InterruptedException {
        Reply reply = new Reply();
        request.accept(reply);
        await(() -> reply.kind != null);
        return reply;
    }

    /** The fields StartActivity.OAUTH2 sends, signed as it signs them. */
    private static HashMap<String, String> oauthFields(String key) {
        HashMap<String, String> p = new HashMap<>();
        p.put("appid", "YOUR_APP_ID");
        p.put("timestamp", "" + System.currentTimeMillis() / 1000);
        p.put("sn", "comhemaapphuashiedu" + "device1");
        p.put("os", "android");
        p.put("build", "1");
        p.put("nonce", "F22BbfdHDcgcf7XdDW43hIAaDWgcG7B7");
        p.put("install", "1");
        // The sign is the SHA-256 of the key followed by appid, build, install, os, sn, timestamp
        // and nonce in that fixed order. A different key gives a sign the server refuses with 401.
        p.put("sign", SHA256Util.getSHA256StrJava(key + p.get("appid") + p.get("build") + p.get("install")
                + p.get("os") + p.get("sn") + p.get("timestamp") + p.get("nonce")));
        return p;
    }

    /** Authorizes and stores the token as StartActivity does. */
    private void authorize() throws InterruptedException {
        Reply r = call(l -> presenter(oauthFields("YOUR_APP_KEY")).oauth2(l));
        assertEquals("success", r.kind);
        // The reply's data is a map, and its access_token is encrypted before it is stored.
        String token = ((Map<?, ?>) r.bean.data).get("access_token").toString();
        SerializeUtil.serializeData(app, EncryptDecryptUtil.encryptAccessToken(token), "com_welvatro_huashiedu_app_oauth_key_dir");
    }

    private Reply login(String password) throws InterruptedException {
        HashMap<String, String> p = new HashMap<>();
        p.put("username", "13800000001");
        p.put("password", password);
        return call(l -> presenter(p).login(l));
    }

    @Test
    public void authorizeThenTheSessionIsKnownAcrossTokens() throws Exception {
        authorize();
        Reply login = login("secret1");
        assertEquals("success", login.kind);
        assertEquals("小明", ((Map<?, ?>) login.bean.data).get("nickname"));
        // The login must outlive a second authorize(): autoLogin under the new token still returns
        // mobile 13800000001.
        authorize();
        Reply auto = call(l -> presenter(new HashMap<>()).autoLogin(l));
        assertEquals("success", auto.kind);
        assertEquals("13800000001", ((Map<?, ?>) auto.bean.data).get("mobile"));
    }

    @Test
    public void wrongSignIsAFailure() throws Exception {
        Reply r = call(l -> presenter(oauthFields("OTHER_KEY")).oauth2(l));
        assertEquals("failure", r.kind);
        // A refused sign is a failure carrying the server's code, not an error.
        assertEquals(401, r.bean.code);
    }

    @Test
    public void dataReachesOnSuccessAndAnotherCodeIsToastedFailure() throws Exception {
        authorize();
        Reply list = call(l -> presenter(new HashMap<>()).fetchCategoryList(l));
        assertEquals("success", list.kind);
        List<Map<String, Object>> categories = (List<Map<String, Object>>) list.bean.data;
        assertTrue(categories.size() >= 8);
        // Category ids come back as strings, as the "101" comparison shows.
        assertEquals("101", ((List<Map<String, Object>>) categories.get(0).get("children")).get(0).get("id"));
        Reply refused = login("wrong");
        assertEquals("failure", refused.kind);
        // A failure's msg is also shown as a toast, checked as the latest one.
        assertEquals(refused.bean.msg, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void code403BroadcastsGotoLogin() throws Exception {
        authorize();
        List<Intent> received = new ArrayList<>();
        // Registered before the request so the goto_login broadcast is not missed.
        new DalnorenBroadcastUtils(app).receiveBroadcast("goto_login").setOnReceivebroadcastListener(received::add);
        Reply r = call(l -> presenter(new HashMap<>()).autoLogin(l));
        assertEquals(403, r.bean.code);
        // Waited for separately, since the broadcast may come after the reply, and exactly one is
        // expected.
        await(() -> received.size() == 1);
    }

    @Test
    public void httpErrorIsOnErrorAndABodyNotJsonIsFailureMinusOne() throws Exception {
        // server.on replaces the version handler; a 500 with an empty body reaches onError with
        // the status in its text.
        server.on("version", r -> new ApiServer.Raw(500, "text/plain", new byte[0]));
        assertEquals("返回错误500", call(l -> presenter(new HashMap<>()).version(l)).error);
        server.on("version", r -> new ApiServer.Raw(200, "text/html", "<html></html>".getBytes()));
        Reply r = call(l -> presenter(new HashMap<>()).version(l));
        assertEquals("failure", r.kind);
        assertEquals(-1, r.bean.code);
    }

    static class Upload implements IAttachmentUploadListener {
        /**
         * Filled by onSingleSuccess in callback order, while all and interrupted mark the two ways
         * an upload ends.
         */
        final List<UploadAttachmentUtils.ImageAdapterMode> single = new ArrayList<>();
        List<UploadAttachmentUtils.ImageAdapterMode> all;
        boolean interrupted;

        public void onSingleSuccess(int position, UploadAttachmentUtils.ImageAdapterMode mode) { single.add(mode); }

        public void onAllSuccess(ArrayList<UploadAttachmentUtils.ImageAdapterMode> list) { all = list; }

        public void onInterrupt() { interrupted = true; }
    }

    private Upload upload(MyBasePresenter presenter) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            // Two small real files in the app's files dir, so each path points at readable
            // content.
            File file = new File(app.getFilesDir(), name);
            Files.write(file.toPath(), ("picture " + name).getBytes());
            paths.add(file.getPath());
        }
        HashMap<String, String> scope = new HashMap<>();
        scope.put("scope", "user");
        Upload u = new Upload();
        presenter.uploadFile(scope, paths, false, u);
        // Waits for either ending; each caller checks which one happened.
        await(() -> u.all != null || u.interrupted);
        return u;
    }

    @Test
    public void uploadTwoFiles() throws Exception {
        authorize();
        login("secret1");
        MyBasePresenter presenter = MyBasePresenter.getInstance(app);
        Upload u = upload(presenter);
        assertEquals(2, u.single.size());
        assertEquals(2, u.all.size());
        UploadAttachmentUtils.ImageAdapterMode second = u.single.get(1);
        // Per-file callbacks come in list order: the second reports b.png, and its url is the
        // server's address for its returned path.
        assertTrue(second.localPath.endsWith("b.png"));
        assertEquals(server.url(second.path), second.url);
        // A second upload through the same presenter must again report exactly two files.
        assertEquals(2, upload(presenter).all.size());
    }

    @Test
    public void uploadWithoutLoginIsInterrupted() throws Exception {
        authorize();
        Upload u = upload(MyBasePresenter.getInstance(app));
        // With a token but no login, the upload is interrupted before any file succeeds.
        assertTrue(u.interrupted);
        assertTrue(u.single.isEmpty());
        login("secret1");
        // Once logged in, a 500 from uploadFiles interrupts the upload as well.
        server.on("uploadFiles", r -> new ApiServer.Raw(500, "text/plain", new byte[0]));
        assertTrue(upload(MyBasePresenter.getInstance(app)).interrupted);
    }

    @Test
    public void eachPresenterShowsItsDialogOnItsOwnActivity() {
        Activity first = Robolectric.setupActivity(Activity.class);
        MyBasePresenter presenter = MyBasePresenter.getInstance(first);
        // A later getInstance with another activity must not move the first presenter's dialog.
        MyBasePresenter.getInstance(Robolectric.setupActivity(Activity.class));
        presenter.progressShow(true, "loading");
        // The dialog's context wraps the activity, so its base context is compared.
        assertEquals(first, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
