/*
 * Drives the home, city chooser, course category, search, school, teacher, publish-demand and mine
 * screens under Robolectric against the `server` inherited from AppTest, and asserts what each
 * screen shows and which activity and extras each tap starts. Most tests begin with home(), which
 * saves or omits a city and then logs in as user 1. Several tests edit the server's lists before
 * launch to shape what the screens load, and use await() to wait for loads that finish later. The
 * row helpers map app rows to adapter positions past MyRecyclerView's extra rows and lay the list
 * out so those rows exist. started() takes intents off the activity's started queue in order, so
 * each check sees the intent from the tap just before it.
 */
package com.welvatro.huashiedu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.RatingBar;
import com.welvatro.huashiedu.activity.CourseHistoryActivity;
import com.welvatro.huashiedu.activity.FaBuDemandActivity;
import com.welvatro.huashiedu.activity.MyAttentionActivity;
import com.welvatro.huashiedu.activity.MyCourseActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnoren.jasonnetlibs.utils.SerializeUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.welvatro.huashiedu.activity.APPAplication;
import com.welvatro.huashiedu.activity.CitiesChooseActivity;
import com.welvatro.huashiedu.activity.CourseCategoryActivity;
import com.welvatro.huashiedu.activity.GoodsSchoolActivity;
import com.welvatro.huashiedu.activity.MainActivity;
import com.welvatro.huashiedu.activity.SearchActivity;
import com.welvatro.huashiedu.activity.StarTeacherActivity;
import com.welvatro.huashiedu.activity.StarTeacherDetailActivity;
import com.welvatro.huashiedu.activity.WebActivity;
import com.welvatro.huashiedu.view.BannerView;
import com.welvatro.huashiedu.view.MyRecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.LongSupplier;

import server.ApiServer;

public class HomeTest extends AppTest {
    /** Places the test names; the location stand-in makes its own Geocoder. */
    @Implements(Geocoder.class)
    public static class PlaceShadow {
        /**
         * Set by a test before its activity starts. Each getFromLocation call returns this one
         * address whatever the coordinates or max, so if it is left null the caller gets a
         * one-element list holding null.
         */
        static Address place;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return Collections.singletonList(place);
        }
    }

    /** A later launch of the app, signed in as user 1, with the city saved under code (none when null). */
    MainActivity home(String city, String code) {
        // Dropped so that a history map kept in this static from an earlier launch does not carry
        // into this one.
        Global.SEARCH_HISTORY_MAP = null;
        if (code != null) {
            HashMap<String, String> m = new HashMap<>();
            m.put("city", city);
            m.put("code", code);
            // Written under the same storage key that the locating test reads back. When code is
            // null nothing is written, so home has no saved city and must find one itself.
            SerializeUtil.serializeData(app, m, "com_welvatro_huashiedu_location_dir");
        }
        return startLoggedIn("13800000001", "secret1", MainActivity.class);
    }

    /**
     * Counts only app rows. The adapter's count includes two rows that are not data, plus one more
     * when a header exists. For example, an adapter count of 6 with a header gives 6 - 2 - 1 = 3.
     * A null view counts as 0, so callers can poll before the list is inflated.
     */
    static int count(View list) {
        if (list == null) return 0;
        XRecyclerView x = ((MyRecyclerView) list).getCurrRecyclerView();
        return x.getAdapter() == null ? 0 : x.getAdapter().getItemCount() - 2 - (x.isExistHeader() ? 1 : 0);
    }

    /** App row i of a MyRecyclerView, bound and laid out. */
    static View row(View list, int i) {
        XRecyclerView x = ((MyRecyclerView) list).getCurrRecyclerView();
        // The exact 1080 x 20000 size makes the RecyclerView bind and lay out every row.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // .itemView below would then throw.
        x.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        x.layout(0, 0, 1080, 20000);
        // App row i sits after one leading non-data position and, when present, the header,
        // matching count(). For example, row 0 with a header is adapter position 2.
        return x.findViewHolderForAdapterPosition(i + 1 + (x.isExistHeader() ? 1 : 0)).itemView;
    }

    /**
     * Joins the texts of every app row in order, so assertions can check which titles appear and
     * in what order. The texts end with the "|" separators seen in the expected strings.
     */
    static String rows(View list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count(list); i++) sb.append(texts(row(list, i)));
        return sb.toString();
    }

    /** The next activity `from` started: its class is checked and its intent returned. */
    static Intent started(Activity from, Class<?> type) {
        // Each call removes one intent from the queue, so checks must follow the order of the
        // taps. If nothing was started, i is null and the next line throws instead of failing the
        // assertion.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Returns the text of the latest toast, which may be left over from an earlier action if the
     * last tap showed none.
     */
    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void homeTabShowsCategoriesBannerAndSectionsOfTheCity() {
        // The city and code saved here are what the "more" intent's citycode must echo at the end
        // of this test.
        MainActivity main = home("朝阳区", "110105");
        assertTrue(texts(main.findViewById(R.id.view_home_header_menu_11)).startsWith("数学|"));
        assertTrue(texts(main.findViewById(R.id.view_home_header_menu_24)).startsWith("编程|"));
        View list = main.findViewById(R.id.recycler_home);
        // The three sections and three banner items load in the background, so the test polls for
        // both before reading rows.
        await(() -> count(list) == 3 && ((BannerView) main.findViewById(R.id.banner_home_header)).getData().size() == 3);
        assertTrue(rows(list), rows(list).contains("数学|") && rows(list).contains("音乐|"));
        BannerView banner = main.findViewById(R.id.banner_home_header);
        // Counts live threads whose names start with "Timer-", the default naming of
        // java.util.Timer threads. The reload below must not leave more running than before.
        LongSupplier timers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
        long running = timers.getAsLong();
        banner.loadData(banner.getData(), "thumb"); // a reload keeps one page timer
        await(() -> timers.getAsLong() <= running);
        ViewPager pager = main.findViewById(R.id.viewpager_banner);
        // A down and an up at the same point count as a tap on the current banner page, which must
        // open that banner's link.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("http://h5.example/activity/1", started(main, WebActivity.class).getStringExtra("url"));
        // A press held with the looper idled lets the pager settle. A cancel must then let
        // automatic paging resume, which the await checks by waiting for the current item to
        // change.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(getMainLooper()).idle();
        int shown = pager.getCurrentItem();
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0)); // a parent took the gesture
        await(() -> pager.getCurrentItem() != shown);
        banner.setHasVideo(true);
        // Switches the banner to a video entry and then idles, so building that page runs inside
        // the test instead of being left pending.
        banner.setList("v.png", "v.mp4", "9", Collections.singletonList("p.png"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200)); // the pager makes the video page too
        row(list, 0).findViewById(R.id.image_home_item_thumb12).performClick();
        assertEquals("http://h5.example/course/12", started(main, WebActivity.class).getStringExtra("url"));
        // Row 1's "more" opens the category screen with position 2, which the intent carries
        // alongside the city's code.
        row(list, 1).findViewById(R.id.tv_home_item_more).performClick();
        Intent more = started(main, CourseCategoryActivity.class);
        assertEquals(2, more.getIntExtra("position", 0));
        assertEquals("110105", more.getStringExtra("citycode"));
    }

    @Test
    public void homeTabOpensWithFewerCategoriesThanMenuSlots() {
        // Removes entries 3 to 8 so the categories run out before the menu slots do. Slot 13 still
        // gets the third remaining entry, and slot 14 is left with an empty label.
        server.list("categories").subList(3, 9).clear();
        MainActivity main = home("朝阳区", "110105");
        assertTrue(texts(main.findViewById(R.id.view_home_header_menu_13)).startsWith("语文|"));
        assertTrue(texts(main.findViewById(R.id.view_home_header_menu_14)).startsWith("|"));
        await(() -> count(main.findViewById(R.id.recycler_home)) == 3);
    }

    @Test
    @Config(shadows = PlaceShadow.class)
    public void homeLocatesTheCityWhenNoneIsSavedAndTellsTheFindTab() {
        // The address the Geocoder returns, whose district home must show and whose address line
        // must end up in Global.locationAddress.
        PlaceShadow.place = new Address(Locale.CHINA);
        PlaceShadow.place.setLocality("北京市");
        PlaceShadow.place.setSubLocality("朝阳区");
        PlaceShadow.place.setAddressLine(0, "北京市朝阳区建国路1号");
        // Location is only read with these permissions granted. The fix is placed on the passive
        // provider while GPS is reported as enabled.
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.46);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
        // Nothing is saved, so home must locate itself, geocode the fix and save the code it
        // finds.
        MainActivity main = home(null, null);
        // Gives the location lookup and the timers it posts 300 ms of main-looper time before
        // polling.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView label = main.findViewById(R.id.tv_home_topbar_location);
        await(() -> "朝阳区".equals(label.getText().toString()) && count(main.findViewById(R.id.recycler_home)) == 3);
        // The saved map now holds the code matched to the located district, the same code that
        // home("朝阳区", ...) saves in other tests.
        assertEquals("110105", ((Map<?, ?>) SerializeUtil.readSerializeData(app, "com_welvatro_huashiedu_location_dir")).get("code"));
        await(() -> "110105".equals(APPAplication.getInstance().getCurrAreaid()));
        assertEquals("北京市朝阳区建国路1号", Global.locationAddress);
    }

    @Test
    public void cityChooserReturnsADistrictAndHomeReloadsItsSections() {
        // a short section at index 0 in 海淀 leaves its row's later views hidden for the next section bound to it
        Map<String, Object> shortOne = ApiServer.map("id", 9.0, "name", "书法", "area", "110108", "recommends",
                Collections.singletonList(ApiServer.map("title", "书法精选", "banner", "x", "link", "l")));
        // Put first so it takes row 0 for 海淀. The final loop checks that the row views it hid are
        // shown again once 朝阳区's sections reuse those rows.
        server.<Map<String, Object>>list("sections").add(0, shortOne);
        MainActivity main = home("海淀区", "110108");
        View list = main.findViewById(R.id.recycler_home);
        await(() -> count(list) == 3);
        main.findViewById(R.id.tv_home_topbar_location).performClick();
        CitiesChooseActivity chooser = next(main, CitiesChooseActivity.class);
        ListView cities = chooser.findViewById(R.id.listview_cities_choose);
        await(() -> cities.getAdapter() != null && cities.getCount() > 10);
        // Jumping to "S" must scroll the list. The test expects the first visible position past 0
        // and the visible range reaching index 9.
        chooser.onTouchingLetterChanged("S");
        shadowOf(getMainLooper()).idle();
        assertTrue(cities.getFirstVisiblePosition() > 0 && cities.getLastVisiblePosition() >= 9); // 上海市 starts the S cities
        // Resets the letter index to the top before the search box is used.
        chooser.onTouchingLetterChanged("定位");
        ((EditText) chooser.findViewById(R.id.edit_cities_choose_search)).setText("hangz");
        ListView found = chooser.findViewById(R.id.listview_cities_choose_search);
        // The search list filters as the text changes, so "hangz" already yields exactly one match
        // before the looper idles.
        assertEquals(1, found.getCount());
        shadowOf(getMainLooper()).idle();
        found.getChildAt(0).findViewById(R.id.tv_city_list_item_name).performClick();
        await(() -> "杭州市".equals(text(chooser, R.id.tv_curr_location_item_currcity)));
        ((AdapterView<?>) chooser.findViewById(R.id.gridview_hot_cities_item)).performItemClick(null, 1, 1);
        await(() -> "北京市".equals(text(chooser, R.id.tv_curr_location_item_currcity))
                && ((AdapterView<?>) chooser.findViewById(R.id.gridview_curr_location_item_area)).getCount() == 16);
        chooser.findViewById(R.id.tv_curr_location_item_switch).performClick();
        ((AdapterView<?>) chooser.findViewById(R.id.gridview_curr_location_item_area)).performItemClick(null, 2, 2);
        assertTrue(chooser.isFinishing());
        assertEquals("110105", shadowOf(chooser).getResultIntent().getStringExtra("citycode"));
        // Hands the chooser's result back to home with request code 233, the code the chooser flow
        // uses in both tests that return one.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 233, shadowOf(chooser).getResultIntent());
        await(() -> rows(list).contains("音乐|"));
        assertEquals("朝阳区", ((TextView) main.findViewById(R.id.tv_home_topbar_location)).getText().toString());
        // Each of the three rows must show its later title again after the short 书法 section hid
        // it.
        for (int i = 0; i < 3; i++) assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.tv_home_item_title22).getVisibility());
    }

    @Test
    public void cityChooserWithNeitherACityNorAFixStillTakesAHotCity() {
        // With no saved city and no location fix, the chooser must still work when opened from
        // home, and again from a category page.
        MainActivity main = home(null, null);
        main.findViewById(R.id.tv_home_topbar_location).performClick();
        next(main, CitiesChooseActivity.class);
        main.findViewById(R.id.view_home_header_menu_11).performClick();
        CourseCategoryActivity c = next(main, CourseCategoryActivity.class);
        c.findViewById(R.id.tv_course_category_filter_area).performClick();
        CitiesChooseActivity chooser = next(c, CitiesChooseActivity.class);
        await(() -> chooser.findViewById(R.id.gridview_hot_cities_item) != null);
        ((AdapterView<?>) chooser.findViewById(R.id.gridview_hot_cities_item)).performItemClick(null, 2, 2);
        await(() -> "上海市".equals(text(chooser, R.id.tv_curr_location_item_currcity))
                && ((AdapterView<?>) chooser.findViewById(R.id.gridview_curr_location_item_area)).getCount() > 0);
    }

    /** The loaded course list among the category pages (only the pages shown load). */
    static View page(Activity c) {
        // The ViewPager only holds the pages it has created, so this returns the first created
        // page whose list has rows, or null while none has loaded.
        ViewGroup pager = c.findViewById(R.id.viewpager_course_category);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View list = pager.getChildAt(i).findViewById(R.id.recycler_course_category_list);
            if (list != null && count(list) > 0) return list;
        }
        return null;
    }

    /** The category page home's menu opens, once it shows its rows. */
    CourseCategoryActivity category(int menu, int rows) {
        // Every category test starts from the same saved 朝阳区 launch.
        MainActivity main = home("朝阳区", "110105");
        main.findViewById(menu).performClick();
        CourseCategoryActivity c = next(main, CourseCategoryActivity.class);
        // Waits until a created page has loaded exactly the expected number of rows. page() is
        // called again each time because the page that loads may change.
        await(() -> page(c) != null && count(page(c)) == rows);
        return c;
    }

    static void filter(int i) {
        // Reads the latest popup window shown in the app, which is the one the last filter tap
        // opened, and clicks its option i.
        ViewGroup rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.linear_course_category_filter);
        rows.getChildAt(i).performClick();
    }

    static void ok() {
        // Accepts the latest alert dialog, then idles the main looper so work posted by the click
        // runs before the next check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void categoryListsCoursesPerSubCategoryAndAreaAndFallsBackToRecommended() {
        CourseCategoryActivity c = category(R.id.view_home_header_menu_11, 3);
        // Ten tabs, and this page's sub-category chips are exactly 小学数学 and 奥数.
        assertEquals(10, ((TabLayout) c.findViewById(R.id.tab_course_category)).getTabCount());
        ViewGroup chips = c.findViewById(R.id.linear_course_category);
        assertEquals("小学数学|奥数|", texts(chips));
        chips.getChildAt(1).performClick();
        // Chip 1 narrows the list to the single 奥数 course.
        await(() -> count(page(c)) == 1 && rows(page(c)).contains("奥数思维"));
        c.findViewById(R.id.tv_course_category_filter_area).performClick();
        CitiesChooseActivity chooser = next(c, CitiesChooseActivity.class);
        await(() -> chooser.findViewById(R.id.gridview_curr_location_item_area) != null
                && ((AdapterView<?>) chooser.findViewById(R.id.gridview_curr_location_item_area)).getCount() == 16);
        ((AdapterView<?>) chooser.findViewById(R.id.gridview_curr_location_item_area)).performItemClick(null, 5, 5);
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, 233, shadowOf(chooser).getResultIntent());
        assertEquals("海淀区", text(c, R.id.tv_course_category_filter_area));
        await(() -> page(c) != null && rows(page(c)).contains("钢琴入门|") && rows(page(c)).contains("素描基础|"));
        assertTrue(c.findViewById(R.id.tv_course_category_item_head_fabu).isShown());
        row(page(c), 0).performClick();
        // The first recommended row links to course 41.
        assertEquals("http://h5.example/course/41", started(c, WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void aFilterChangeKeepsTheChosenSubCategoryAndTheOtherFilters() {
        CourseCategoryActivity c = category(R.id.view_home_header_menu_11, 3);
        ((ViewGroup) c.findViewById(R.id.linear_course_category)).getChildAt(0).performClick();
        // Chip 0 gives two courses. The sort and time filters chosen next must keep this chip.
        await(() -> count(page(c)) == 2);
        c.findViewById(R.id.tv_course_category_filter_sort).performClick();
        filter(1);
        // Sort option 1 must reverse the order so 冲刺班 comes before 提高班 while the row count stays
        // at 2.
        await(() -> count(page(c)) == 2 && rows(page(c)).indexOf("冲刺班") < rows(page(c)).indexOf("提高班"));
        c.findViewById(R.id.tv_course_category_filter_time).performClick();
        filter(1);
        // Time option 1 leaves one course, and it is still of the chosen sub-category.
        await(() -> count(page(c)) == 1 && rows(page(c)).contains("小学数学提高班"));
        Global.AllCourseCategoryList = null; // not loaded: the page opens with no tabs, and a filter only sets its label
        CourseCategoryActivity none = Robolectric.buildActivity(CourseCategoryActivity.class).setup().get();
        none.findViewById(R.id.tv_course_category_filter_sort).performClick();
        filter(1);
        assertEquals("最新上架", text(none, R.id.tv_course_category_filter_sort));
    }

    static void search(Activity s, String key) {
        // Focus is placed on the key field before typing, in the same way as for the history tap
        // below.
        shadowOf(s).setCurrentFocus(s.findViewById(R.id.edit_search_key));
        ((EditText) s.findViewById(R.id.edit_search_key)).setText(key);
        s.findViewById(R.id.tv_search_confirm).performClick();
    }

    @Test
    public void searchFindsCoursesAndKeepsItsHistoryPerKind() {
        MainActivity main = home("朝阳区", "110105");
        main.findViewById(R.id.tv_home_topbar_search).performClick();
        SearchActivity s = next(main, SearchActivity.class);
        search(s, "数学");
        // The first search finds three courses. The second has no direct match, so the screen
        // falls back to courses such as 钢琴入门 and shows the publish-demand header.
        await(() -> count(s.findViewById(R.id.recycler_search_result)) == 3);
        search(s, "围棋");
        await(() -> rows(s.findViewById(R.id.recycler_search_result)).contains("钢琴入门|"));
        assertTrue(s.findViewById(R.id.recycler_search_result).findViewById(R.id.tv_course_category_item_head_fabu).isShown());
        // Cleared so the new activity must read the history back from storage and not from memory.
        Global.SEARCH_HISTORY_MAP = null;
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, s.getIntent()).setup().get();
        ViewGroup history = again.findViewById(R.id.linear_search_history_item);
        // Both keys are kept, oldest first.
        assertEquals("数学|围棋|", texts(history));
        shadowOf(again).setCurrentFocus(again.findViewById(R.id.edit_search_key));
        ((ViewGroup) history.getChildAt(0)).getChildAt(0).performClick();
        await(() -> count(again.findViewById(R.id.recycler_search_result)) == 3);
        // A school search keeps a separate history, so it starts empty even though the course
        // history has two entries.
        SearchActivity schools = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("action", "school")).setup().get();
        assertEquals("", texts(schools.findViewById(R.id.linear_search_history_item)));
        search(schools, "火星学校"); // no school: the empty view with the publish-demand link
        await(() -> schools.findViewById(R.id.relative_search_empty).findViewById(R.id.tv_course_category_item_head_fabu).isShown());
        // Clearing removes the stored course history, as a freshly built activity shows.
        again.findViewById(R.id.image_search_clear).performClick();
        assertEquals("", texts(Robolectric.buildActivity(SearchActivity.class, s.getIntent()).setup().get().findViewById(R.id.linear_search_history_item)));
        ((EditText) again.findViewById(R.id.edit_search_key)).setText("");
        // Confirming with an empty key closes the screen instead of searching.
        again.findViewById(R.id.tv_search_confirm).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void schoolsOfTheAreaOpenTheirPages() {
        MainActivity main = home("朝阳区", "110105");
        main.findViewById(R.id.image_home_header_thumb1).performClick();
        GoodsSchoolActivity g = next(main, GoodsSchoolActivity.class);
        View list = g.findViewById(R.id.recycler_goods_school);
        await(() -> count(list) == 2);
        // Each school row shows its name, then its address after the 地址： prefix.
        assertEquals("启明学校|地址：北京市朝阳区建国路1号|明德学校|地址：北京市朝阳区望京3号|", rows(list));
        row(list, 0).performClick();
        assertEquals("http://h5.example/school/1", started(g, WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void starTeachersOpenTheTeacherPage() {
        MainActivity main = home("海淀区", "110108");
        // The teacher list depends on the current district, so the test waits until 海淀's code is
        // set before opening it.
        await(() -> "110108".equals(APPAplication.getInstance().getCurrAreaid()));
        main.findViewById(R.id.image_home_header_thumb2).performClick();
        StarTeacherActivity t = next(main, StarTeacherActivity.class);
        View list = t.findViewById(R.id.recycler_star_teacher);
        await(() -> count(list) == 1);
        row(list, 0).performClick();
        StarTeacherDetailActivity d = next(t, StarTeacherDetailActivity.class);
        await(() -> "刘老师".equals(text(d, R.id.tv_star_teacher_detail_name)));
    }

    @Test
    public void teacherPageShowsCertificatesAndCoursesAndFollows() {
        home("朝阳区", "110105");
        StarTeacherDetailActivity d = Robolectric.buildActivity(StarTeacherDetailActivity.class,
                new Intent(app, StarTeacherDetailActivity.class).putExtra("teacherid", "21")).setup().get();
        // Opened directly with teacher 21. The name and two school rows load later, so the test
        // polls for both.
        await(() -> "王老师".equals(text(d, R.id.tv_star_teacher_detail_name)) && count(d.findViewById(R.id.recycler_star_teacher_detail_school)) == 2);
        assertEquals(5f, ((RatingBar) d.findViewById(R.id.rating_star_teacher_detail)).getRating(), 0);
        ViewGroup certs = d.findViewById(R.id.linear_star_teacher_detail_cert);
        assertEquals(2, certs.getChildCount());
        // Tapping the second certificate opens a dialog.
        certs.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        d.findViewById(R.id.tv_star_teacher_detail_attention).performClick();
        await(() -> "已关注".equals(text(d, R.id.tv_star_teacher_detail_attention)));
        // A fresh follows screen must list the newly followed teacher on its second tab.
        MyAttentionActivity follows = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        ((TabLayout) follows.findViewById(R.id.tab_myattention)).getTabAt(1).select();
        await(() -> rows(follows.findViewById(R.id.recycler_teacher_list)).contains("王老师|"));
        d.findViewById(R.id.tv_star_teacher_detail_attention).performClick();
        await(() -> "+ 关注".equals(text(d, R.id.tv_star_teacher_detail_attention)));
        // After the unfollow, user 1's followed teachers in the server data hold only 22 again.
        assertEquals(Collections.singletonList("22"), ((Map<?, ?>) server.seed.get("follows_teachers")).get("1"));
    }

    static String publish(Activity f) {
        // Tapping publish with a field missing must raise a toast naming it. The latest toast text
        // is returned so each step can check the first missing field.
        f.findViewById(R.id.tv_fabu_demand_fabu).performClick();
        return toast();
    }

    @Test
    public void publishDemandChecksEachFieldAndTheSmsCode() {
        // Dance has no courses, so the page shows the two recommended rows and the header with the
        // publish-demand link.
        CourseCategoryActivity c = category(R.id.view_home_header_menu_22, 2); // 舞蹈 has none: the recommended
        rows(page(c)); // lays out the list with its publish-demand header
        c.findViewById(R.id.tv_course_category_item_head_fabu).performClick();
        FaBuDemandActivity f = next(c, FaBuDemandActivity.class);
        assertEquals("请选择活动分类", publish(f));
        ((ViewGroup) f.findViewById(R.id.linear_fabu_demand_category_1)).getChildAt(1).performClick();
        ((ViewGroup) f.findViewById(R.id.linear_fabu_demand_category_3)).getChildAt(0).performClick();
        assertEquals("请选择省份", publish(f));
        f.findViewById(R.id.tv_fabu_demand_province).performClick();
        // Accepting the province dialog's initial choice yields province 110000, city 110100 and
        // district 110101 in the saved demand.
        ok();
        assertEquals("请输入详细地址", publish(f));
        ((EditText) f.findViewById(R.id.tv_fabu_demand_address)).setText("建国路1号");
        assertEquals("请输入计划时间", publish(f));
        f.findViewById(R.id.tv_fabu_demand_time).performClick();
        ok();
        assertEquals("请输入最小年龄", publish(f));
        // Accepting each picker's initial value sets all four ages and counts to 1.
        for (int id : new int[]{R.id.tv_fabu_demand_age_low, R.id.tv_fabu_demand_age_height, R.id.tv_fabu_demand_num_low, R.id.tv_fabu_demand_num_height}) {
            f.findViewById(id).performClick();
            ok();
        }
        assertEquals("请输入联系人", publish(f));
        ((EditText) f.findViewById(R.id.tv_fabu_demand_contacts)).setText("张三");
        ((EditText) f.findViewById(R.id.tv_fabu_demand_phone)).setText("13800000001");
        assertEquals("请输入短信验证码", publish(f));
        f.findViewById(R.id.tv_fabu_demand_getcode).performClick();
        await(() -> server.smsCode("13800000001", "publish") != null);
        String code = server.smsCode("13800000001", "publish");
        ((EditText) f.findViewById(R.id.tv_fabu_demand_code)).setText(code.equals("000000") ? "111111" : "000000");
        f.findViewById(R.id.tv_fabu_demand_fabu).performClick();
        await(() -> "验证码错误".equals(toast()));
        // A wrong code keeps the form open.
        assertFalse(f.isFinishing());
        ((EditText) f.findViewById(R.id.tv_fabu_demand_code)).setText(code);
        f.findViewById(R.id.tv_fabu_demand_fabu).performClick();
        await(f::isFinishing);
        // The saved demand must hold exactly these fields. The begin date is read back from the
        // form because the date is chosen in the time picker at run time.
        assertEquals("[{user=1, categorys=2,7,, province=110000, city=110100, district=110101, address_detail=建国路1号, begin_date="
                + text(f, R.id.tv_fabu_demand_time) + ", age_min=1, age_max=1, limit_min=1, limit_max=1, contact=张三, mobile=13800000001}]",
                server.list("demands").toString());
        // Passing the form's result code back to the category page must show the confirmation
        // dialog.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, shadowOf(f).getResultCode(), null);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_fabu_demand_confirm).isShown());
    }

    @Test
    public void mineTabShowsHistoryMyCoursesAndFollows() {
        server.<Map<String, Object>>list("myCourses").get(0).put("ispay", true); // paid by the test alone: nothing here pays
        MainActivity main = home("朝阳区", "110105");
        // The mine tab is inflated later, so the test waits for its history entry before tapping
        // it.
        main.findViewById(R.id.view_nav_mime).performClick();
        await(() -> main.findViewById(R.id.tv_mime_history) != null);
        main.findViewById(R.id.tv_mime_history).performClick();
        CourseHistoryActivity h = next(main, CourseHistoryActivity.class);
        await(() -> count(h.findViewById(R.id.recycler_course_history)) == 2);
        // History lists 奥数思维 before 钢琴入门.
        assertTrue(rows(h.findViewById(R.id.recycler_course_history)).matches("奥数思维\\|.*钢琴入门\\|.*"));
        main.findViewById(R.id.tv_mime_kecheng).performClick();
        MyCourseActivity m = next(main, MyCourseActivity.class);
        await(() -> count(m.findViewById(R.id.recycler_course_history)) == 2);
        // The course marked paid above shows ￥120 as paid, and the other shows ￥90 as unpaid.
        assertTrue(rows(m.findViewById(R.id.recycler_course_history)).matches(".*￥120\\(已支付\\).*￥90\\(未支付\\).*"));
        main.findViewById(R.id.tv_mime_attention).performClick();
        MyAttentionActivity a = next(main, MyAttentionActivity.class);
        await(() -> count(a.findViewById(R.id.recycler_star_teacher_detail_school)) == 2);
        assertTrue(rows(a.findViewById(R.id.recycler_star_teacher_detail_school)).matches("启明学校\\|.*明德学校\\|.*"));
        ((TabLayout) a.findViewById(R.id.tab_myattention)).getTabAt(1).select();
        // The teacher tab must list exactly 刘老师.
        await(() -> "刘老师|".equals(rows(a.findViewById(R.id.recycler_teacher_list))));
    }
}
