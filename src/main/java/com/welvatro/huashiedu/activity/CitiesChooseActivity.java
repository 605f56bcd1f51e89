/*
 * Presents a city picker and returns the chosen city's name and area id to the caller. The list
 * holds a location slot, a hot-cities slot, and then every city sorted by pinyin initial, with a
 * letter sidebar for jumping. A search box filters the same city data into a second list. City
 * data is parsed once from the asset city.json by AddressInitTask and cached in
 * Global.mAllCitiesList, so later openings skip parsing. setupView must run only after mAllCities
 * is filled, because it builds the adapters and then starts location. A floating letter overlay
 * window is added in initOverlay, shown while scrolling or touching the sidebar, hidden one second
 * later by OverlayThread, and removed in onDestroy.
 */
package com.welvatro.huashiedu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnoren.jasonnetlibs.view.MyProgressDialog;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.OptionOfToolBar;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.adapter.CityListAdapter;
import com.welvatro.huashiedu.adapter.CitySearchListAdapter;
import com.welvatro.huashiedu.bean.ChooseCityBean;
import com.welvatro.huashiedu.bean.address.City;
import com.welvatro.huashiedu.bean.address.Province;
import com.welvatro.huashiedu.utils.CityJsonDatauUtil;
import com.welvatro.huashiedu.utils.PingYinUtil;
import com.welvatro.huashiedu.utils.TencentLocationUtils;
import com.welvatro.huashiedu.view.LetterListView;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CitiesChooseActivity extends BaseToolBarActivity implements View.OnClickListener
        , AbsListView.OnScrollListener, LetterListView.OnTouchingLetterChangedListener {

    private TencentLocationUtils mLocationUtils;

    private EditText mEditSearch;
    private ImageView mImageDelSearch;
    private RelativeLayout mRelativeAllCities;
    private ListView mListView;
    private ListView mListViewSearch;
    private LetterListView mLetterListView;
    private CityListAdapter mCityListAdapter;
    private CitySearchListAdapter mSearchAdapter;
    /**
     * Set by a finger scroll or fling and cleared when a sidebar letter is touched. This keeps the
     * setSelection jumps made from the sidebar from also redrawing the overlay in onScroll.
     */
    private boolean isScroll;
    private TextView mLetterOverlay;// 对话框首字母TextView
    private boolean isOverlayReady;// 首字母对话框是否已就绪
    private WindowManager mWindowManager;
    private OverlayThread mOverlayThread;// 隐藏首字母对话框
    private Handler handler;

    /**
     * Rows 0 and 1 are the placeholder "定位" and "热门" beans added in initCity, followed by all
     * cities. onScroll relies on positions from 2 onward being real cities.
     */
    private List<ChooseCityBean> mAllCities = new ArrayList<>();
    /**
     * Holds only the real cities and is the same list object cached globally. searchCities scans
     * this list, not mAllCities.
     */
    private List<ChooseCityBean> mCitiesData;
    private List<ChooseCityBean> mHotCities = new ArrayList<>();// 热门城市
    private Map<String, Integer> mLetterIndex = new HashMap<>();// 字母索引

    private List<ChooseCityBean> mSearchList = new ArrayList<>();
    private String mSearchContent = "";
    private String mCity ="";
    private String mCityCode ="";
    /**
     * mHotCityStr and mHotCityCodeStr are paired by index. initHotCity loops over the length of
     * the first, so the two arrays must stay the same length.
     */
    private String[] mHotCityStr = {"济南市", "北京市", "上海市", "深圳市", "杭州市", "南京市", "武汉市", "广州市", "西安市"};
    private String[] mHotCityCodeStr = {"370100", "110100", "310100", "440300", "330100", "320100", "420100", "440100","610100"};
    private MyProgressDialog myProgressDialog;

    /**
     * Created on the main thread, so messages are handled there. Any message builds a bean from
     * mCity and mCityCode and shows it in the adapter's location slot; the message contents are
     * ignored.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChooseCityBean bean = new ChooseCityBean();
            bean.setName(mCity);
            bean.setAreaId(mCityCode);
            mCityListAdapter.setCurrLocationCity(bean);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras may be null, in which case startLocation falls back to real positioning
        // instead of using them.
        mCity = getIntent().getStringExtra("city");
        mCityCode = getIntent().getStringExtra("citycode");
        mLocationUtils = new TencentLocationUtils(this);
        mListView = findViewById(R.id.listview_cities_choose);
        mListViewSearch = findViewById(R.id.listview_cities_choose_search);
        mLetterListView = findViewById(R.id.letter_container);

        mEditSearch = findViewById(R.id.edit_cities_choose_search);
        mImageDelSearch = findViewById(R.id.image_cities_choose_del);
        mRelativeAllCities = findViewById(R.id.relative_cities_choose_all);

        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSearchContent = s.toString();
                if (TextUtils.isEmpty(mSearchContent)) {
                    mImageDelSearch.setVisibility(View.GONE);
                    mRelativeAllCities.setVisibility(View.VISIBLE);
                    mListViewSearch.setVisibility(View.GONE);
                    return;
                }
                mImageDelSearch.setVisibility(View.VISIBLE);
                searchCities();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mImageDelSearch.setOnClickListener(this);


        handler = new Handler();
        initOverlay();
        initCity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cities_choose;
    }

    public void toolbarOption(OptionOfToolBar toolbarOption) {
        toolbarOption.title = "城市选择";
        super.toolbarOption(toolbarOption);
    }

    /**
     * Appends one bean per hot city each time it is called, and setupView calls it once. The
     * pinyin "1" is the same value given as the third argument to the "热门" header bean in
     * initCity.
     */
    public void initHotCity() {
        for (int i = 0; i < mHotCityStr.length; i++) {
            ChooseCityBean chooseCityBean = new ChooseCityBean();
            chooseCityBean.setName(mHotCityStr[i]);
            chooseCityBean.setAreaId(mHotCityCodeStr[i]);
            chooseCityBean.setPinyin("1");
            mHotCities.add(chooseCityBean);
        }


    }

    /**
     * Adds a 65dp square overlay window that is neither focusable nor touchable, so touches pass
     * through to the list beneath. If addView throws, the error is only logged, and the overlay
     * never appears.
     */
    private void initOverlay() {
        mOverlayThread = new OverlayThread();
        isOverlayReady = true;
        LayoutInflater inflater = LayoutInflater.from(this);
        mLetterOverlay = (TextView) inflater.inflate(R.layout.view_letter_overlay, null);
        mLetterOverlay.setVisibility(View.INVISIBLE);
        int h, w;
        h = w = Global.dipTopx(this, 65);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(w,
                h, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        mWindowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        try {
            mWindowManager.addView(mLetterOverlay, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the two header rows first so they sit at positions 0 and 1. With no cache, a progress
     * dialog is shown and AddressInitTask fills the data later and calls setupView itself. With a
     * cache, setupView runs immediately.
     */
    private void initCity() {
        ChooseCityBean positionBean = new ChooseCityBean("定位", "0", "0");
        mAllCities.add(positionBean);
        ChooseCityBean hotBean = new ChooseCityBean("热门", "1", "1");
        mAllCities.add(hotBean);
        if(Global.mAllCitiesList == null){
            myProgressDialog = MyProgressDialog.show(this, getResources().getString(R.string.loading), false, true);
            new AddressInitTask(this).execute();
        }else{
            mCitiesData = Global.mAllCitiesList;
            mAllCities.addAll(mCitiesData);
            setupView();
        }
    }

    /**
     * Picking from the main list returns the name and area id with result code 233 and closes the
     * screen. Picking from the search results instead clears the search and puts that city into
     * the location slot without closing.
     */
    private void setupView() {
        initHotCity();

        mListView.setOnScrollListener(this);
        mLetterListView.setOnTouchingLetterChangedListener(this);

        mCityListAdapter = new CityListAdapter(this, mAllCities, mHotCities, mLetterIndex);
        mListView.setAdapter(mCityListAdapter);
        mSearchAdapter = new CitySearchListAdapter(this);
        mListViewSearch.setAdapter(mSearchAdapter);
        mCityListAdapter.setOnCitySelectedListener(new CityListAdapter.OnCitySelectedListener() {
            @Override
            public void selectedCity(String name, String areaId) {
                Intent intent = new Intent();
                intent.putExtra("city", name);
                intent.putExtra("citycode", areaId);
                setResult(233,intent);
                finish();
            }
        });
        mSearchAdapter.setOnCitySelectedListener(new CitySearchListAdapter.OnCitySelectedListener() {
            @Override
            public void selectedCity(String name, String areaId) {
                mEditSearch.setText("");
                mRelativeAllCities.setVisibility(View.VISIBLE);
                mListViewSearch.setVisibility(View.GONE);
                ChooseCityBean bean = new ChooseCityBean();
                bean.setName(name);
                bean.setAreaId(areaId);
                mCityListAdapter.setCurrLocationCity(bean);
            }
        });

        startLocation();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            isScroll = true;
        }
    }

    /**
     * Only reacts after a user-driven scroll. For rows 0 and 1 the overlay shows the header name.
     * From row 2 on it shows the uppercased first character of converterToFirstSpell applied to
     * the row's pinyin. Text matching ^[A-Za-z]+$ is drawn at size 40 and anything else at size
     * 20. Removing and reposting the hide task keeps the overlay up while scrolling and hides it
     * one second after the last event.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if (!isScroll)
            return;

        if (isOverlayReady) {
            String text = mAllCities.get(firstVisibleItem).getName();
            String pingyin = mAllCities.get(firstVisibleItem).getPinyin();
            if(firstVisibleItem>=2)
                text = PingYinUtil.converterToFirstSpell(pingyin).substring(0, 1).toUpperCase();
            if (Pattern.compile("^[A-Za-z]+$").matcher(text).matches()) {
                mLetterOverlay.setTextSize(40);
            } else {
                mLetterOverlay.setTextSize(20);
            }
            mLetterOverlay.setText(text);
            mLetterOverlay.setVisibility(View.VISIBLE);
            handler.removeCallbacks(mOverlayThread);
            // 延迟一秒后执行，让overlay为不可见
            handler.postDelayed(mOverlayThread, 1000);
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        isScroll = false;
        // Letters with no entry in mLetterIndex are ignored: no jump and no overlay.
        if (mLetterIndex.get(s) != null) {
            int position = mLetterIndex.get(s);
            mListView.setSelection(position);
            if (Pattern.compile("^[A-Za-z]+$").matcher(s).matches()) {
                mLetterOverlay.setTextSize(40);
            } else {
                mLetterOverlay.setTextSize(20);
            }
            mLetterOverlay.setText(s);
            mLetterOverlay.setVisibility(View.VISIBLE);
            handler.removeCallbacks(mOverlayThread);
            // 延迟一秒后执行，让overlay为不可见
            handler.postDelayed(mOverlayThread, 1000);
        }

    }

    /**
     * Not a thread: it is a Runnable posted to the main-thread handler, which hides the overlay.
     */
    private class OverlayThread implements Runnable {
        public void run() {
            mLetterOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * When the caller passed both a city and a code, those are shown through mHandler and no
     * location request is made. Otherwise the location result is written into Global, and the city
     * is shown with its area id looked up by name in CityJsonDatauUtil.options2ItemsCity2Code. Any
     * exception in the callback is only logged.
     */
    private void startLocation() {
        if(!TextUtils.isEmpty(mCity)&&!TextUtils.isEmpty(mCityCode)){
            mHandler.sendEmptyMessage(0);
            return;
        }
        mLocationUtils.setOnLoactionListener(new TencentLocationUtils.OnLocationComplete() {
            @Override
            public void onComplete(double latitude, double longitude, String city,
                                   String locationCityAdcode, String district,
                                   String locationAddress) {
                try {
                    Log.e("location", latitude + "--" + longitude + "--" + city + "--" + locationCityAdcode + "--" + locationAddress);
                    Global.LATLNG = new LatLng(latitude, longitude);
                    Global.locationAddress = locationAddress;
                    Global.locationCityAdcode = locationCityAdcode;
                    Log.e("定位结果", Global.locationAddress);
                    ChooseCityBean bean = new ChooseCityBean();
                    bean.setName(city);
                    bean.setAreaId(CityJsonDatauUtil.options2ItemsCity2Code.get(city));
                    mCityListAdapter.setCurrLocationCity(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })
                .startLocation();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_cities_choose_del) {
            mEditSearch.setText("");
            mRelativeAllCities.setVisibility(View.VISIBLE);
            mListViewSearch.setVisibility(View.GONE);
        }


    }

    /**
     * Does a case-sensitive substring match against each city's name or pinyin. For example, "上"
     * matches "上海市". The matches replace the search adapter's list, and the full list is hidden.
     */
    public void searchCities() {
        mSearchList.clear();
        int len = mCitiesData.size();
        for (int i = 0; i < len; i++) {
            if (mCitiesData.get(i).getName().contains(mSearchContent)
                    || mCitiesData.get(i).getPinyin().contains(mSearchContent)) {
                mSearchList.add(mCitiesData.get(i));
            }
        }
        mRelativeAllCities.setVisibility(View.GONE);
        mListViewSearch.setVisibility(View.VISIBLE);
        mSearchAdapter.setList(mSearchList);

    }


    /**
     * Removes the overlay window so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWindowManager != null && mLetterOverlay != null) {
            mLetterOverlay.setVisibility(View.GONE);
            mWindowManager.removeView(mLetterOverlay);
        }

    }


    /**
     * 读取city.json并转换成对象
     */
    public class AddressInitTask extends AsyncTask<Void, Void, ArrayList<Province>> {
        private Activity activity;

        public AddressInitTask(Activity activity) {
            this.activity = activity;
        }

        /**
         * Orders cities by the first character of their pinyin only. Collections.sort is stable,
         * so cities sharing an initial keep their order from city.json.
         */
        Comparator comparator = new Comparator<ChooseCityBean>() {
            @Override
            public int compare(ChooseCityBean lhs, ChooseCityBean rhs) {
                String a = lhs.getPinyin().substring(0, 1);
                String b = rhs.getPinyin().substring(0, 1);
                int flag = a.compareTo(b);
                if (flag == 0) {
                    return a.compareTo(b);
                } else {
                    return flag;
                }
            }
        };

        @Override
        protected ArrayList<Province> doInBackground(Void... params) {
            ArrayList<Province> detail = new ArrayList<>();
            try {
                String citydata = toString(activity.getAssets().open("city.json"), "utf-8");
                detail.addAll(JSON.parseArray(citydata, Province.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return detail;
        }


        @Override
        protected void onPostExecute(ArrayList<Province> provinceBeen) {
            super.onPostExecute(provinceBeen);
            int len = provinceBeen.size();
            mCitiesData = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                int shi = provinceBeen.get(i).getCities().size();
                for (int j = 0; j < shi; j++) {
                    ChooseCityBean cityBean = new ChooseCityBean(provinceBeen.get(i).getCities().get(j).getAreaName(),
                            provinceBeen.get(i).getCities().get(j).getAreaId(),
                            PingYinUtil.getPingYin(provinceBeen.get(i).getCities().get(j).getAreaName()));
                    mCitiesData.add(cityBean);
                }
            }
            Collections.sort(mCitiesData, comparator);
            Global.mAllCitiesList = mCitiesData;
            mAllCities.addAll(mCitiesData);
            setupView();
            myProgressDialog.dismiss();
        }


        /**
         * Joins lines with "\n" and closes both the reader and the stream. An IOException is
         * swallowed, and whatever was read before it is returned.
         */
        public String toString(InputStream is, String encode) {
            StringBuffer sb = new StringBuffer();
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(is, encode));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
                br.close();
                is.close();
            } catch (IOException e) {
            }
            return sb.toString();
        }
    }


}
