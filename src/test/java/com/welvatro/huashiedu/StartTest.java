/*
 * Start-up tests that drive the app's launch path against the fake server, from StartActivity
 * through the authorization, category and auto-login steps to SplashActivity or MainActivity. Each
 * test first sets or clears the state that start reads: Global.USERINFOMAP,
 * Global.AllCourseCategoryList, the files directory, the shared preferences and the server's
 * answers. Only then does it build the activity, because start acts on that state as soon as it is
 * created. The helpers check which main tab is visible, whether the start background equals a
 * given bitmap, and which picture file is kept for the next start.
 */
package com.welvatro.huashiedu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.dalnoren.jasonnetlibs.utils.SerializeUtil;
import com.welvatro.huashiedu.activity.LoginActivity;
import com.welvatro.huashiedu.activity.MainActivity;
import com.welvatro.huashiedu.activity.SplashActivity;
import com.welvatro.huashiedu.activity.StartActivity;
import com.welvatro.huashiedu.fragment.FindFragment;
import com.welvatro.huashiedu.fragment.HomeFragment;
import com.welvatro.huashiedu.fragment.MessageFragment;
import com.welvatro.huashiedu.fragment.MimeFragment;
import com.welvatro.huashiedu.utils.GetStartBGUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/**
 * app, server, await, next, startLoggedIn and startApp are inherited from AppTest.
 */
public class StartTest extends AppTest {
    private static final String LOGIN_KEY = "com_welvatro_huashiedu_login_info_dir";

    /**
     * Idles the main looper so pending fragment transactions are committed, then requires exactly
     * one visible fragment, which shows that a tab switch hides the others.
     */
    private static Class<?> shownTab(MainActivity main) {
        shadowOf(getMainLooper()).idle();
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) shown.add(f.getClass());
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private static boolean showsBackground(StartActivity start, Bitmap picture) {
        // Compares pixels with sameAs, not identity; the casts require the start image to hold a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) start.findViewById(R.id.image_start_bg)).getDrawable()).getBitmap().sameAs(picture);
    }

    private String keptPicture() {
        // A one-element array lets the listener lambda store the path; the empty string means no
        // path has been reported yet.
        String[] kept = {""};
        GetStartBGUtils pic = new GetStartBGUtils(app).getStartPicListener(path -> kept[0] = path);
        // Each poll asks for the picture again until the listener has given a non-empty path.
        await(() -> { pic.loadPic(); return !kept[0].isEmpty(); });
        return kept[0];
    }

    @Test
    public void firstLaunchAuthorizesLoadsCategoriesSignsTheDeviceInAndGuidesToHome() {
        startLoggedIn("13800000001", "secret1", MainActivity.class); // an earlier install signed this device in,
        keptPicture(); // then, its start picture kept, was removed with its data and installed again
        // Removes every file of the app's files directory, including any kept start picture, as an
        // uninstall would.
        for (File f : app.getFilesDir().listFiles()) f.delete();
        app.getSharedPreferences("com.welvatro.huashiedu", Context.MODE_PRIVATE).edit().clear().commit();
        Global.USERINFOMAP = null;
        Global.AllCourseCategoryList = null;
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With no kept picture, start shows the bundled pic_start_bg image.
        assertTrue(showsBackground(start, ((BitmapDrawable) start.getDrawable(R.mipmap.pic_start_bg)).getBitmap()));
        SplashActivity splash = next(start, SplashActivity.class);
        // Ten categories arrive from the server, with 全部 first and 数学 second.
        assertEquals(10, Global.AllCourseCategoryList.size());
        assertEquals("全部", Global.AllCourseCategoryList.get(0).name);
        assertEquals("数学", Global.AllCourseCategoryList.get(1).name);
        assertEquals("小明", Global.USERINFOMAP.get("nickname")); // autoLogin found the device's user
        ViewPager pager = splash.findViewById(R.id.viewpager_splash);
        View enter = splash.findViewById(R.id.tv_splash_enter);
        // The enter button stays hidden until the last guide page is reached.
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        // Entering from the guide lands on MainActivity with the home tab shown.
        assertEquals(HomeFragment.class, shownTab(next(splash, MainActivity.class)));
    }

    @Test
    public void laterLaunchLogsInWithTheSavedLogin() {
        // A second number and password give a different stored user, so the nickname below proves
        // this login's answer was used.
        startLoggedIn("13800000002", "secret2", MainActivity.class);
        assertEquals("李老师", Global.USERINFOMAP.get("nickname"));
        assertEquals("secret2", Global.USERINFOMAP.get("password"));
    }

    @Test
    public void noCategoriesEndTheStart() {
        // Emptying the server's category list makes the category step fail.
        server.list("categories").clear();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        await(start::isFinishing);
        assertEquals("配置数据获取失败，请重启APP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedAuthorizationEndsTheStart() {
        // The server refuses the oauth2 call with 401, so start shows the authorization toast,
        // finishes and opens nothing else.
        server.on("oauth2", r -> { throw new ApiServer.Refused(401, "签名错误"); });
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        await(start::isFinishing);
        assertEquals("授权失败，请重启APP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void tabsSwitchFragmentsAndTwoQuickBacksExit() throws Exception {
        MainActivity main = startLoggedIn("13800000001", "secret1", MainActivity.class);
        // Tabs and expected fragments are paired by index, with home last so the loop ends where
        // the app started.
        int[] tabs = {R.id.view_nav_find, R.id.view_nav_message, R.id.view_nav_mime, R.id.view_nav_home};
        Class<?>[] fragments = {FindFragment.class, MessageFragment.class, MimeFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(fragments[i], shownTab(main));
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press only shows the exit tip.
        assertEquals(main.getString(R.string.exit_app_tip), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the tip's 2 s have passed: the next back only tips again
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // A third press, soon after the second, is within the tip's window and finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutLoginA403AndTheMessageTabOpenLogin() {
        // Every banner request is answered with 403, the answer that should send the user to
        // login.
        server.on("fetchHomeBanner", r -> { throw new ApiServer.Refused(403, "请先登录"); });
        // FIRST set to false marks the app as launched before, so start goes to MainActivity and
        // not to the guide.
        app.getSharedPreferences("com.welvatro.huashiedu", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false).commit();
        // A saved login with a wrong password, which the server refuses on start.
        Global.updateLoginUserInfo(app, "13800000001", "wrong");
        MainActivity main = startApp(MainActivity.class);
        assertNull(Global.USERINFOMAP); // the refused saved login is dropped
        assertNull(SerializeUtil.readSerializeData(app, LOGIN_KEY));
        next(main, LoginActivity.class); // the banner's 403, through goto_login
        main.findViewById(R.id.view_nav_message).performClick();
        next(main, LoginActivity.class);
        // The message tab only opened login, so the home tab is still the one shown.
        assertEquals(HomeFragment.class, shownTab(main));
    }

    @Test
    public void theNextStartShowsThePictureKeptByMain() throws Exception {
        startLoggedIn("13800000001", "secret1", MainActivity.class);
        // Reads the bytes of the picture file the earlier run kept, to decode the same image for
        // comparison.
        byte[] file = Files.readAllBytes(Paths.get(keptPicture()));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(showsBackground(start, BitmapFactory.decodeByteArray(file, 0, file.length)));
        // The saved login lets this start go on to MainActivity.
        next(start, MainActivity.class);
    }
}
