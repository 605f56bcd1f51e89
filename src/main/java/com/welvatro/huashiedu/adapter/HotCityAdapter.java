/*
 * Shows a list of ChooseCityBean as grid cells, one text cell per entry, with the entry's name as
 * its text. The list is held by reference, so changes made to it appear after
 * notifyDataSetChanged.
 */
package com.welvatro.huashiedu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.bean.ChooseCityBean;

import java.util.List;

/**
 * 热门城市/区县网格
 */
public class HotCityAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChooseCityBean> mCities;

    public HotCityAdapter(Context context, List<ChooseCityBean> cities) {
        mContext = context;
        mCities = cities;
    }

    @Override
    public int getCount() {
        return mCities.size();
    }

    @Override
    public Object getItem(int position) {
        return mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled cell is reused as it is. The root of the inflated layout must be a
            // TextView, because the next line casts it to one.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.a_hot_city_cell, parent, false);
        }
        ((TextView) convertView).setText(mCities.get(position).getName());
        return convertView;
    }
}
