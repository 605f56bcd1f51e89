package com.welvatro.huashiedu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

public class HomeJobsTest extends AppTest {
    /** Places the test names; the location stand-in makes its own Geocoder. */
    @Implements(Geocoder.class)
    public static class PlaceShadow {
        static Address place;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return Collections.singletonList(place);
        }
    }

    /** A later launch of the app, signed in as user 1, with the city saved under code (none when null). */
    MainActivity home(String city, String code) {
        Global.SEARCH_HISTORY_MAP = null;
        if (code != null) {
            HashMap<String, String> m = new HashMap<>();
            m.put("city", city);
            m.put("code", code);
            SerializeUtil.serializeData(app, m, "com_welvatro_huashiedu_location_dir");
        }
        return startLoggedIn("13800000001", "secret1", MainActivity.class);
    }

    static int count(View list) {
        XRecyclerView x = ((MyRecyclerView) list).getCurrRecyclerView();
        return x.getAdapter() == null ? 0 : x.getAdapter().getItemCount() - 2 - (x.isExistHeader() ? 1 : 0);
    }

    /** App row i of a MyRecyclerView, bound and laid out. */
    static View row(View list, int i) {
        XRecyclerView x = ((MyRecyclerView) list).getCurrRecyclerView();
        x.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        x.layout(0, 0, 1080, 20000);
        return x.findViewHolderForAdapterPosition(i + 1 + (x.isExistHeader() ? 1 : 0)).itemView;
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static String rows(View list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count(list); i++) sb.append(texts(row(list, i)));
        return sb.toString();
    }

    /** The next activity `from` started: its class is checked and its intent returned. */
    static Intent started(Activity from, Class<?> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    static String text(Activity a, int id) {
        TextView t = a.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void homeTabShowsCategoriesBannerAndSectionsOfTheCity() {
        MainActivity main = home("朝阳区", "110105");
        assertTrue(texts(main.findViewById(R.id.view_home_header_menu_11)).startsWith("数学|"));
        assertTrue(texts(main.findViewById(R.id.view_home_header_menu_24)).startsWith("编程|"));
        View list = main.findViewById(R.id.recycler_home);
        await(() -> count(list) == 3 && ((BannerView) main.findViewById(R.id.banner_home_header)).getData().size() == 3);
        assertTrue(rows(list), rows(list).contains("数学|") && rows(list).contains("音乐|"));
        View pager = main.findViewById(R.id.viewpager_banner);
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("http://h5.example/activity/1", started(main, WebActivity.class).getStringExtra("url"));
        row(list, 0).findViewById(R.id.image_home_item_thumb12).performClick();
        assertEquals("http://h5.example/course/12", started(main, WebActivity.class).getStringExtra("url"));
        row(list, 1).findViewById(R.id.tv_home_item_more).performClick();
        Intent more = started(main, CourseCategoryActivity.class);
        assertEquals(2, more.getIntExtra("position", 0));
        assertEquals("110105", more.getStringExtra("citycode"));
    }

    @Test
    @Config(shadows = PlaceShadow.class)
    public void homeLocatesTheCityWhenNoneIsSavedAndTellsTheFindTab() {
        PlaceShadow.place = new Address(Locale.CHINA);
        PlaceShadow.place.setLocality("北京市");
        PlaceShadow.place.setSubLocality("朝阳区");
        PlaceShadow.place.setAddressLine(0, "北京市朝阳区建国路1号");
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.46);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
        MainActivity main = home(null, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView label = main.findViewById(R.id.tv_home_topbar_location);
        await(() -> "朝阳区".equals(label.getText().toString()) && count(main.findViewById(R.id.recycler_home)) == 3);
        assertEquals("110105", ((Map<?, ?>) SerializeUtil.readSerializeData(app, "com_welvatro_huashiedu_location_dir")).get("code"));
        await(() -> "110105".equals(APPAplication.getInstance().getCurrAreaid()));
        assertEquals("北京市朝阳区建国路1号", Global.locationAddress);
    }

    @Test
    public void cityChooserReturnsADistrictAndHomeReloadsItsSections() {
        // a short section at index 0 in 海淀 leaves its row's later views hidden for the next section bound to it
        Map<String, Object> shortOne = server.map("id", 9.0, "name", "书法", "area", "110108", "recommends",
                new java.util.ArrayList<>(Collections.singletonList(server.map("title", "书法精选", "banner", "x", "link", "l"))));
        server.<Map<String, Object>>list("sections").add(0, shortOne);
        MainActivity main = home("海淀区", "110108");
        View list = main.findViewById(R.id.recycler_home);
        await(() -> count(list) == 3);
        main.findViewById(R.id.tv_home_topbar_location).performClick();
        CitiesChooseActivity chooser = next(main, CitiesChooseActivity.class);
        ListView cities = chooser.findViewById(R.id.listview_cities_choose);
        await(() -> cities.getAdapter() != null && cities.getCount() > 10);
        chooser.onTouchingLetterChanged("S");
        shadowOf(getMainLooper()).idle();
        assertTrue(cities.getFirstVisiblePosition() > 0 && cities.getLastVisiblePosition() >= 9); // 上海市 starts the S cities
        chooser.onTouchingLetterChanged("定位");
        ((EditText) chooser.findViewById(R.id.edit_cities_choose_search)).setText("hangz");
        ListView found = chooser.findViewById(R.id.listview_cities_choose_search);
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
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 233, shadowOf(chooser).getResultIntent());
        await(() -> rows(list).contains("音乐|"));
        assertEquals("朝阳区", ((TextView) main.findViewById(R.id.tv_home_topbar_location)).getText().toString());
        for (int i = 0; i < 3; i++) assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.tv_home_item_title22).getVisibility());
    }
}
