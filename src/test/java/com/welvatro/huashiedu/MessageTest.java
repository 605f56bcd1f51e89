/*
 * Drives the message tab, group chats, group management and chat plugin setup against the
 * RongIMClient instance and the `server` from AppTest. deliver() pushes a group text message into
 * the client as if it arrived, and the tests then poll the unread badge, the group rows and the
 * chat screens. shown() and awaitShown() flatten the visible text of one view id into a ";"-joined
 * string, so whole lists are compared at once. Each test first logs the client out, then logs in
 * through startLoggedIn and waits for the client to report CONNECTED or for the list to appear.
 */
package com.welvatro.huashiedu;

import static android.os.Looper.getMainLooper;
import static io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
import static io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.utils.SerializeUtil;
import com.welvatro.huashiedu.activity.APPAplication;
import com.welvatro.huashiedu.activity.ConversationActivity;
import com.welvatro.huashiedu.activity.GroupManageActivity;
import com.welvatro.huashiedu.activity.LoginActivity;
import com.welvatro.huashiedu.activity.MainActivity;
import com.welvatro.huashiedu.utils.MyExtensionModule;
import com.welvatro.huashiedu.view.MyRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class MessageTest extends AppTest {
    private static final Conversation.ConversationType GROUP = Conversation.ConversationType.GROUP;

    /**
     * Logs the client out before each test, so a test's own login is what connects it.
     */
    @Before
    public void resetChat() {
        RongIMClient.getInstance().logout();
    }

    /**
     * Builds a text message sent by the given user into group conversation `group` and hands it to
     * the client's deliver, which the tests then observe through unread counts and last-message
     * rows.
     */
    static void deliver(String group, String from, String text) {
        TextMessage m = TextMessage.obtain(text);
        m.setUserInfo(new UserInfo(from));
        RongIMClient.getInstance().deliver(Message.obtain(group, GROUP, m));
    }

    /** The texts of the views with this id that show under root, laid out first. */
    static String shown(View root, int id) {
        // Runs 200 ms of main-looper time so updates posted after a delivery or tap are drawn
        // before the texts are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        return texts(root, id);
    }

    private static String texts(View v, int id) {
        // Invisible and gone views are skipped together with their children, so hidden unread
        // counts add nothing. A view with the id stops the walk there and must be a TextView. Each
        // match adds its text and ";", even an empty one, so a blank last message shows as ";".
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v.getId() == id) return ((TextView) v).getText() + ";";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i), id);
        return s;
    }

    static void awaitShown(String expected, View root, int id) {
        try {
            // If the wait times out, assertEquals repeats the read so the failure reports the
            // expected string next to what was shown.
            await(() -> expected.equals(shown(root, id)));
        } catch (AssertionError e) {
            assertEquals(expected, shown(root, id));
        }
    }

    /** The main screen after a login, its location permission request set aside. */
    MainActivity loggedIn(String mobile, String password) {
        MainActivity main = startLoggedIn(mobile, password, MainActivity.class);
        // Empties the queue so later next() calls only see activities started by the test's own
        // taps.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    MainActivity messageTab(String mobile, String password) {
        MainActivity main = loggedIn(mobile, password);
        main.findViewById(R.id.view_nav_message).performClick();
        // The tab's list is inflated after the click, so the helper waits for it before returning.
        await(() -> main.findViewById(R.id.recycler_message) != null);
        return main;
    }

    static View list(MainActivity main) {
        // The inner recycler's child 0 is not a group row, which is why the tests click child 1
        // for the first group and child 3 for the third.
        return ((MyRecyclerView) main.findViewById(R.id.recycler_message)).getCurrRecyclerView();
    }

    static Map<String, Object> group(AppTest t, int i) {
        return t.server.<Map<String, Object>>list("groups").get(i);
    }

    static void confirm(boolean yes) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the positive button when yes is true and the negative one otherwise, then idles
        // so the button's work finishes.
        d.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void loginConnectsBadgeCountsUnreadAndKickedOffGoesToLogin() {
        MainActivity main = loggedIn("13800000001", "secret1");
        await(() -> RongIMClient.getInstance().getCurrentConnectionStatus() == CONNECTED);
        View badge = main.findViewById(R.id.view_nav_message).findViewById(R.id.relative_bottom_nav_unread);
        TextView count = badge.findViewById(R.id.tv_unread_count);
        deliver("1", "张三", "明天上课");
        await(() -> badge.getVisibility() == View.VISIBLE && "1".equals(count.getText().toString()));
        // With the first message, 100 are unread in all, and the badge caps its text at "99+".
        for (int i = 0; i < 99; i++) deliver("2", "李老师", "练琴");
        await(() -> "99+".equals(count.getText().toString()));
        RongIMClient.getInstance().clearMessagesUnreadStatus(GROUP, "2");
        RongIMClient.getInstance().clearMessagesUnreadStatus(GROUP, "1");
        // Once both groups are read, the badge hides instead of showing 0.
        await(() -> badge.getVisibility() == View.GONE);

        // Being kicked must open the login screen with the toast below, end the login and remove
        // the saved login data.
        RongIMClient.getInstance().reportStatus(KICKED_OFFLINE_BY_OTHER_CLIENT);
        LoginActivity login = next(main, LoginActivity.class);
        assertEquals("用户账户在其他设备登录", ShadowToast.getTextOfLatestToast());
        assertFalse(Global.verifyLogin());
        assertNull(SerializeUtil.readSerializeData(app, "com_welvatro_huashiedu_login_info_dir"));
        main.findViewById(R.id.view_nav_message).performClick(); // the tab now asks for a login
        next(main, LoginActivity.class);

        ((EditText) login.findViewById(R.id.edit_login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_login_pwd)).setText("secret1");
        // Logging in again from that screen must reconnect the client.
        login.findViewById(R.id.tv_login).performClick();
        await(() -> RongIMClient.getInstance().getCurrentConnectionStatus() == CONNECTED);
    }

    @Test
    public void groupListShowsLastMessageAndUnreadAndUpdatesOnPullAndNewMessages() throws Exception {
        drawFrames();
        // Delivered before the tab opens, so the first load must already show it.
        deliver("1", "张三", "明天上课");
        MainActivity main = messageTab("13800000001", "secret1");
        View list = list(main);
        awaitShown("数学一班 共(3人);钢琴兴趣组 共(2人);", list, R.id.tv_message_item_name);
        // Row 2 has no message yet, so its last-message view adds an empty ";".
        assertEquals("张三:明天上课;;", shown(list, R.id.tv_message_item_last));
        assertEquals("1;", shown(list, R.id.tv_unread_count));

        deliver("2", "李老师", "练琴");
        deliver("2", "李老师", "周六见");
        awaitShown("张三:明天上课;李老师:周六见;", list, R.id.tv_message_item_last);
        // Each row keeps its own count: one unread in group 1 and two in group 2, shown with the
        // latest message.
        assertEquals("1;2;", shown(list, R.id.tv_unread_count));

        group(this, 1).put("name", "钢琴提高组");
        // The rename is only made in the server data, so the row changes only after a pull to
        // refresh.
        pullDown((View) list.getParent());
        awaitShown("数学一班 共(3人);钢琴提高组 共(2人);", list, R.id.tv_message_item_name);
    }

    @Test
    public void rowOpensGroupChatWhichClearsItsUnreadAndOpensGroupManagement() {
        deliver("1", "张三", "明天上课");
        MainActivity main = messageTab("13800000001", "secret1");
        View list = list(main);
        awaitShown("1;", list, R.id.tv_unread_count);
        ((ViewGroup) list).getChildAt(1).performClick();

        ConversationActivity chat = next(main, ConversationActivity.class);
        assertEquals("数学一班;", shown(chat.findViewById(R.id.topbar_conversation), R.id.tv_topbar_title));
        assertEquals("张三:明天上课;", shown(chat.findViewById(R.id.list_conversation), android.R.id.text1));
        // Opening the chat clears that group's unread, so no count stays visible and the client
        // total is 0.
        awaitShown("", list, R.id.tv_unread_count);
        assertEquals(0, RongIMClient.getInstance().getTotalUnreadCount());

        chat.findViewById(R.id.relative_topbar_right).performClick();
        GroupManageActivity manage = next(chat, GroupManageActivity.class);
        assertEquals("数学一班;", shown(manage.findViewById(R.id.image_group_managhe_name), R.id.tv_group_manage_name));
    }

    @Test
    public void groupManagementListsMembersRenamesAndQuits() {
        MainActivity main = messageTab("13800000003", "secret3");
        View list = list(main);
        awaitShown("数学一班 共(3人);钢琴兴趣组 共(2人);教师交流群 共(2人);", list, R.id.tv_message_item_name);
        ((ViewGroup) list).getChildAt(3).performClick();
        ConversationActivity chat = next(main, ConversationActivity.class);
        chat.findViewById(R.id.relative_topbar_right).performClick();
        GroupManageActivity manage = next(chat, GroupManageActivity.class);
        awaitShown("李老师;管理员;", manage.findViewById(R.id.recycler_group_manage), R.id.tv_group_manage_item_name);

        View nameRow = manage.findViewById(R.id.image_group_managhe_name);
        nameRow.performClick();
        // Confirming with the field still empty must show the toast, and the group is not renamed.
        confirm(true); // empty name: nothing sent
        assertEquals("群组名称不能为空", ShadowToast.getTextOfLatestToast());
        nameRow.performClick();
        ((EditText) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0)).setText("教师研讨群");
        confirm(true);
        // The new name must show on the screen and be saved in the server's group entry.
        awaitShown("教师研讨群;", nameRow, R.id.tv_group_manage_name);
        assertEquals("教师研讨群", group(this, 2).get("name"));

        manage.findViewById(R.id.tv_group_managhe_quit).performClick();
        // Cancelling the quit dialog keeps user 3 in the members.
        confirm(false);
        assertTrue(((List<?>) group(this, 2).get("members")).contains("3"));
        manage.findViewById(R.id.tv_group_managhe_quit).performClick();
        confirm(true);
        // Confirming must close both the management and chat screens and drop user 3 from the
        // group, leaving two rows in the list.
        await(() -> manage.isFinishing() && chat.isFinishing());
        assertFalse(((List<?>) group(this, 2).get("members")).contains("3"));
        awaitShown("数学一班 共(3人);钢琴兴趣组 共(2人);", list, R.id.tv_message_item_name);
    }

    @Test
    public void onlyAdminRoleMayRename() {
        startLoggedIn("13800000001", "secret1", MainActivity.class);
        Activity manage = Robolectric.buildActivity(GroupManageActivity.class, new Intent(app, GroupManageActivity.class)
                .putExtra("title", "数学一班").putExtra("groupid", "1")).setup().get();
        // For user 1 in group 1, the name row gets no click listener, so it cannot start a rename.
        assertFalse(manage.findViewById(R.id.image_group_managhe_name).hasOnClickListeners());
    }

    @Test
    public void loginRegistersChatPlugins() {
        // No template is registered before login. After it, text messages use the app's own item
        // provider.
        assertNull(RongIM.getMessageTemplate(TextMessage.class));
        startLoggedIn("13800000002", "secret2", MainActivity.class);
        assertTrue(RongIM.getMessageTemplate(TextMessage.class) instanceof APPAplication.MyTextMessageItemProvider);
        List<DefaultExtensionModule> modules = RongIM.getExtensionModules();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof MyExtensionModule);
        // Private chats get exactly one plugin, the location plugin, while group chats get none.
        List<IPluginModule> plugins = modules.get(0).getPluginModules(Conversation.ConversationType.PRIVATE);
        assertEquals(1, plugins.size());
        assertTrue(plugins.get(0) instanceof DefaultLocationPlugin);
        assertTrue(modules.get(0).getPluginModules(GROUP).isEmpty());
    }
}
