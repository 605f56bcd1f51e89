package com.welvatro.huashiedu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.encrypt.EncryptDecryptUtil;
import com.dalnoren.jasonnetlibs.utils.SerializeUtil;
import com.welvatro.huashiedu.activity.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** Base of the app's screen tests: the server stand-in, and the app started as a phone starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Context app = RuntimeEnvironment.getApplication();
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        Global.USERINFOMAP = null; // statics outlive a test; Android state does not
    }

    @After
    public void stopServer() {
        server.stop();
        ShadowView.setUseRealDrawTraversals(false);
    }

    /** Screens started after this draw their frames, as a pull needs: the refresh spinner ends its animation only in a drawn frame. */
    public static void drawFrames() {
        ShadowView.setUseRealDrawTraversals(true);
    }

    /** Runs the main looper until done holds (replies from the server land there). */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The activity that `from` starts next, created and resumed as the system would (system screens, e.g. permission requests, passed over). */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        await(() -> started[0] != null && started[0].getComponent() != null
                || (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null);
        assertTrue(started[0].toString(), started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Launches StartActivity and returns the screen it opens (SplashActivity on a first launch, else MainActivity). */
    public static <T extends Activity> T startApp(Class<T> opens) {
        return next(Robolectric.buildActivity(StartActivity.class).setup().get(), opens);
    }

    /** A token stored as StartActivity stores the oauth2 one, for a screen opened without the start; nobody signed in. */
    public void authorize() {
        SerializeUtil.serializeData(app, EncryptDecryptUtil.encryptAccessToken(server.issueToken("test")), "com_welvatro_huashiedu_app_oauth_key_dir");
    }

    /** A later launch with a saved login: StartActivity logs in with it and opens MainActivity. */
    public <T extends Activity> T startLoggedIn(String mobile, String password, Class<T> opens) {
        app.getSharedPreferences("com.welvatro.huashiedu", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false).commit();
        Global.updateLoginUserInfo(app, mobile, password);
        T main = startApp(opens);
        await(() -> Global.USERINFOMAP != null && Global.USERINFOMAP.get("nickname") != null);
        assertNotNull(Global.USERINFOMAP.get("mobile"));
        return main;
    }

    /** A finger drags down from the top of the list in this SwipeRefreshLayout and lets go (after drawFrames). */
    public static void pullDown(View swipe) {
        long t = SystemClock.uptimeMillis();
        for (int y = 10; y <= 410; y += 20)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The text of the TextView with this id, or null when the screen has none. */
    public static String text(Activity a, int id) {
        TextView t = a.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    /** The texts under v, in view order, each followed by "|". */
    public static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
