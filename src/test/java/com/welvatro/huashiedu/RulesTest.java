/*
 * Robolectric tests that check single rules of the app against the test application context, each
 * calling the real class. The rules covered are the region tables, the city search, the
 * first-letter spelling, the saved login, the emoji encoding and the countdown button. Several
 * tests go through static state in CityJsonDatauUtil and Global, so a value one call stores is
 * what the next call or assertion reads.
 */
package com.welvatro.huashiedu;

import static android.os.Looper.getMainLooper;
import static com.welvatro.huashiedu.AppTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalnoren.jasonnetlibs.utils.SerializeUtil;
import com.welvatro.huashiedu.activity.CitiesChooseActivity;
import com.welvatro.huashiedu.bean.ChooseCityBean;
import com.welvatro.huashiedu.bean.JsonBean;
import com.welvatro.huashiedu.utils.CityJsonDatauUtil;
import com.welvatro.huashiedu.utils.PingYinUtil;
import com.welvatro.huashiedu.view.TimingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * One application context shared by every test in this class, used as the Context for loaders,
     * storage and views.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void regionTablesTieDistrictsToTheirCity() {
        // The instance is thrown away because getCityJson fills static tables, and those are what
        // the lines below read; without this call they would be unfilled.
        new CityJsonDatauUtil().getCityJson(app);
        // The district-to-city table maps district code 110105 to an entry whose value is its
        // city's code 110100.
        assertEquals("110100", CityJsonDatauUtil.options3AreaIDCode2City.get("110105").getValue());
        List<String> districts = new ArrayList<>();
        // Collects the labels of every district listed under city code 110100 so membership can be
        // checked by name.
        for (JsonBean.ChildrenBeanArea a : CityJsonDatauUtil.options2ItemsCode2City.get("110100")) districts.add(a.getLabel());
        assertTrue(districts.contains("朝阳区"));
        // The reverse table maps a city name back to its code, the same 110100 used above.
        assertEquals("110100", CityJsonDatauUtil.options2ItemsCity2Code.get("北京市"));
    }

    @Test
    public void citySearchMatchesTheNameOrItsPinyin() {
        Intent intent = new Intent(app, CitiesChooseActivity.class).putExtra("city", "北京市").putExtra("citycode", "110100");
        // setup() runs the activity through create, start and resume, with the current city passed
        // as the city and citycode extras.
        CitiesChooseActivity chooser = Robolectric.buildActivity(CitiesChooseActivity.class, intent).setup().get();
        // Waits until Global.mAllCitiesList is set so the search below runs against a loaded list.
        await(() -> Global.mAllCitiesList != null);
        EditText search = chooser.findViewById(R.id.edit_cities_choose_search);
        ListView found = chooser.findViewById(R.id.listview_cities_choose_search);
        // "nan" matches no characters, so both hits come through pinyin, and the adapter lists
        // them in the order shown.
        search.setText("nan");
        assertEquals("[济南市, 南京市]", names(found.getAdapter()));
        // A single character matches by name, giving 北京市 and 南京市 in that order.
        search.setText("京");
        assertEquals("[北京市, 南京市]", names(found.getAdapter()));
    }

    @Test
    public void firstSpellKeepsCharactersWithoutPinyin() {
        // Only the Chinese character becomes a capital first letter (张 gives Z), while the Latin
        // letter, the digit and the accented letter are kept as they stand.
        assertEquals("Za1é", PingYinUtil.converterToFirstSpell("张a1é"));
    }

    /**
     * Casts each adapter item to ChooseCityBean and joins the names in List.toString form, "[a,
     * b]", so a whole result compares as one string.
     */
    private static String names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((ChooseCityBean) adapter.getItem(i)).getName());
        return names.toString();
    }

    @Test
    public void savedLoginReloadsUntilCleared() {
        // Storage key under which the login map is serialized; StartTest uses the same key.
        String key = "com_welvatro_huashiedu_login_info_dir";
        Global.updateLoginUserInfo(app, "13800000001", "secret1");
        // Replacing the in-memory map with the stored copy proves that updateLoginUserInfo wrote
        // to storage and not only to memory.
        Global.USERINFOMAP = (Map<String, Object>) SerializeUtil.readSerializeData(app, key); // as the next start reads it
        assertTrue(Global.verifyLogin());
        assertEquals("secret1", Global.USERINFOMAP.get("password"));
        // clearAllData has to drop both copies: the in-memory map, which verifyLogin checks, and
        // the stored one, read back below.
        Global.clearAllData(app);
        assertFalse(Global.verifyLogin());
        assertNull(SerializeUtil.readSerializeData(app, key));
    }

    @Test
    public void emojiEncodeThenDecodeGivesTheTextBack() {
        String text = "好课😀👍 ok";
        String encoded = Global.encodeEmoji(text);
        // Equal length and code point count means no surrogate pairs are left; each emoji here is
        // two chars but one code point, so each must have been replaced.
        assertEquals(encoded.length(), encoded.codePointCount(0, encoded.length()));
        assertEquals(text, Global.decodeEmoji(encoded));
        // Bracketed text that is not an encoding passes through decodeEmoji unchanged.
        assertEquals("plain [e] text", Global.decodeEmoji("plain [e] text"));
    }

    @Test
    public void timingViewCountsDownThenIsTappableAgain() {
        TimingView code = new TimingView(app, null);
        code.setText("获取验证码");
        code.startTiming();
        // After 20 s of main-looper time the button is still disabled and shows a count in the
        // forties, such as "40s".
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(code.isEnabled());
        assertTrue(code.getText().toString().matches("4\\ds"));
        code.startTiming(); // a tap while counting does not restart it
        // Another 41 s, 61 in all since the first start, runs past the end of the countdown, so
        // the button is enabled and its first text is back.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertTrue(code.isEnabled());
        assertEquals("获取验证码", code.getText().toString());
    }
}
