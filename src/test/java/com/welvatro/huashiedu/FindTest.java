/*
 * Drives the Find tab of MainActivity under Robolectric against the ApiServer that AppTest starts
 * for each test, checking what the feed rows, the like/comment panel, the comment bar,
 * FindDetailActivity and the image viewer show and send. Tests change the server's live post maps
 * through `server.list("findPosts")` or `post(i)`, then pull to reload, and compare row text read
 * with `texts`. `openFind` must run first, since it sets `main`. Tests that pull call `drawFrames`
 * before `openFind`, because only screens started afterwards draw the frames the refresh spinner
 * needs.
 */
package com.welvatro.huashiedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatro.huashiedu.activity.APPAplication;
import com.welvatro.huashiedu.activity.FindDetailActivity;
import com.welvatro.huashiedu.activity.LoginActivity;
import com.welvatro.huashiedu.activity.MainActivity;
import com.welvatro.huashiedu.fragment.HomeFragment;
import com.welvatro.huashiedu.view.MyRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.ApiServer;

/** Feed posts: 0 李老师's (3 pictures, liked by 管理员, one comment), 1 管理员's (bare), both in 110105; 2 in 310101. */
public class FindTest extends AppTest {
    /**
     * Set by `openFind`; every helper that reads it depends on that call having run.
     */
    private MainActivity main;

    /**
     * Opens the Find tab signed in as 13800000001 (shown in rows as 小明) or signed out. It returns
     * once the inner list holds 5 items, the refresh row included.
     */
    private RecyclerView openFind(boolean loggedIn) {
        if (loggedIn) main = startLoggedIn("13800000001", "secret1", MainActivity.class);
        else {
            // With FIRST false, StartActivity opens MainActivity rather than SplashActivity, as
            // `startLoggedIn` arranges for the signed-in path.
            app.getSharedPreferences("com.welvatro.huashiedu", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false).commit();
            main = startApp(MainActivity.class);
        }
        main.findViewById(R.id.view_nav_find).performClick();
        // The tab's views exist only after the click has been handled, so wait for them before
        // looking inside MyRecyclerView.
        await(() -> main.findViewById(R.id.recycler_find) != null);
        RecyclerView list = ((MyRecyclerView) main.findViewById(R.id.recycler_find)).getCurrRecyclerView();
        // Feed replies land on the main looper, so the adapter fills only while `await` idles it.
        await(() -> list.getAdapter().getItemCount() == 5);
        return list;
    }

    private static <V extends View> V lay(V v) {
        // An exact 1080×8000 size is tall enough to bind every row at once;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 8000);
        return v;
    }

    /** The feed's row i (the list's row 0 is its refresh row), bound and laid out. */
    private static View row(RecyclerView list, int i) {
        // Laying out again on each call rebinds rows after data changes, so callers see the
        // current state.
        return lay(list).findViewHolderForAdapterPosition(i + 1).itemView;
    }

    /** A control of the like/comment panel that is showing. */
    private static TextView panel(int id) {
        // The panel shows in a window of its own, outside the activity's view tree, so each window
        // root is searched and the first that holds the id wins.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name).findViewById(id);
            if (v != null) return (TextView) v;
        }
        throw new AssertionError("no panel");
    }

    private void openPanel(View row, int button) {
        // The row's comment icon shows the panel; the panel button is then clicked by id.
        row.findViewById(R.id.image_find_item_comment).performClick();
        panel(button).performClick();
    }

    private void pull() {
        // The SwipeRefreshLayout sits inside the MyRecyclerView, so it is looked up from there.
        pullDown(main.findViewById(R.id.recycler_find).findViewById(R.id.swiperefresh_my));
    }

    /**
     * Returns the server's own map, so a change to it alters what the next reload sends.
     */
    private Map<String, Object> post(int i) { return server.<Map<String, Object>>list("findPosts").get(i); }

    private static ViewPager viewer() {
        // The viewer is the latest dialog, and its ViewPager is the first child of the content
        // view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ViewPager) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void feedListsPostsOfAreaAndReloads() throws Exception {
        drawFrames();
        RecyclerView list = openFind(true);
        View row = row(list, 0);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L));
        // Row text order: author, content, time, liker names, then each comment as name：content.
        assertEquals("李老师|今天的钢琴课很开心|" + time + "|管理员|管理员：弹得真好👍|", texts(row));
        // One child per picture of post 0, so 3.
        assertEquals(3, ((ViewGroup) row.findViewById(R.id.multi_find_item)).getChildCount());

        // Dropping post 1 on the server shows that a pull fetches the feed again rather than
        // keeping old rows.
        server.list("findPosts").remove(1);
        pull();
        await(() -> list.getAdapter().getItemCount() == 4);

        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) f.onActivityResult(233, Activity.RESULT_OK, new Intent().putExtra("city", "上海").putExtra("citycode", "310101"));
        await(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(texts(row(list, 0)).startsWith("小明|上海的数学课|"));
        assertEquals("310101", APPAplication.getInstance().getCurrAreaid());
    }

    @Test
    public void likeAddsOwnNameAndSecondLikeRemovesIt() throws Exception {
        drawFrames();
        RecyclerView list = openFind(true);
        openPanel(row(list, 1), R.id.tv_find_comment_panel_zan);
        await(() -> texts(row(list, 1)).contains("|小明|"));
        // Liking stores the signed-in user's id "1" on the server.
        assertEquals(List.of("1"), post(1).get("likers"));

        post(1).put("likers", new ArrayList<>(List.of("1", "2"))); // the reloaded row shows the server's state
        pull();
        await(() -> texts(row(list, 1)).contains("|李老师|"));
        row(list, 1).findViewById(R.id.image_find_item_comment).performClick();
        TextView zan = panel(R.id.tv_find_comment_panel_zan);
        // "取消" shows the post already counts the user as a liker, so this click takes the like
        // back.
        assertEquals("取消", zan.getText().toString());
        zan.performClick();
        await(() -> !texts(row(list, 1)).contains("小明"));
        // Only the user's own id goes, so "2" stays.
        assertEquals(List.of("2"), post(1).get("likers"));
    }

    @Test
    public void commentBarSendsCommentAndBackClosesItFirst() {
        RecyclerView list = openFind(true);
        View bar = main.findViewById(R.id.relative_find_bottom), send = main.findViewById(R.id.tv_find_bottom_comment_send);
        openPanel(row(list, 1), R.id.tv_find_comment_panel_comment);
        assertEquals(View.VISIBLE, bar.getVisibility());
        send.performClick();
        // An empty input raises a toast and leaves the bar open.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.edit_find_comment_input)).setText(" 好👍 ");
        send.performClick();
        await(() -> texts(row(list, 1)).contains("小明：好👍|"));
        assertEquals(View.GONE, bar.getVisibility());
        // The sent text is trimmed and the emoji stored as an [e]…[/e] code point: " 好👍 " becomes
        // "好[e]1f44d[/e]".
        assertEquals("好[e]1f44d[/e]", ((List<Map<?, ?>>) post(1).get("comments")).get(0).get("content"));

        openPanel(row(list, 1), R.id.tv_find_comment_panel_comment);
        // The first Back only closes the comment bar; the activity keeps running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Here it takes two more presses before the activity reports finishing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void commentLandsOnItsRowAfterTheListScrolled() {
        drawFrames();
        RecyclerView list = openFind(true);
        // Twenty more posts in area 110105 make the list long enough to scroll, 25 items after the
        // reload.
        for (int i = 4; i < 24; i++) server.<Map<String, Object>>list("findPosts").add(ApiServer.map("id", "" + i, "area", "110105", "user", "1",
                "content", "帖子" + i, "pics", new ArrayList<>(), "time", "1700300000", "likers", new ArrayList<>(), "comments", new ArrayList<>()));
        pull();
        await(() -> list.getAdapter().getItemCount() == 25);
        // An 800-pixel height binds only a few rows, so scrolling recycles their holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        // Adapter position 2 is feed row 1; the panel is opened for that post.
        openPanel(list.findViewHolderForAdapterPosition(2).itemView, R.id.tv_find_comment_panel_comment);
        for (int i = 0; i < 40; i++) list.scrollBy(0, 200); // row 1's holder goes to later rows
        ((EditText) main.findViewById(R.id.edit_find_comment_input)).setText("好");
        main.findViewById(R.id.tv_find_bottom_comment_send).performClick();
        await(() -> main.findViewById(R.id.relative_find_bottom).getVisibility() == View.GONE);
        // The comment belongs to the post whose panel was opened, not to whatever row now uses
        // that holder.
        assertTrue(texts(row(list, 1)).contains("小明：好|"));
    }

    @Test
    public void rowOpensDetailAfterLikeAndDetailLikesAndComments() {
        RecyclerView list = openFind(true);
        openPanel(row(list, 1), R.id.tv_find_comment_panel_zan);
        await(() -> texts(row(list, 1)).contains("|小明|"));
        // After a like, a tap on the row still opens the detail screen.
        row(list, 1).performClick();
        FindDetailActivity detail = next(main, FindDetailActivity.class);
        assertEquals("周末美术班招生|", texts(detail.findViewById(R.id.tv_find_detail_content)));
        View comments = detail.findViewById(R.id.listview_find_detail_comment);
        // The like made in the feed is already in the detail's list.
        assertTrue(texts(lay(comments)).contains("小明"));

        detail.findViewById(R.id.image_find_detail_comment).performClick();
        TextView zan = panel(R.id.tv_find_comment_panel_zan);
        assertEquals("取消", zan.getText().toString());
        zan.performClick();
        // Unliking in the detail clears the server's likers and the name in the list.
        await(() -> ((List<?>) post(1).get("likers")).isEmpty() && !texts(lay(comments)).contains("小明"));

        detail.findViewById(R.id.image_find_detail_comment).performClick();
        panel(R.id.tv_find_comment_panel_comment).performClick();
        ((EditText) detail.findViewById(R.id.edit_find_comment_input)).setText("好👍");
        detail.findViewById(R.id.tv_find_bottom_comment_send).performClick();
        await(() -> texts(lay(comments)).contains("小明：好👍|"));
        assertEquals("好[e]1f44d[/e]", ((List<Map<?, ?>>) post(1).get("comments")).get(0).get("content"));
        assertEquals(View.GONE, detail.findViewById(R.id.relative_find_bottom).getVisibility());
    }

    @Test
    public void postsSentWithoutALikesListTakeALikeInFeedAndDetail() {
        post(0).put("likes", null); // the server sends these two with no likes list
        post(1).put("likes", null);
        RecyclerView list = openFind(true);
        openPanel(row(list, 1), R.id.tv_find_comment_panel_zan);
        await(() -> texts(row(list, 1)).contains("|小明|"));
        // Row 0 also came without a likes list; its like is tried in the detail screen.
        row(list, 0).performClick();
        FindDetailActivity detail = next(main, FindDetailActivity.class);
        detail.findViewById(R.id.image_find_detail_comment).performClick();
        panel(R.id.tv_find_comment_panel_zan).performClick();
        await(() -> texts(lay(detail.findViewById(R.id.listview_find_detail_comment))).contains("小明"));
    }

    @Test
    public void thumbnailOpensViewerAtTappedImageInFeedAndDetail() {
        RecyclerView list = openFind(true);
        ((ViewGroup) row(list, 0).findViewById(R.id.multi_find_item)).getChildAt(1).performClick();
        // Tapping the second thumbnail opens the viewer at page 1, holding all 3 pictures.
        assertEquals(1, viewer().getCurrentItem());
        assertEquals(3, viewer().getAdapter().getCount());
        // Dismissed so `viewer()` later reads the dialog opened from the detail screen.
        ShadowDialog.getLatestDialog().dismiss();

        row(list, 0).performClick();
        FindDetailActivity detail = next(main, FindDetailActivity.class);
        ((ViewGroup) detail.findViewById(R.id.multi_find_detail)).getChildAt(2).performClick();
        assertEquals(2, viewer().getCurrentItem());
    }

    @Test
    public void likeAndCommentAskForLoginWhenSignedOut() {
        RecyclerView list = openFind(false);
        openPanel(row(list, 0), R.id.tv_find_comment_panel_zan);
        // Signed out, a like starts LoginActivity instead of sending anything.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        panel(R.id.tv_find_comment_panel_comment).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Comment also goes to login, and the bar stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.relative_find_bottom).getVisibility());
        // The server's likers for post 0 are unchanged.
        assertEquals(List.of("3"), post(0).get("likers"));
    }
}
