/*
 * Backs an alphabetical city picker in which entry 0 of the city list is drawn as a
 * current-location header, entry 1 as a hot-cities grid, and each later entry as a city row under
 * a letter heading. The constructor runs setup, which fills the caller's letter-to-position map.
 * Tapping a hot city or a city row rewrites mCurrCity and calls setCurrArea, which builds that
 * city's areas on a new thread and posts to mHandler. The handler then writes the name and area
 * grid into the header views that getView kept in fields. Within this class, only a tap on an area
 * in that grid calls onCitySelected.
 */
package com.welvatro.huashiedu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.bean.ChooseCityBean;
import com.welvatro.huashiedu.bean.JsonBean;
import com.welvatro.huashiedu.utils.CityJsonDatauUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * View types: position 0 is the current location, position 1 the hot cities,
 * every later position a city of the full list.
 */
public class CityListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stays null until setOnCitySelectedListener is called; until then area taps go nowhere.
     */
    OnCitySelectedListener onCitySelectedListener;

    /**
     * Header views from the latest inflation of position 0; mHandler writes into these, so they
     * are shared between getView and the handler.
     */
    private TextView mTxtCurrLocationCity;
    private TextView mTxtCurrLocationSwitch;
    private GridView mGridView;

    private final int VIEW_TYPE = 3;
    private LayoutInflater mInflater;
    private ChooseCityBean mCurrCity = new ChooseCityBean();// 未定位时也可选城市
    /**
     * Built by getAreaList on a worker thread and read by mHandler on the adapter's thread.
     */
    private List<ChooseCityBean> mCurrAreaList;

    private List<ChooseCityBean> mAllCities;
    private List<ChooseCityBean> mHotCities;
    /**
     * Owned by the caller and filled in place by setup.
     */
    private Map<String, Integer> mLetterIndex;
    private String[] firstLetterArray;

    public CityListAdapter(Context context, List<ChooseCityBean> allCities,List<ChooseCityBean> hotCities, Map<String, Integer> letterIndex) {
        this.context = context;
        mAllCities = allCities;
        mHotCities = hotCities;
        mLetterIndex = letterIndex;
        mInflater = LayoutInflater.from(this.context);
        setup();
    }

    /**
     * Walks the sorted list once and records a letter only where it differs from the previous
     * entry's letter; index 0 is compared with a blank, which getAlpha never returns, so it is
     * always recorded. For pinyins "0","1","anqing","anshan","beijing", A maps to 2, anshan is
     * skipped and B maps to 4. A letter that comes back later overwrites its earlier position.
     */
    private void setup() {
        firstLetterArray = new String[mAllCities.size()];
        for (int i = 0; i < mAllCities.size(); i++) {
            String preLetter = (i - 1 >= 0) ? getAlpha(mAllCities.get(i - 1).getPinyin()) : " ";
            if (preLetter.equals(getAlpha(mAllCities.get(i).getPinyin()))) {
                continue;
            }
            String currLetter = getAlpha(mAllCities.get(i).getPinyin());
            mLetterIndex.put(currLetter, i);
            firstLetterArray[i] = currLetter;
        }
    }

    @Override
    public int getCount() {
        return  mAllCities.size();
    }

    @Override
    public Object getItem(int i) {
        return mAllCities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 keep their own types; every position from 2 up is a city row.
        return (position >= 2 ) ? 2 : position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        switch (type) {
            case 0:
          // Inflated fresh on each call without reusing convertView, so the fields always point at
          // the newest header.
          convertView = mInflater.inflate(R.layout.a_city_curr_location_item, null);
                mTxtCurrLocationCity = convertView.findViewById(R.id.tv_curr_location_item_currcity);
                mTxtCurrLocationSwitch = convertView.findViewById(R.id.tv_curr_location_item_switch);
                mGridView = convertView.findViewById(R.id.gridview_curr_location_item_area);
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // This position is the grid's own position and indexes the areas it shows.
                        ChooseCityBean chooseCityBean = (ChooseCityBean) parent.getItemAtPosition(position);
                        onCitySelected(chooseCityBean.getName(),chooseCityBean.getAreaId());
                    }

                });
                mTxtCurrLocationSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mGridView.getVisibility() == View.GONE){
                            mGridView.setVisibility(View.VISIBLE);
                        }else {
                            mGridView.setVisibility(View.GONE);
                        }
                    }
                });
                // Fills this new header through mHandler once the areas are loaded.
                setCurrArea();
                break;
            case 1:
                // Also rebuilt each call; the click position indexes mHotCities because that list
                // backs this grid.
                convertView = mInflater.inflate(R.layout.a_hot_cities_item, null);
                GridView gridView = convertView.findViewById(R.id.gridview_hot_cities_item);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Changes the object passed to setCurrLocationCity in place, then reloads
                        // its areas. The listener is not called.
                        mCurrCity.setAreaId(mHotCities.get(position).getAreaId());
                        mCurrCity.setName(mHotCities.get(position).getName());
                        setCurrArea();
                    }
                });
                HotCityAdapter adapter = new HotCityAdapter(context, mHotCities);
                gridView.setAdapter(adapter);
                break;

            default:
                Holder holder;
                // Only city rows reuse convertView, keeping their two TextViews in a Holder tag.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.a_city_list_item, null);
                    holder = new Holder();
                    holder.letter = convertView.findViewById(R.id.tv_city_list_item_first_letter);
                    holder.name = convertView.findViewById(R.id.tv_city_list_item_name);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                // Always true here, since this branch only runs for position 2 or higher.
                if (position >= 1) {
                    holder.name.setText(mAllCities.get(position).getName());
                    // The heading shows only on the first city of a letter: after "anqing",
                    // "anshan" hides it while "beijing" shows B.
                    String preLetter = (position - 1 >= 0) ? getAlpha(mAllCities.get(position - 1).getPinyin()) : " ";
                    if (preLetter.equals(getAlpha(mAllCities.get(position).getPinyin()))) {
                        holder.letter.setVisibility(View.GONE);
                    } else {
                        holder.letter.setVisibility(View.VISIBLE);
                        holder.letter.setText(getAlpha(mAllCities.get(position).getPinyin()));
                    }

                    // A tap here only moves the header to this city and reloads its areas. The
                    // listener is replaced on each bind so a recycled row acts on its current
                    // position.
                    holder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mCurrCity.setAreaId(mAllCities.get(position).getAreaId());
                            mCurrCity.setName(mAllCities.get(position).getName());
                            setCurrArea();
                        }
                    });
                }
                break;
        }
        return convertView;
    }

    class Holder {
        TextView letter;
        TextView name;
    }


    /**
     * Gives the uppercased first letter of the trimmed pinyin when it is A-Z or a-z, a fixed label
     * for exactly "0" or "1", and "#" otherwise. " beijing" gives "B" and "9" gives "#"; the "0"
     * and "1" checks use the untrimmed string, so " 0" gives "#".
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }

        if (str.trim().length() == 0) {
            return "#";
        }

        char c = str.trim().substring(0, 1).charAt(0);
        // regular expression: a single Latin letter
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else if (str.equals("0")) {
            return "\u5b9a\u4f4d";
        } else if (str.equals("1")) {
            return "\u70ed\u95e8";
        } else {
            return "#";
        }
    }

    /**
     * Turns each entry found for the id into a ChooseCityBean, label as name and value as area id.
     * When the id has no entry, mCurrAreaList keeps its earlier list.
     */
    private void getAreaList(String areaId){
        ArrayList<JsonBean.ChildrenBeanArea> pickViewAreas = CityJsonDatauUtil.options2ItemsCode2City.get(areaId);
        if (pickViewAreas != null){
            List<ChooseCityBean> areaList = new ArrayList<>();
            for (int i = 0; i < pickViewAreas.size(); i++){
                ChooseCityBean chooseCityBean = new ChooseCityBean();
                chooseCityBean.setName(pickViewAreas.get(i).getLabel());
                chooseCityBean.setAreaId(pickViewAreas.get(i).getValue());
                areaList.add(chooseCityBean);
            }
            mCurrAreaList = areaList;
        }
    }

    /**
     * Each call starts its own thread, and each thread posts its own update.
     */
    private void setCurrArea(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Null only when setCurrLocationCity was given null; then nothing is loaded or
                // posted.
                if (mCurrCity != null){
                    getAreaList(mCurrCity.getAreaId());
                    mHandler.sendEmptyMessage(0);

                }
            }
        }.start();
    }

    public void setCurrLocationCity(ChooseCityBean currCity) {
        mCurrCity = currCity;
        setCurrArea();
    }

    public void setOnCitySelectedListener(OnCitySelectedListener onCitySelectedListener) {
        this.onCitySelectedListener = onCitySelectedListener;
    }

    public void onCitySelected(String name,String id) {
        if (onCitySelectedListener != null)
            onCitySelectedListener.selectedCity(name,id);
    }

    public interface onScrollTopListener {
        void onScrollTop();
    }


    public interface OnCitySelectedListener{
        void selectedCity(String name, String id);
    }

    /**
     * Built without a Looper, so it runs on the thread that created the adapter. It shows
     * mCurrCity's name and, when an area list exists, puts a new HotCityAdapter over it on the
     * area grid.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mTxtCurrLocationCity.setText(mCurrCity.getName());
            if (mCurrAreaList != null){
                mGridView.setAdapter(new HotCityAdapter(context,mCurrAreaList));

            }
        }
    };
}
